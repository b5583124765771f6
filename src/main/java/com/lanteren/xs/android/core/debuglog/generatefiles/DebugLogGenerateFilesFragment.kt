/*
 * Shows the progress of building the debug log files and lets the user upload them, acting as the
 * view for a presenter built in onCreate with this fragment's debugLogsPath, a LogFileCreator and
 * a FileUploader. onViewCreated gives each progress row the presenter's file path, and onResume
 * starts generation once. The presenter calls back a finish method for each file; each one stops
 * that row's progress and sets a flag. showSendButton reads those flags to decide whether the
 * shared activity view model holds a send action. Because the instance is retained, the flags and
 * the presenter survive configuration changes, and onResume reapplies the finished state to the
 * new views.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.FragmentDebugLogGenerateFilesBinding
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivityViewModel
import com.lanteren.xs.android.core.fragments.ProgressDialogFragment
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.getAllExitInfos

class DebugLogGenerateFilesFragment :
    DebugLogGenerateFilesContract.View,
    Fragment(R.layout.fragment_debug_log_generate_files) {

    /**
     * Read once, when the fragment is constructed, from the application singleton, and handed to
     * the presenter in onCreate.
     */
    private val debugLogsPath = lanterenXS.getInstance().debugLogsPath
    private lateinit var presenter: DebugLogGenerateFilesContract.Presenter
    /**
     * One dialog instance is reused for every upload; its title and message are set in
     * onViewCreated.
     */
    private val progressFragment = ProgressDialogFragment()
    private val viewModel: DebugLogHostActivityViewModel by activityViewModels()
    /**
     * Keeps onResume from starting generation again. The field lives as long as the retained
     * instance, so it stays set after a rotation.
     */
    private var generationStarted = false

    /**
     * The finish flags let onResume restore the finished look on views rebuilt after recreation.
     * They also decide in showSendButton whether sending is allowed.
     */
    private var issueFinished = false
    private var logcatFinished = false
    private var lanterenLogFinished = false
    private var variablesLogFinished = false
    private var deviceInfoFinshed = false
    private var exitReasonsFinished = false

    /**
     * Binds again on every access against the current view. requireView throws if this is read
     * while no view exists.
     */
    private val binding
        get() = FragmentDebugLogGenerateFilesBinding.bind(requireView())

    override fun dismissUploadDialog() {
        progressFragment.dismiss()
    }

    override fun finish() {
        requireActivity().finish()
    }

    override fun finishAndroidLogView() {
        binding.indefiniteLogcatLog.finishProgress()
        logcatFinished = true
    }

    override fun finishDeviceInformationLogView() {
        binding.indefiniteDeviceInformationLog.finishProgress()
        deviceInfoFinshed = true
    }

    override fun finishExitReasonsLogView() {
        binding.indefiniteDeviceExitReasons.finishProgress()
        exitReasonsFinished = true
    }

    override fun finishGenerateIssueFile() {
        binding.indefiniteIssueLog.finishProgress()
        issueFinished = true
    }

    override fun finishLanterenLogView() {
        binding.indefiniteLanterenLog.finishProgress()
        lanterenLogFinished = true
    }

    override fun finishVariablesView() {
        binding.indefiniteVariablesLog.finishProgress()
        variablesLogFinished = true
    }

    /**
     * On R and higher it asks ActivityManager for this package's exit records. Below R it returns
     * an empty list without any query. The !! throws if the service cannot be obtained.
     */
    override suspend fun getAppExitInfo(): List<ApplicationExitInfo> {
        return if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
            val systemService = ContextCompat.getSystemService(lanterenXS.getInstance(), ActivityManager::class.java)!!
            systemService.getAllExitInfos(requireActivity().packageName)
        } else {
            emptyList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so the presenter and flags, across configuration changes, so
        // onCreate is not run again and the presenter is not rebuilt.
        retainInstance = true
        val logFileCreator = LogFileCreator()
        val fileUploader = FileUploader()
        presenter = DebugLogGenerateFilesPresenter(
            debugLogsPath,
            logFileCreator,
            fileUploader,
            this
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a rotation the retained presenter must keep working. It is stopped only when the
        // activity is really going away.
        if (!requireActivity().isChangingConfigurations)
            presenter.stop()
    }

    override fun onResume() {
        super.onResume()
        val issueDescription = DebugLogGenerateFilesFragmentArgs.fromBundle(
            requireArguments()
        ).issueDescription
        if (!generationStarted) {
            generationStarted = true
            // The !! throws if the package has no version name.
            val versionName: String =
                requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName!!
            // Only the device information row is started here, just before generation begins.
            binding.indefiniteDeviceInformationLog.startProgress()
            presenter.startGeneratingFiles(issueDescription, versionName)
        }
        // New views after recreation start without the finished state, so every flag already set
        // is applied again.
        if (issueFinished) {
            binding.indefiniteIssueLog.finishProgress()
        }
        if (logcatFinished) {
            binding.indefiniteLogcatLog.finishProgress()
        }
        if (lanterenLogFinished) {
            binding.indefiniteLanterenLog.finishProgress()
        }
        if (variablesLogFinished) {
            binding.indefiniteVariablesLog.finishProgress()
        }
        if (deviceInfoFinshed) {
            binding.indefiniteDeviceInformationLog.finishProgress()
        }
        if (exitReasonsFinished) {
            binding.indefiniteDeviceExitReasons.finishProgress()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.indefiniteIssueLog.filePath = presenter.issueDescriptionPath
        binding.indefiniteLogcatLog.filePath = presenter.logcatFilePath
        binding.indefiniteLanterenLog.filePath = presenter.lanterenLogPath
        binding.indefiniteVariablesLog.filePath = presenter.variablesPath
        binding.indefiniteDeviceInformationLog.filePath = presenter.deviceInformationPath
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
            binding.indefiniteDeviceExitReasons.apply {
                isVisible = true
                filePath = presenter.exitReasonsPath
            }
        }

        // showSendButton here clears enableNext unless the five flags it checks are already set,
        // for example after recreation.
        viewModel.showFinishButton.value = true
        showSendButton()

        progressFragment.setTitle(getString(R.string.debug_logs_upload_dialog_title))
        progressFragment.setMessage(getString(R.string.debug_logs_upload_dialog_message))
    }

    /**
     * The indefinite snackbar stays until it is dismissed. Its retry action calls sendFiles again
     * and can be pressed more than once.
     */
    override fun showErrorMessage() {
        Snackbar.make(
            binding.root,
            getString(R.string.debug_logs_upload_failed_message),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(getString(R.string.debug_logs_upload_retry)) {
                presenter.sendFiles()
            }
            .show()
    }

    override fun showSendButton() {
        // The send action needs the issue, logcat, Lanteren log, variables and device information
        // flags all set.
        if (issueFinished && logcatFinished && lanterenLogFinished && variablesLogFinished && deviceInfoFinshed) {
            // enableNext holds a lambda that the host runs to send the files. A null value means
            // there is nothing to send yet.
            viewModel.enableNext.value = { presenter.sendFiles() }
        } else {
            viewModel.enableNext.value = null
        }
    }

    override fun showSuccessMessage() {
        Toast.makeText(
            requireContext(),
            getString(R.string.debug_logs_upload_successful_message),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun showUploadDialog() {
        // Shown in the parent fragment manager; dismissUploadDialog closes this same instance.
        progressFragment.show(parentFragmentManager, "TAG")
    }

    /**
     * Replaces the presenter created in onCreate.
     */
    override fun setPresenter(presenter: DebugLogGenerateFilesContract.Presenter) {
        this.presenter = presenter
    }
}
