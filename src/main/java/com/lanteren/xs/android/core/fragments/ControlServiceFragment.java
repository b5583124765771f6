/*
 * Runs the home screen of a coupled study. It wires the upload, start/pause, finish, sync and
 * recouple buttons, fills the study info texts, and keeps each button's label and enabled state
 * matched to whether sampling runs, whether the app is prepared, and how many results and logs are
 * still unsent. updateButtons is the shared refresh point; it is called from onResume, after
 * button actions, from both upload events and when the background start thread ends. Starting a
 * study runs startStudy on a separate thread that the start dialog's show listener launches.
 * Upload progress and results arrive as EventBus events on the main thread while the fragment is
 * resumed, and the SamplingDay variable notifies it as an Observer.
 */
package com.lanteren.xs.android.core.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.ControlServiceActivityViewModel;
import com.lanteren.xs.android.core.activities.CoupleActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.databinding.ControlServiceFragmentBinding;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentCoupleSensorsActivity;
import com.lanteren.xs.android.core.sampling.screen.ActiveScreens;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.ThrottledOnClickListener;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.raltalor.collect.android.provider.InstanceProviderAPI;

import timber.log.Timber;

public class ControlServiceFragment extends Fragment implements Observer, ProgressDialogFragment.CancelUploadDialogListener {

    /**
     * Key this fragment adds to ActiveScreens while resumed and removes on pause.
     */
    private static final String TAG = ControlServiceFragment.class.getSimpleName();

    /**
     * Tags for the dialogs shown through the child FragmentManager.
     */
    private static final String PROGRESS_DIALOG = "PROGRESS_DIALOG";
    private static final String ALERT_DIALOG = "ALERT_DIALOG";
    private static final String APPROVE_DIALOG = "APPROVE_DIALOG";
    private static final String PIN_DIALOG = "PIN_DIALOG";

    /**
     * Set by each upload click; only while it is non-null do the upload events update and close
     * the progress dialog.
     */
    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * Set when an upload starts and cleared when its finish event arrives; onCreate skips the PIN
     * prompt while it is set.
     */
    private Boolean mUploadRunning = false;

    /**
     * Non-cancelable progress dialog shown while startStudy runs; showing it is what starts the
     * background thread.
     */
    private MaterialDialog startStudyDialog;

    Button uploadButton;
    Button startPauseButton;
    Button finishButton;
    Button syncButton;
    Button recoupleButton;

    TextView studyText;
    TextView probandText;
    TextView appVersionText;
    TextView appVersionCodeText;
    TextView versionText;
    TextView samplingDayText;

    /**
     * Guards the start/pause button so a second start can't begin while startStudy is still
     * running.
     */
    private boolean isClicked;

    /**
     * Background thread made on each start click; onResume shows the start dialog again while it
     * is alive.
     */
    private Thread thread;

    private InformedConsentRepository informedConsentRepository;

    private ControlServiceFragmentBinding binding;

    private ControlServiceActivityViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so the start thread, dialog and
        // upload fields outlive a rotation while the views are rebuilt.
        setRetainInstance(true);

        informedConsentRepository = new InformedConsentRepository();

        viewModel = new ViewModelProvider(requireActivity()).get(ControlServiceActivityViewModel.class);

