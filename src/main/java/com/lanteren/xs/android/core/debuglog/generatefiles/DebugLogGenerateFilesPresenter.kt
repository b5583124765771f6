/*
 * Builds a set of debug log files in one folder, then uploads that folder and reports progress to
 * a view. startGeneratingFiles starts one background job per file on ioScope. Each job then
 * switches to the main thread to tell the view that its file is done, and the send button appears
 * once every job has been joined. sendFiles uploads the whole debugLogsPath folder and shows a
 * success or error message. All coroutines descend from presenterJob, so stop cancels any work
 * still running.
 */
package com.lanteren.xs.android.core.debuglog.generatefiles

import android.os.Build
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugLogGenerateFilesPresenter(
    private val debugLogsPath: String,
    private val logFileCreator: LogFileCreator,
    private val fileUploader: FileUploader,
    private val view: DebugLogGenerateFilesContract.View,
    private val ioScope: CoroutineDispatcher = Dispatchers.IO,
) : DebugLogGenerateFilesContract.Presenter {

    /**
     * Parent of every coroutine started here; cancelling it in stop ends both file generation and
     * upload.
     */
    private val presenterJob: Job = Job()
    private val uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + presenterJob)

    /**
     * Each path joins the folder and a fixed file name with the platform separator, so "/logs"
     * gives "/logs/logcat.txt" on Android.
     */
    override val logcatFilePath: String = debugLogsPath + File.separator + "logcat.txt"
    override val lanterenLogPath: String = debugLogsPath + File.separator + "lanterenLog.txt"
    override val issueDescriptionPath: String = debugLogsPath + File.separator + "issue.txt"
    override val deviceInformationPath: String = debugLogsPath + File.separator + "deviceinformation.txt"
    override val variablesPath: String = debugLogsPath + File.separator + "variables.txt"
    override val exitReasonsPath: String = debugLogsPath + File.separator + "exitreasons.txt"

    override fun stop() {
        presenterJob.cancel()
    }

    override fun start() {}

    override fun startGeneratingFiles(issueDescription: String, lanterenXsVersion: String) {
        uiScope.launch {

            // Launched in uiScope rather than in the outer coroutine, so these jobs run
            // concurrently as children of presenterJob.
            val createIssueJob: Job = uiScope.launch(ioScope) {
                logFileCreator.createIssueFile(issueDescription, issueDescriptionPath)

                // This coroutine is a child of the file job, so the join below also waits for the
                // view callback to finish.
                launch(Dispatchers.Main) {
                    view.finishGenerateIssueFile()
                }
            }

            val createLogcatFileJob: Job = uiScope.launch(ioScope) {
                logFileCreator.createLogcatFile(logcatFilePath)

                launch(Dispatchers.Main) {
                    view.finishAndroidLogView()
                }
            }

            val createLanterenLogFileJob: Job = uiScope.launch(ioScope) {
                logFileCreator.createLanterenLogFile(lanterenLogPath)

                launch(Dispatchers.Main) {
                    view.finishLanterenLogView()
                }
            }

            val createVariablesFileJob: Job = uiScope.launch(ioScope) {
                logFileCreator.createVariablesFile(variablesPath)

                launch(Dispatchers.Main) {
                    view.finishVariablesView()
                }
            }

            val createDeviceInformationFile: Job = uiScope.launch(ioScope) {
                logFileCreator.createDeviceInformationFile(lanterenXsVersion, deviceInformationPath)

                launch(Dispatchers.Main) {
                    view.finishDeviceInformationLogView()
                }
            }

            // The exit-reasons file is made only on Android R and above; it is joined first, but
            // all the jobs are already running side by side.
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
                val createExitReasonsFileJob: Job = uiScope.launch(ioScope) {
                    val exitReasons = view.getAppExitInfo()

                    logFileCreator.createExitReasonsFile(
                        exitReasons,
                        exitReasonsPath
                    )

                    launch(Dispatchers.Main) {
                        view.finishExitReasonsLogView()
                    }
                }

                createExitReasonsFileJob.join()
            }

            createIssueJob.join()
            createLogcatFileJob.join()
            createLanterenLogFileJob.join()
            createVariablesFileJob.join()
            createDeviceInformationFile.join()

            // Runs on the main thread only after all file jobs and their view callbacks have
            // completed.
            view.showSendButton()
        }
    }

    override fun sendFiles() {
        uiScope.launch {
            view.showUploadDialog()
            // Any Exception from the upload is treated as a failure, so a thrown exception still
            // leads to the dialog being dismissed.
            val uploadResult: Boolean = try {
                // Moves only the upload onto ioScope; the view calls around it stay on the main
                // thread.
                withContext(uiScope.coroutineContext + ioScope) {
                    fileUploader.uploadFiles(debugLogsPath)
                }
            } catch (e: Exception) {
                false
            }
            view.dismissUploadDialog()

            if (uploadResult) {
                view.showSuccessMessage()
                // The view is closed only after a successful upload; on failure it stays open with
                // the error message.
                view.finish()
            } else {
                view.showErrorMessage()
            }
        }
    }
}