		// The PIN prompt appears only on a fresh creation with no upload running, when a PIN is
		// configured (neither "" nor "0" counts as one) and sampling is already running.
		if (savedInstanceState == null && !mUploadRunning) {
			// check pin code
			if (!lanterenXS.getInstance().config.PinCode.equals("") &&
				!lanterenXS.getInstance().config.PinCode.equals("0") &&
				lanterenXS.getInstance().isSamplingRunning()) {
				PinDialogFragment df = new PinDialogFragment();
				df.show(getChildFragmentManager(), PIN_DIALOG);
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.control_service_fragment, container, false);

        // The binding and all view fields below live only between onCreateView and onDestroyView.
        binding = ControlServiceFragmentBinding.bind(view);

        uploadButton = binding.homeBtnUpload;
        startPauseButton = binding.homeBtnStartpause;
        finishButton = binding.homeBtnFinish;
        syncButton = binding.homeBtnSync;
        recoupleButton = binding.homeBtnRecouple;

        studyText = binding.controlStudyId;
        probandText = binding.controlProbandId;
        appVersionText = binding.controlAppVersionName;
        appVersionCodeText = binding.controlAppVersionCode;
        versionText = binding.controlStudyVersionId;
        samplingDayText = binding.controlSamplingDay;

        // Made again on each view creation, so the click handlers always show a dialog tied to the
        // current activity.
        createStartStudyDialog();

        setUploadButton();
        setStartPauseButton();
        setFinishButton();
        setSyncButton();
        setRecoupleButton();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so the retained fragment keeps no old views; the start thread's UI callback
        // checks binding before refreshing.
        binding = null;

        uploadButton = null;
        startPauseButton = null;
        finishButton = null;
        syncButton = null;
        recoupleButton = null;

        studyText = null;
        probandText = null;
        appVersionText = null;
        appVersionCodeText = null;
        versionText = null;
        samplingDayText = null;
    }

    private void createStartStudyDialog(){
        startStudyDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.start_study_dialog_title)
                .content(R.string.start_study_dialog_body)
                .progress(true, 0)  // show progress bar
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .widgetColorRes(R.color.primary_color)
                .negativeColorRes(R.color.primary_color)
                .build();
        // The click handler assigns thread before calling show, so it is set here; the isAlive
        // check stops a second start when onResume shows the dialog again for a thread still
        // running.
        startStudyDialog.setOnShowListener(di -> {
            // start the study in the background once the dialog is visible
            if (!thread.isAlive()) {
                thread.start();
            }
        });
    }

    private void setUploadButton() {
        uploadButton.setOnClickListener(v -> {
            // Shows the progress dialog, registers this fragment for its cancel button and starts
            // UploadService; the finish event later closes the dialog and reports the result.
            mProgressDialogFragment = ProgressDialogFragment.newInstance();
            mProgressDialogFragment.setTitle(getString(R.string.uploading_data));
            mProgressDialogFragment.setMessage("Uploading...");
            mProgressDialogFragment.show(getChildFragmentManager(), PROGRESS_DIALOG);
            mProgressDialogFragment.setCancelUploadDialogListener(ControlServiceFragment.this);
            UploadService.start(getActivity());
            mUploadRunning = true;
        });
    }

    @Override
    public void onCancelProgressDialog() {
        // The cancel callback can arrive after the fragment is detached, when getActivity would
        // return null.
        if (isAdded()) {
            UploadService.stop(getActivity());
        }
    }

    private void setStartPauseButton() {
        startPauseButton.setOnClickListener(new ThrottledOnClickListener(v -> {
            // isClicked blocks a second start while startStudy is still running on the background
            // thread. The pause path clears it at once; the start path clears it when startStudy
            // ends, also when it refuses an old lib.
            if (!isClicked) {
                isClicked = true;
                // Pausing happens at once on the UI thread, so the guard is released right away.
                if (lanterenXS.getInstance().isSamplingRunning()) {
                    lanterenXS.getInstance().stopSampling();

                    // hide the back button once sampling has been stopped
                    viewModel.getShowBackButton().setValue(false);

                    isClicked = false;
                }
                else {
                    // Looper.prepare lets code in startStudy that needs a Looper on its own
                    // thread, such as creating a Handler, run off the main thread.
                    thread = new Thread(() -> {
                        Looper.prepare();
                        startStudy();
                        // When startStudy returns, the dialog is dismissed and the buttons
                        // refreshed on the UI thread, but only if the fragment is still attached
                        // and has a view.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (startStudyDialog != null && startStudyDialog.isShowing()) {
                                    startStudyDialog.dismiss();
                                }
                                if (isAdded() && binding != null) {
                                    updateButtons();
                                }
                            });
                        }
                    });
                    // Showing the dialog fires its show listener, which starts the thread.
                    startStudyDialog.show();
                }
                // On the start path sampling is not running yet, so this refresh still shows the
                // start state until the thread posts its own refresh.
                getActivity().invalidateOptionsMenu();
                updateButtons();
            }
            return null;
        }));
    }

    private void setFinishButton() {
        finishButton.setOnClickListener(v -> {
            ApproveDialogFragment approveDialog = new ApproveDialogFragment();
            approveDialog.setTitle(getString(R.string.finish_study_dialog_title));
            approveDialog.setMessage(getString(R.string.finish_study_dialog_message));
            approveDialog.show(getChildFragmentManager(), APPROVE_DIALOG);

            approveDialog.setApproveDialogListener(new ApproveDialogFragment.ApproveDialogListener() {

                @Override
                public void onApproveDialog(Boolean approved) {

                    if (approved) {
                        // After uncoupling, the task is restarted at CoupleActivity so the back
                        // button can't return to this screen.
                        lanterenXS.getInstance().uncouple();
                        Intent intent = new Intent(getActivity(), CoupleActivity.class);
                        intent = Intent.makeRestartActivityTask(intent.getComponent());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        });
    }

    private void setSyncButton() {
        syncButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CoupleActivity.class);
            // Opens CoupleActivity with the REFRESH flag set, without uncoupling.
            intent.putExtra("REFRESH", true);
            startActivity(intent);
        });
    }

    private void setRecoupleButton() {
        recoupleButton.setOnClickListener(v -> {
            StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();

            try {
                // The button works as a toggle: with sensors stored it clears the sensor tables,
                // and with none it opens the consent screen for coupling sensors; updateButtons
                // sets the matching label.
                int lanterenSensors = dbHelper.getLanterenSensorDao().queryForAll().size();

                if (lanterenSensors > 0) {
                    StudyDatabaseHelper.clearSensorTables(dbHelper.getConnectionSource());
                    lanterenXS.getInstance().showToast(getString(R.string.clear_sensors_success), Toast.LENGTH_LONG);
                    updateButtons();
                } else {
                    startActivity(new Intent(requireContext(), InformedConsentCoupleSensorsActivity.class));
                }
            } catch (SQLException e) {
                Timber.e(e);
                lanterenXS.getInstance().showToast(getString(R.string.clear_sensors_error), Toast.LENGTH_LONG);
            }
        });
    }

    private void showAlert(String message) {
        if (isAdded()) {
            AlertDialogFragment alertFragment = new AlertDialogFragment();
            alertFragment.setMessage(message);
            alertFragment.setTitle(getString(R.string.uploading_data));
            alertFragment.show(getChildFragmentManager(), ALERT_DIALOG);
        }
    }

    /**
     * Enabled buttons use the primary color and disabled ones a grey.
     */
    private void activateButton(Button button) {

        button.setEnabled(true);
        button.setTextColor(getResources().getColor(R.color.primary_color));
    }

    private void deactivateButton(Button button) {

        button.setEnabled(false);
        button.setTextColor(getResources().getColor(R.color.deactivated_button_grey_opacity));
    }

    /**
     * Counts form instances whose status is anything other than "submitted". A null cursor or any
     * exception gives 0, so the upload button then shows nothing pending; the cursor is closed in
     * all cases.
     */
    private int getUntransmittedResults() {
        Cursor c = null;
        String[] selectionArgs = {"submitted"};
        try {
            c = lanterenXS.getInstance().getContentResolver().query(
                    InstanceProviderAPI.InstanceColumns.CONTENT_URI,
                    null, InstanceProviderAPI.InstanceColumns.STATUS + "!=?", selectionArgs, null);
            if (c != null) {
                return c.getCount();
            } else {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                return 0;
            }
        } catch (Exception e) {
            Timber.log(Log.ERROR, e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs on the background start thread. If any stored lib has a version below MIN_LIB_VERSION,
     * it shows a toast, releases the guard and returns without sampling. If reading the libs
     * fails, the error is logged and sampling still starts.
     */
    private void startStudy() {
        lanterenXS.getInstance().init();

        try {
            List<Lib> libs = lanterenXS.getInstance().getDbHelper().getLibDao().queryForAll();

            for (Lib lib : libs) {
                if (lanterenXS.MIN_LIB_VERSION > lib.version) {
                    lanterenXS.getInstance().showToast(getString(R.string.couple_error_old_lib), Toast.LENGTH_LONG);
                    isClicked = false;
                    return;
                }
            }
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e);
            e.printStackTrace();
        }

        lanterenXS.getInstance().startSampling();
        isClicked = false;
    }

    /**
     * Example: with 3 pending results and sampling stopped, upload and sync are enabled and finish
     * is disabled; with nothing pending and sampling stopped, only sync and finish are enabled;
     * while sampling runs, all three are disabled. Finish is only enabled when nothing is pending
     * and sampling is stopped.
     */
    private void updateButtons() {

        int untransmittedResults = getUntransmittedResults();

        int untransmittedLogs = UnisensLogger.getUntransmittedLogs();

        if (untransmittedResults > 0 || untransmittedLogs > 0) {

            // The label takes the result count first and the log count second.
            uploadButton.setText(this.getString(R.string.home_btn_upload_results, untransmittedResults, untransmittedLogs));

            if (lanterenXS.getInstance().isSamplingRunning()) {
                deactivateButton(uploadButton);
                deactivateButton(syncButton);
                deactivateButton(finishButton);
            }
            else {
                activateButton(uploadButton);
                activateButton(syncButton);
                deactivateButton(finishButton);
            }
        }
        else {
            uploadButton.setText(R.string.home_btn_upload_no_results);

            if (lanterenXS.getInstance().isSamplingRunning()) {
                deactivateButton(uploadButton);
                deactivateButton(syncButton);
                deactivateButton(finishButton);
            }
            else {
                deactivateButton(uploadButton);
                activateButton(syncButton);
                activateButton(finishButton);
            }
        }

        if (lanterenXS.getInstance().isSamplingRunning()) {

            startPauseButton.setText(R.string.home_btn_pause_study);
            Drawable d = getResources().getDrawable(R.drawable.home_btn_pause);
            startPauseButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null , null);
        }
        else {

            startPauseButton.setText(R.string.home_btn_start_study);
            Drawable d = getResources().getDrawable(R.drawable.home_btn_start);
            startPauseButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null , null);
        }

        // Start/pause can only be pressed once the app is prepared, in either state.
        if (lanterenXS.getInstance().isPrepared()) {
            activateButton(startPauseButton);
        }
        else {
            deactivateButton(startPauseButton);
        }

        try {
            StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();

            int lanterenAlgorithms = dbHelper.getAlgorithmDao().queryForAll().size();

            // Recouple is shown only when algorithms exist and consent is accepted. It is enabled
            // only when sampling is stopped and the app is prepared. If the query fails, the
            // button is hidden.
            if (lanterenAlgorithms > 0 && informedConsentRepository.isInformedConsentAccepted()) {

                recoupleButton.setVisibility(Button.VISIBLE);

                if (!lanterenXS.getInstance().isSamplingRunning() && lanterenXS.getInstance().isPrepared()) {
                    activateButton(recoupleButton);
                }
                else {
                    deactivateButton(recoupleButton);
                }

                int lanterenSensors = dbHelper.getLanterenSensorDao().queryForAll().size();

                recoupleButton.setText(lanterenSensors > 0 ? R.string.home_btn_uncouple_sensors : R.string.home_btn_recouple_sensors);
                Drawable d = getResources().getDrawable(lanterenSensors > 0 ? R.drawable.home_btn_uncouple : R.drawable.home_btn_recouple);
                recoupleButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null , null);
            } else {
                recoupleButton.setVisibility(Button.GONE);
            }
        } catch (SQLException e) {
            Timber.e(e);
            recoupleButton.setVisibility(Button.GONE);
        }

        // The sampling-day line is refreshed here only while sampling runs.
        if (lanterenXS.getInstance().isSamplingRunning()) {
            updateSamplingDayText();
        }
    }

    private void updateSamplingDayText() {
        if (isAdded()) {
            if (lanterenXS.getInstance().isSamplingRunning()) {
                Variable variable = Variables.getInstance().get("SamplingDay");
                // Shows the current value of the SamplingDay variable after the label.
                samplingDayText.setText(getResources().getString(R.string.home_txt_samplingday) + " " + variable.getValue());
            }
            else {
                samplingDayText.setText(getResources().getString(R.string.home_txt_samplingday) + " Visible if study is running");
            }
        }
    }

    /**
     * Refreshes the study information and the buttons every time the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActiveScreens.getInstance().add(TAG);

        EventBus.getDefault().register(this);

        StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();

        try {
            // Only the first stored study row is shown.
            if (dbHelper.getStudyDao().queryForAll().size() > 0) {
                Study study = dbHelper.getStudyDao().queryForAll().get(0);

                studyText.setText(getResources().getString(R.string.home_txt_study) + " " +study.name);
                probandText.setText(getResources().getString(R.string.home_txt_proband) +" "+ study.probandSimpleId);
                appVersionText.setText(getResources().getString(R.string.home_txt_appVersion) +" "+ lanterenXS.getInstance().getAppVersionName());
                appVersionCodeText.setText(getResources().getString(R.string.home_txt_versionCode) +" "+ lanterenXS.getInstance().getAppVersion());
                versionText.setText(getResources().getString(R.string.home_txt_version) +" "+study.version);
                // java.util.Observable ignores a repeated add, so registering on every resume
                // keeps a single entry.
                Variables.getInstance().get("SamplingDay").addObserver(this);
                updateSamplingDayText();
            }
        } catch (SQLException e) {
        }

        // show the dialog again while the study is still being started
        if (thread != null && thread.isAlive()) {
            startStudyDialog.show();
        }

        updateButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so upload events reach the fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this);

        // Only the dialog is hidden; the start thread keeps running, and onResume shows the dialog
        // again while it is alive.
        if (startStudyDialog != null && startStudyDialog.isShowing()) {
            startStudyDialog.dismiss();
        }

        ActiveScreens.getInstance().remove(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFinishEvent uploadFinishEvent) {
        // Events are handled only when this fragment opened a progress dialog. A null result map
        // is reported as all uploads failed.
        if (mProgressDialogFragment != null) {
            mUploadRunning = false;
            HashMap<String, String> results = uploadFinishEvent.getResult();
            mProgressDialogFragment.cancel();

            String message;

            if (results == null) {
                message = getString(R.string.upload_some_failed, "All");
                showAlert(message);
                return;
            } else {
                int failed = 0;
                String errorMsg = "";
                // Each value that starts with "Error" counts as one failure, and the last one
                // found is shown. Example: with 5 entries, 2 of them errors, the alert reports "2"
                // and that error's text.
                for (Map.Entry<String, String> entry : results.entrySet()) {
                    if (entry.getValue().startsWith("Error")) {
                        failed++;
                        errorMsg = entry.getValue();
                    }
                }

                if (failed > 0) {

                    message = getString(R.string.upload_some_failed, Integer.toString(failed)) + "\n" + errorMsg;
                    showAlert(message);
                }
                else {
                    message = getString(R.string.upload_all_successful, results.size());
                    showAlert(message);
                }
            }
        }

        updateButtons();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadProgressEvent uploadProgressEvent) {
        // Shows the current and total item counts in the open progress dialog.
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment
                    .setMessage(getString(R.string.sending_items, uploadProgressEvent.getCurrent(), uploadProgressEvent.getTotal()));
        }

        updateButtons();
    }


    @Override
    public void update(Observable o, Object arg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateSamplingDayText);
        }
    }
}
