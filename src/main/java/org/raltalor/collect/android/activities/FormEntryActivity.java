/*
 * Runs one form-filling session on screen, showing one question or field-list group at a time and
 * letting the user move through it with the toolbar buttons, swipes or the back key. onCreate
 * calls loadForm, which resolves the intent's URI to form and instance paths and starts
 * FormLoaderTask. Its loadingComplete callback stores the shared IFormController and draws the
 * first screen through refreshCurrentView, createView, onInitialized and showView. Every
 * navigation step first writes the screen's answers into that controller, and mCurrentView always
 * holds the view being shown. Reaching the end saves through SaveToDiskTask, whose savingComplete
 * callback returns the instance and finishes. Progress and completion are reported to a flow-node
 * service by intents, and the controller is also handed to a bound FormEntryService.
 */
package org.raltalor.collect.android.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.databinding.FormEntryBinding;
import com.lanteren.xs.android.core.forms.QuestionWidget;
import com.lanteren.xs.android.core.sampling.screen.ActiveScreens;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.core.services.formentry.IFormEntryBinder;
import com.lanteren.xs.android.core.ui.CircleIndicator;
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround;
import com.lanteren.xs.android.stdlib.itemformats.IPausable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryPrompt;
import org.javarosa.model.xform.XFormsModule;
import org.raltalor.collect.android.listeners.AdvanceToNextListener;
import org.raltalor.collect.android.listeners.FormLoaderListener;
import org.raltalor.collect.android.listeners.FormSavedListener;
import org.raltalor.collect.android.listeners.OnInitializedListener;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.logic.PropertyManager;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.tasks.ComplexWidgetInitializationTask;
import org.raltalor.collect.android.tasks.FormLoaderTask;
import org.raltalor.collect.android.tasks.SaveToDiskTask;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.views.ODKView;

import timber.log.Timber;

/**
 * FormEntryActivity is responsible for displaying questions, animating
 * transitions between
 * questions, and allowing the user to enter data.
 */
public class FormEntryActivity extends AppCompatActivity implements
        Animation.AnimationListener, FormLoaderListener,
        FormSavedListener, AdvanceToNextListener,
        GestureDetector.OnGestureListener, OnInitializedListener, ServiceConnection {
    /**
     * Bundle key for the pending error message; onSaveInstanceState writes it and onCreate reads
     * it back, as it does with KEY_FORMPATH and NEWFORM.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_FORMPATH = "formpath";
    /**
     * onSaveInstanceState always stores false under this key, and onCreate only skips loading when
     * it reads false and a controller is already set.
     */
    private static final String NEWFORM = "newform";
    /**
     * Extra holding the location string in a LOCATION_CAPTURE result; onActivityResult passes that
     * string, not the whole intent, to the view.
     */
    public static final String LOCATION_RESULT = "LOCATION_RESULT";
    /**
     * Passed under the "value" extra to the current view when an EXTERNAL_CAPTURE request comes
     * back cancelled, so that widget still receives a result and the answer is saved.
     */
    public static final String CANCELED_JSON = "{\"canceled\": true}";
    /**
     * Passed to saveDataToDisk when stepping past the last question, so the final screen is
     * checked against its constraints and the save task gets true.
     */
    private static final boolean EXIT = true;
    // Flags used to specify whether or not to evaluate constraints upon saving an
    // answer
    private static final boolean EVALUATE_CONSTRAINTS = true;
    /**
     * saveAnswersForCurrentScreen also uses this flag to pick between destroying the widgets
     * (checked save) and only pausing them (unchecked save).
     */
    private static final boolean DO_NOT_EVALUATE_CONSTRAINTS = false;
    // Request codes of results sent back to FormEntryActivity
    public static final int BARCODE_CAPTURE = 2;
    public static final int AUDIO_CAPTURE = 3;
    public static final int VIDEO_CAPTURE = 4;
    public static final int LOCATION_CAPTURE = 5;
    public static final int HIERARCHY_ACTIVITY = 6;
    public static final int IMAGE_CHOOSER = 7;
    public static final int AUDIO_CHOOSER = 8;
    public static final int VIDEO_CHOOSER = 9;
    public static final int EXTERNAL_CAPTURE = 10;
    public static final int VIDEO_PLAYER = 11;
    public static final int PERMISSION_REQUEST = 12;
    /**
     * onActivityResult matches these request codes, and onRequestPermissionsResult also matches
     * PERMISSION_REQUEST; each capture code must stay distinct from the others.
     */
    public static final int IMAGE_CAPTURE = 1;
    /**
     * Registered in onCreate; its callback feeds the picked URI into onActivityResult as an
     * IMAGE_CHOOSER result, or as RESULT_CANCELED with a null intent when nothing was picked.
     */
    public ActivityResultLauncher pickMediaRequester;
    CircleIndicator circleIndicator;
    ImageButton backButton;
    ImageButton forwardButton;
    RelativeLayout mRelativeLayout;
    ScrollView mScrollView;
    FloatingActionButton scrollIndicatorFAB;
    LinearLayout progress;
    /**
     * The screen currently attached to mRelativeLayout. It is usually an ODKView, but it is a
     * plain empty View after a build failure, so callers check instanceof before casting.
     */
    View mCurrentView;
    /**
     * Added to ActiveScreens in onResume and removed in onPause, so it is listed only while this
     * activity is in the foreground.
     */
    private final String TAG = getClass().getSimpleName();
    // Paths of the form file and of its instance
    private String mFormPath;
    /**
     * Null until loadForm reads it from an instance row or loadingComplete builds a new
     * timestamped path. The loader, the save task and the bound service all receive this same
     * path.
     */
    private String mInstancePath;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private FormLoaderTask mFormLoaderTask;
    private SaveToDiskTask mSaveToDiskTask;
    /**
     * Set only in loadingComplete and cleared before each fresh load. Most navigation methods use
     * it without a null check, so they must not run before loading has completed.
     */
    private IFormController mFormController;
    /**
     * Once set, it is saved in the bundle, and a recreated activity shows the error dialog again
     * instead of loading the form.
     */
    private String mErrorMessage;
    /**
     * Dismissed in onPause but kept, so onResume can show the same dialog again; the timeout
     * dialog sets it to null when confirmed.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; loadingComplete binds the
     * service only while this is null.
     */
    private IFormEntryBinder currentBinder;
    /**
     * Read from the "allowBack" extra. When false, the back button is never animated in and the
     * hardware back key is consumed without moving.
     */
    private boolean allowBack = true;
    /**
     * Read from the "showPageIndicator" extra. loadingComplete still hides the indicator when the
     * form contains visibility rules.
     */
    private boolean showPageIndicator = false;

    /**
     * RIGHT uses the push-left animations and LEFT the push-right ones, picking in or out by
     * visible; any other type only plays push-right-out. INVISIBLE is used instead of GONE because
     * createView checks for INVISIBLE before it animates the button back in.
     */
    private void animBackButton(AnimationType type, boolean visible) {
        Animation anim;
        switch (type) {
            case RIGHT:
                anim = AnimationUtils.loadAnimation(this, (visible ? R.anim.push_left_in : R.anim.push_left_out));
                break;
            case LEFT:
                anim = AnimationUtils.loadAnimation(this, (visible ? R.anim.push_right_in : R.anim.push_right_out));
                break;
            default:
                anim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        }
        backButton.startAnimation(anim);
        backButton.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * A required-but-empty status always replaces the given text. A constraint violation keeps the
     * form's own text and falls back to the generic message only when that text is null. Any other
     * status shows constraintText unchanged.
     */
    private void createConstraintToast(String constraintText, int saveStatus) {
        switch (saveStatus) {
            case FormEntryController.ANSWER_REQUIRED_BUT_EMPTY:
                constraintText = getString(R.string.answer_required_error);
                break;
            case FormEntryController.ANSWER_CONSTRAINT_VIOLATED:
                if (constraintText == null) {
                    constraintText = getString(R.string.answer_invalid_error);
                }
                break;
        }
        showCustomToast(constraintText);
    }

    /**
     * The message is kept in mErrorMessage so it survives recreation through the saved bundle. The
     * dialog cannot be cancelled, so its OK button, which finishes the activity, is the only way
     * to close it.
     */
    private void createErrorDialog(String errorMsg) {
        mErrorMessage = errorMsg;

        DialogInterface.OnClickListener errorListener = (dialog, i) -> {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        };

        mAlertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.drawable.ic_info_outline_black_24dp)
                .setTitle(getString(R.string.error_occured))
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), errorListener)
                .create();

        mAlertDialog.show();
    }

    /**
     * Confirming reports a user interaction to the flow node and clears mAlertDialog, so onResume
     * will not show the reminder again.
     */
    private void createTimeoutDialog() {
        DialogInterface.OnClickListener okListener = (dialog, i) -> {
            sendNotification(false, true);
            mAlertDialog = null;
        };

        mAlertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_info_outline_black_24dp)
                .setTitle(getString(R.string.form_reminder_title))
                .setMessage(getString(R.string.form_reminder_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), okListener)
                .create();

        mAlertDialog.show();
    }

    /**
     * Updates the navigation buttons for the current index, then builds or reuses the screen. For
     * a question or group, a new ODKView is made only when its prompts differ from those on
     * screen; otherwise the existing view is resumed. The view reaches showView through
     * onInitialized, either directly or after ComplexWidgetInitializationTask, which reports back
     * to this activity. mediaList selects the transition animation.
     */
    private void createView(int event, AnimationType mediaList) {

        // On the first screen the back button is hidden. On any other screen it is shown only if
        // it is currently hidden and going back is allowed, so the animation never replays on a
        // button that is already visible.
        if (mFormController.isBeginOfForm()) {
            if (backButton.getVisibility() == View.VISIBLE) {
                animBackButton(AnimationType.RIGHT, false);
            }
        } else {
            if (backButton.getVisibility() == View.INVISIBLE && allowBack) {
                animBackButton(AnimationType.LEFT, true);
            }
        }

        // At the end of the form the forward button changes to a done icon.
        if (mFormController.isEndOfForm()) {
            forwardButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp));
        } else {
            // The flag is true when the default locale lays out left to right, which gets the
            // forward arrow; right-to-left locales get the back-arrow drawable.
            final boolean layoutRightToLeft = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
            forwardButton.setImageDrawable(ContextCompat.getDrawable(this, layoutRightToLeft ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp));
        }

        switch (event) {
            // The end-of-form event builds no view here; showNextView saves instead of coming here
            // for that case.
            case FormEntryController.EVENT_END_OF_FORM:

                break;
            case FormEntryController.EVENT_QUESTION:
            case FormEntryController.EVENT_GROUP:
                // Comparing the prompts' questions avoids rebuilding a screen that is already
                // shown, for example on onResume, so the existing widgets and their state are
                // kept.
                if (!isEqualView(mFormController.getQuestionPrompts(), mCurrentView)) {
                    ODKView view = null;
                    try {
                        view =
                                new ODKView(this, mFormController.getQuestionPrompts(),
                                        mFormController.getGroupsForCurrentIndex(), mFormController);
                        Timber.log(Log.INFO, "created view for group");
                    } catch (RuntimeException e) {
                        createErrorDialog(e.getMessage());
                        Timber.log(Log.ERROR, e);
                        e.printStackTrace();
                        // show an empty view instead of crashing
                        onInitialized(new View(this), mediaList);
                        return;
                    }

                    // Only editable widgets get a context menu; read-only prompts are left out.
                    for (QuestionWidget qw : view.getWidgets()) {
                        if (!qw.getPrompt().isReadOnly()) {
                            registerForContextMenu(qw);
                        }
                    }

                    // show the scroll indicator while there is more content below
                    view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        boolean scrollPossible = mScrollView.canScrollVertically(1) || mScrollView.canScrollVertically(-1);
                        int scrollRemaining = v.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
                        if (scrollPossible && scrollRemaining > 0) {
                            scrollIndicatorFAB.show();
                        } else {
                            scrollIndicatorFAB.hide();
                        }
                    });

                    // The progress bar stays visible until onInitialized hides it on the UI
                    // thread.
                    progress.setVisibility(View.VISIBLE);

                    // Complex widgets are initialised by a background task. The forward button
                    // stays disabled until onInitialized enables it again.
                    if (view.hasComplexWidgets()) {
                        forwardButton.setEnabled(false);
                        ComplexWidgetInitializationTask complexWidgetInitializationTask = new ComplexWidgetInitializationTask();
                        complexWidgetInitializationTask.setOdkView(view);
                        complexWidgetInitializationTask.setType(mediaList);
                        complexWidgetInitializationTask.setListener(this);
                        complexWidgetInitializationTask.execute();
                    } else {
                        onInitialized(view, mediaList);
                    }
                    break;
                } else {
                    // Same prompts as on screen: the existing view's widgets are resumed instead
                    // of rebuilt. The local variable hides the field of the same name.
                    ODKView mCurrentView = (ODKView) this.mCurrentView;
                    mCurrentView.resumeWidgets(this);
                    onInitialized(mCurrentView, mediaList);
                    break;
                }

            // Reached for any event other than question, group or end of form, such as a repeat
            // prompt. Nothing is shown; the event is only logged with the current reference.
            default:
                Timber.log(Log.ERROR, new IllegalArgumentException("Attempted to create a view that does not exist."));
                Timber.log(Log.ERROR, "Could not show item " + mFormController.getFormIndex().getReference().toString());
        }
    }

    /**
     * True only for question and group events, and false while no controller is loaded.
     */
    private boolean currentPromptIsQuestion() {
        return mFormController != null
                && (mFormController.getEvent() == FormEntryController.EVENT_QUESTION
                || mFormController.getEvent() == FormEntryController.EVENT_GROUP);
    }

    /**
     * Only dismisses the dialog; mAlertDialog keeps its reference so onResume can show it again.
     */
    private void dismissDialogs() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Only when the "save" extra is true (the default), tells the flow-node service whether the
     * current screen holds a pausable widget. The node id comes from the "ID" extra, and is -1
     * when that extra is missing.
     */
    private void enableTimeout(boolean timeoutPaused) {
        if (getIntent().getBooleanExtra("save", true)) {
            int id = getIntent().getIntExtra("ID", -1);
            Intent intent = lanterenXS.getInstance().getIntentToFlowNode(this, id);
            intent.putExtra("timeoutPaused", timeoutPaused);
            startService(intent);
        }
    }

    /**
     * For PICK or EDIT launches, looks up the saved instance row by its file path, returns that
     * row's content URI as the result and reports completion. Every launch then stops the form
     * entry service and finishes.
     */
    private void finishReturnInstance() {
        String action = getIntent().getAction();
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            if (mInstancePath != null) {
                String[] selectionArgs = {mInstancePath};

                Uri contentUri = InstanceProviderAPI.InstanceColumns.CONTENT_URI;
                // When no row matches, no result is set, so the caller gets the default cancelled
                // result.
                Cursor instanceCursor = managedQuery(contentUri, null,
                        "instanceFilePath=?",
                        selectionArgs, null);
                if (instanceCursor != null) {
                    if (instanceCursor.getCount() > 0) {
                        // should only be one...
                        instanceCursor.moveToFirst();
                        Uri instance = Uri.withAppendedPath(contentUri, instanceCursor.getString(instanceCursor.getColumnIndex("_id")));
                        setResult(RESULT_OK, new Intent().setData(instance));
                    }
                } else {
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                }
            } else {
                Timber.log(Log.ERROR, new NullPointerException("mInstancePath was null in finishReturnInstance!"));
            }
            // Completion is reported with finished set to true even when no row was found or the
            // path was null.
            sendNotification(true, false);
        }
        stopFormEntryService();
        finish();
    }

    /**
     * Equal only when o is an ODKView with the same number of prompts and each question equal, in
     * order. Example: prompts for questions A,B against a view showing A,B give true; against A,C
     * or against A alone they give false.
     */
    private boolean isEqualView(FormEntryPrompt[] fp, View o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ODKView)) {
            return false;
        }
        ODKView oo = (ODKView) o;
        if (fp.length != oo.getQuestionPrompts().length) {
            return false;
        }
        boolean equal = true;
        for (int i = 0; i < oo.getQuestionPrompts().length; i++) {
            equal &= fp[i].getQuestion().equals(oo.getQuestionPrompts()[i].getQuestion());
        }
        return equal;
    }

    /**
     * Pins the current orientation, portrait or else landscape, so a rotation does not recreate
     * the activity while answers are being written. unlockScreenOrientation hands control back to
     * the sensor.
     */
    private void lockScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns true without saving when there is no controller, or when the index is neither a
     * question nor a group inside a field list. Returns false when the screen is not an ODKView.
     * Otherwise every answer is written. When constraints are checked, the first failing answer
     * shows a toast, highlights its widget and returns false, and later answers are not saved.
     */
    private boolean saveAnswersForCurrentScreen(boolean evaluateConstraints) {
        if (mFormController == null || (mFormController.getEvent() != FormEntryController.EVENT_QUESTION
                && ((mFormController.getEvent() != FormEntryController.EVENT_GROUP) || !mFormController
                .indexIsInFieldList()))) {
            return true;
        }

        if (!(mCurrentView instanceof ODKView)) {
            return false;
        }

        // The map is walked in insertion order, so a failure is reported for the first failing
        // entry in that order.
        LinkedHashMap<FormIndex, IAnswerData> answers = ((ODKView) mCurrentView).getAnswers();
        for (FormIndex index : answers.keySet()) {
            if (mFormController.getEvent(index) == FormEntryController.EVENT_QUESTION) {
                int saveStatus = saveAnswer(answers.get(index), index,
                        evaluateConstraints);
                if (evaluateConstraints
                        && (saveStatus != FormEntryController.ANSWER_OK)) {
                    createConstraintToast(mFormController.getQuestionPrompt(index).getConstraintText(),
                            saveStatus);
                    // For a grouped index, the next level's local index selects which widget on
                    // the screen is highlighted.
                    if (index.getNextLevel() != null) {
                        ((ODKView) mCurrentView).highlightWidgetWithId(index.getNextLevel()
                                .getLocalIndex());
                    }
                    return false;
                }
            } else {
                Timber.log(Log.WARN, "Attempted to save an index referencing something other than a question: "
                        + index.getReference());
                Timber.log(Log.ERROR, new IllegalArgumentException("Attempted to save an index referencing something other than a question: "
                        + index.getReference()));
            }
        }

        // After a checked save the widgets are destroyed because the screen is being left. An
        // unchecked save only pauses them, so createView can resume the same view later.
        if (evaluateConstraints) {
            ((ODKView) mCurrentView).destroyWidgets(this);
        } else {
            ((ODKView) mCurrentView).pauseWidgets();
        }
        return true;
    }

    /**
     * save decides whether constraints are checked and is also handed to SaveToDiskTask. If
     * answers fail, a toast is shown and false is returned. With the "save" extra true (the
     * default) the task runs and its result arrives in savingComplete; otherwise completion is
     * reported and the activity finishes without writing anything.
     */
    private boolean saveDataToDisk(boolean save) {
        lockScreenOrientation();

        if (!saveAnswersForCurrentScreen(save)) {
            Toast.makeText(this, getString(R.string.form_saved_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        // only save the instance if it is not saved before.
        if (getIntent().getBooleanExtra("save", true)) {
            // save to disk
            mSaveToDiskTask = new SaveToDiskTask(getIntent().getData(), true, save, "", mFormController, mInstancePath);
            mSaveToDiskTask.setFormSavedListener(this);
            // The serial executor runs save tasks one at a time, in the order they were started.
            mSaveToDiskTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            progress.setVisibility(View.VISIBLE);
            unlockScreenOrientation();
            return true;
        }
        sendNotification(true, false);
        finish();
        return true;
    }

    /**
     * Only when the "save" extra is true, sends the flow node whether the survey is complete and
     * whether the user interacted. The same "ID" lookup is used as in enableTimeout.
     */
    private void sendNotification(Boolean finished, Boolean userInteraction) {
        if (getIntent().getBooleanExtra("save", true)) {
            int id = getIntent().getIntExtra("ID", -1);
            Intent intent = lanterenXS.getInstance().getIntentToFlowNode(this, id);
            intent.putExtra("surveyComplete", finished);
            intent.putExtra("userInteraction", userInteraction);
            startService(intent);
        }
    }

    /**
     * Inflates the custom toast layout, puts dialogText in its message view and centres it on
     * screen for a short duration.
     */
    private void showCustomToast(String dialogText) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_view, null);
        TextView tv = layout.findViewById(com.rey.material.R.id.message);
        tv.setText(dialogText);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Saves with constraints first and stays on the screen if any answer fails. Then it steps the
     * controller forward, entering groups, until it reaches something to show: a question, or a
     * field-list group with at least one prompt. Repeat and juncture events are only logged and
     * stepped past. A new-repeat prompt stops without changing the view, and reaching the end
     * saves and exits through saveDataToDisk.
     */
    private void showNextView() {

        if (currentPromptIsQuestion() && !saveAnswersForCurrentScreen(EVALUATE_CONSTRAINTS)) {
            return;
        }

        // The page indicator moves one position per forward move, before the controller steps.
        if (circleIndicator.getVisibility() == View.VISIBLE) {
            circleIndicator.setNextPosition(circleIndicator.getLastPosition() + 1);
        }

        // Already at the end of the form: there is nothing further to step to.
        if (mFormController.getEvent() == FormEntryController.EVENT_END_OF_FORM) {
            return;
        }
        int event;
        do {
            // step into groups
            event = mFormController.stepToNextEvent(true);

            if (event == FormEntryController.EVENT_END_OF_FORM) {
                saveDataToDisk(EXIT);
                return;
            } else if (event == FormEntryController.EVENT_REPEAT) {
                Timber.log(Log.INFO, "repeat: " + mFormController.getFormIndex().getReference());
            } else if (event == FormEntryController.EVENT_REPEAT_JUNCTURE) {
                Timber.log(Log.INFO, "repeat juncture: "
                        + mFormController.getFormIndex().getReference());
            } else if (event == FormEntryController.EVENT_PROMPT_NEW_REPEAT) {
                return;
            } else if (event == FormEntryController.EVENT_QUESTION || event == FormEntryController.EVENT_GROUP) {
                // Create View if required
                if (event == FormEntryController.EVENT_QUESTION
                        || (mFormController.indexIsInFieldList() && mFormController.getQuestionPrompts().length != 0)) {
                    createView(event, AnimationType.RIGHT);
                    return;
                }
            } else {
                Timber.log(Log.WARN, "JavaRosa added a new EVENT type and didn't tell us... shame on them.");
            }
        } while (event != FormEntryController.EVENT_END_OF_FORM);
    }

    /**
     * Saves without constraints, so an invalid answer never blocks going back. It steps back over
     * repeats, junctures and non-field-list groups until it reaches a question, a non-empty
     * field-list group or the beginning. If the first step lands on the beginning, the controller
     * steps forward again without entering groups and no new view is made.
     */
    private void showPreviousView() {
        // Save current answer
        if (currentPromptIsQuestion()) {
            saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
        }

        if (circleIndicator.getVisibility() == View.VISIBLE) {
            circleIndicator.setNextPosition(circleIndicator.getLastPosition() - 1);
        }

        if (mFormController.getEvent() == FormEntryController.EVENT_BEGINNING_OF_FORM) {
        } else {
            int event = mFormController.stepToPreviousEvent();
            if (mFormController.getEvent() == FormEntryController.EVENT_BEGINNING_OF_FORM) {
                // step over groups
                mFormController.stepToNextEvent(false);
            } else {
                // Stops at the beginning too, so a form whose earlier events are all skippable
                // ends this loop instead of running off the start.
                while (event != FormEntryController.EVENT_BEGINNING_OF_FORM
                        && event != FormEntryController.EVENT_QUESTION
                        && !(event == FormEntryController.EVENT_GROUP
                        && mFormController.indexIsInFieldList() && mFormController
                        .getQuestionPrompts().length != 0)) {
                    event = mFormController.stepToPreviousEvent();
                }
                createView(event, AnimationType.LEFT);
            }
        }
    }

    /**
     * Sends a start intent with the save flag set to false and this form's URI.
     * getIntent().getData() must be non-null here.
     */
    private void stopFormEntryService() {
        Intent intent = new Intent(this, FormEntryService.class);

        intent.putExtra("FORM_ENTRY_SERVICE_SAVE", false);
        intent.putExtra("FORM_ENTRY_SERVICE_URL", getIntent().getData().toString());

        startService(intent);
    }

    /**
     * Lets the sensor choose the orientation again after lockScreenOrientation.
     */
    private void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void advance() {
        showNextView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finishAndRemoveTask();
    }

    /**
     * @return the {@link IFormController} for the form currently loaded in the
     * activity
     */
    public IFormController getFormController() {
        return mFormController;
    }

    /**
     * Null until loadForm or loadingComplete has set the instance path.
     */
    public String getInstancePath() {
        return mInstancePath;
    }

    /**
     * Resolves the intent's URI to a form file path, and for an instance URI also to the instance
     * path, then starts FormLoaderTask, which calls loadingComplete or loadingError. Returns true
     * when setup should stop, either because there is no URI and the home screen was opened, or
     * because an error dialog is already shown. Returns false once loading has started, or when
     * there is no intent at all.
     */
    public boolean loadForm() {

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();

            if (uri == null) {
                Intent intentFormChooser = new Intent(this, HomeScreenActivity.class);
                startActivity(intentFormChooser);
                finish();
                return true;
            }

            // An instance URI needs two lookups: the instance row gives its file path and form id,
            // then the forms table gives the parent form file, which must match exactly one row.
            if (getContentResolver().getType(uri).equals("vnd.android.cursor.item/vnd.odk.instance")) {
                Cursor instance = managedQuery(uri, null, null, null, null);
                if (instance == null) {
                    createErrorDialog("Cursor is null!");
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                    return true;
                }
                if (instance.getCount() != 1) {
                    createErrorDialog("Bad URI: " + uri);
                    return true;
                } else {
                    instance.moveToFirst();
                    mInstancePath = instance.getString(instance
                            .getColumnIndex("instanceFilePath"));
                    String[] selectionArgs = {instance.getString(instance
                            .getColumnIndex("jrFormId"))};

                    Cursor form = managedQuery(FormsProviderAPI.FormsColumns.CONTENT_URI, null, "jrFormId like ?",
                            selectionArgs, null);
                    if (form == null) {
                        Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                        createErrorDialog("Cursor is null!");
                        return true;
                    } else if (form.getCount() == 1) {
                        form.moveToFirst();
                        mFormPath = form.getString(form.getColumnIndex("formFilePath"));
                    } else if (form.getCount() < 1) {
                        createErrorDialog("Parent form does not exist");
                        return true;
                    } else if (form.getCount() > 1) {
                        createErrorDialog("More than one possible parent form");
                        return true;
                    }
                }
            } else if (getContentResolver().getType(uri).equals("vnd.android.cursor.item/vnd.odk.form")) {
                Cursor form = managedQuery(uri, null, null, null, null);
                if (form == null) {
                    createErrorDialog("Cursor is null!");
                    Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                } else if (form.getCount() == 1) {
                    form.moveToFirst();
                    mFormPath = form.getString(form.getColumnIndex("formFilePath"));
                } else {
                    createErrorDialog("Bad URI: " + uri);
                    return true;
                }
            } else {
                Timber.log(Log.ERROR, new IllegalArgumentException("unrecognized URI"));
                createErrorDialog("unrecognized URI: " + uri);
                return true;
            }

            // The randomization extras go to the loader; countOfRandomItems defaults to 0 and
            // isRandomized to false.
            boolean isRandomized = getIntent().getBooleanExtra("isRandomized", false);
            int countOfRandomItems = getIntent().getIntExtra("countOfRandomItems", 0);
            mFormLoaderTask = new FormLoaderTask(mInstancePath, isRandomized, countOfRandomItems);
            // The loader runs on the thread pool, apart from the serial executor used for saves.
            mFormLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFormPath);
            progress.setVisibility(View.VISIBLE);
            // A timeout launch shows its reminder dialog while the form is still loading.
            if (getIntent().getBooleanExtra("timeout", false)) {
                createTimeoutDialog();
            }
        }
        return false;
    }

    @Override
    public void loadingComplete(IFormController formController) {
        progress.setVisibility(View.GONE);
        mFormController = formController;

        if (mInstancePath == null) {
            // A new instance gets a folder and file named after the form file and the load time.
            // Example: /x/forms/survey.xml gives formId survey, the folder survey_<time> and,
            // inside it, survey_<time>.xml.
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Calendar.getInstance().getTime());

            String formId = mFormPath.substring(mFormPath.lastIndexOf('/') + 1, mFormPath.lastIndexOf('.'));

            String instanceFolderString = lanterenXS.getInstance().getInstancesPath() + File.separator + formId + "_" + time;

            // If the folder cannot be created, mInstancePath stays null.
            if (FileUtils.createFolder(instanceFolderString)) {

                mInstancePath = instanceFolderString + File.separator +

                        formId + "_" + time + ".xml";
                Timber.i("LOADING");
                Timber.log(Log.ERROR, mInstancePath);
            }
        }

        // A new binding delivers the controller in onServiceConnected; an existing binder receives
        // it directly here.
        if (currentBinder == null) {
            bindService(new Intent(this, FormEntryService.class), this, Context.BIND_IMPORTANT);
        } else {
            currentBinder.addNewFormController(mFormController, mInstancePath, getIntent().getData().toString());
        }
        // Only forms with languages look up the language stored with the form's row. When that row
        // is missing or not unique, the initial value is tried instead. If setting the language
        // throws, the controller's previous language is restored.
        if (mFormController.getLanguages() == null) {
        } else {
            String defaultLanguage = mFormController.getLanguage();

            String[] selectionArgs = {mFormPath};

            Cursor forms = managedQuery(FormsProviderAPI.FormsColumns.CONTENT_URI, null, "formFilePath=?", selectionArgs, null);
            String newLanguage = "";
            if (forms == null) {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
            } else if (forms.getCount() == 1) {
                forms.moveToFirst();
                newLanguage = forms.getString(forms.getColumnIndex("language"));
            }
            try {
                mFormController.setLanguage(newLanguage);
            } catch (Exception e) {
                mFormController.setLanguage(defaultLanguage);
            }
        }

        // step into groups
        mFormController.stepToNextEvent(true);
        // The indicator is shown only when it was requested and the form has no visibility rules;
        // if it was requested but rules exist, a toast says it cannot be shown.
        boolean containsVisibilityRules = mFormController.containsVisibilityRules();

        circleIndicator.setVisibility(showPageIndicator && !containsVisibilityRules ? View.VISIBLE : View.GONE);

        if (showPageIndicator && containsVisibilityRules) {
            lanterenXS.getInstance().showToast(getString(R.string.could_not_show_page_indicator), Toast.LENGTH_LONG);
        }

        if (circleIndicator.getVisibility() == View.VISIBLE) {
            // One indicator per unit of form length, starting at position 0; the navigation
            // methods then move it by one per step.
            circleIndicator.createIndicators(mFormController.getFormLength());
            circleIndicator.setNextPosition(0);
        }

        // refreshCurrentView may step back from the first event to one that createView can draw.
        refreshCurrentView();
    }

    @Override
    public void loadingError(String errorMsg) {
        progress.setVisibility(View.GONE);
        if (errorMsg != null) {
            createErrorDialog(errorMsg);
        } else {
            createErrorDialog(getString(R.string.form_parse_error));
        }
    }

    public void next() {
        // Public entry to the forward step, with the same constraint check as the forward button.
        showNextView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_CANCELED) {
            if (requestCode == EXTERNAL_CAPTURE) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("value", CANCELED_JSON);
                ((ODKView) mCurrentView).setBinaryData(returnIntent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
            }
            return;
        }

        switch (requestCode) {
            // After a permission request the screen is redrawn so the widgets can use the result.
            case PERMISSION_REQUEST:
                refreshCurrentView();
                break;
            case HIERARCHY_ACTIVITY:
                // We may have jumped to a new index in hierarchy activity, so refresh
                refreshCurrentView();
                break;

            case EXTERNAL_CAPTURE:
            // These results pass the whole returned intent to the widget, which reads what it
            // needs from it.
            case VIDEO_PLAYER:
            case BARCODE_CAPTURE:
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                break;

            // Location results arrive as a string extra rather than as the whole intent.
            case LOCATION_CAPTURE:
                String sl = intent.getStringExtra(FormEntryActivity.LOCATION_RESULT);
                ((ODKView) mCurrentView).setBinaryData(sl);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                break;

            // Media captures and choosers also redraw the screen after saving, so the widget's new
            // content is shown.
            case IMAGE_CAPTURE:
            case AUDIO_CAPTURE:
            case VIDEO_CAPTURE:
            case AUDIO_CHOOSER:
            case VIDEO_CHOOSER:
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                refreshCurrentView();
                break;

            case IMAGE_CHOOSER:
                ((ODKView) mCurrentView).setBinaryData(intent);
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
                refreshCurrentView();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Items ask for their permissions with PERMISSION_REQUEST; the screen is redrawn with them.
        if (requestCode == PERMISSION_REQUEST) {
            // The same prompts would only resume the items; they are built again, now with the permissions.
            saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
            // removeView is needed before clearing the field, because showView only removes the
            // view that mCurrentView refers to.
            mRelativeLayout.removeView(mCurrentView);
            mCurrentView = null;
            refreshCurrentView();
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Added by AnimationListener interface.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Added by AnimationListener interface.
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Added by AnimationListener interface.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCurrentView != null && mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).resizeWidgets();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A close request for a form that is not open (timeout, sampling stopped) closes it, as onNewIntent does.
        if (getIntent().getBooleanExtra("close", false)) {
            finish();
            return;
        }

        // The service is started, not only bound, so it keeps running when the binding ends.
        startService(new Intent(this, FormEntryService.class));

        // The picker has to be registered here in onCreate; registering it later in the lifecycle
        // throws.
        pickMediaRequester = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    onActivityResult(IMAGE_CHOOSER, uri != null ? RESULT_OK : RESULT_CANCELED,
                            uri != null ? new Intent().setData(uri) : null);
                });

        lanterenXS.getInstance().setWindowFlags(this.getWindow());
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final FormEntryBinding binding = FormEntryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // System bars and display cutout pad the form layout, while keyboard insets pad the
        // coloredPadding view, which keeps content above the keyboard. Returning CONSUMED stops
        // the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (rootView, windowInsets) -> {
            final Insets combinedInsets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            final Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            binding.getRoot().findViewById(R.id.coloredPadding).setPadding(ime.left, ime.top, ime.right, ime.bottom);
            binding.formEntryLayout.setPadding(combinedInsets.left, combinedInsets.top, combinedInsets.right, combinedInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        backButton = binding.toolbar.findViewById(R.id.back_button);
        forwardButton = binding.toolbar.findViewById(R.id.forward_button);
        circleIndicator = binding.toolbar.findViewById(R.id.indicator);
        mRelativeLayout = binding.rl;
        scrollIndicatorFAB = binding.scrollIndicatorGroup;
        mScrollView = binding.formScrollview;
        progress = binding.formEntryProgress;
        // While the progress bar is visible, the scroll indicator is hidden on every layout pass.
        progress.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (progress.getVisibility() == View.VISIBLE) {
                scrollIndicatorFAB.setVisibility(View.GONE);
            }
        });
        if (lanterenXS.getInstance().config.KioskMode) {
            AndroidBug5497Workaround.assistActivity(FormEntryActivity.this);
        }
        // Resets screen state before a load, so showView never removes or animates a stale view.
        mAlertDialog = null;
        mCurrentView = null;
        mInAnimation = null;
        mOutAnimation = null;
        // Load JavaRosa modules (needed to restore forms)
        new XFormsModule().registerModule();
        // needed to override rms property manager
        org.javarosa.core.services.PropertyManager.setPropertyManager(new PropertyManager(getApplicationContext(), getIntent()));

        // newForm stays true unless a saved bundle says otherwise, and onSaveInstanceState always
        // writes false.
        boolean newForm = true;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(FormEntryActivity.KEY_FORMPATH)) {
                mFormPath = savedInstanceState.getString(FormEntryActivity.KEY_FORMPATH);
            }
            if (savedInstanceState.containsKey(FormEntryActivity.NEWFORM)) {
                newForm = savedInstanceState.getBoolean(FormEntryActivity.NEWFORM, true);
            }
            if (savedInstanceState.containsKey(FormEntryActivity.KEY_ERROR)) {
                mErrorMessage = savedInstanceState.getString(FormEntryActivity.KEY_ERROR);
            }
        }

        // A saved error takes priority over everything else: the dialog is shown and nothing is
        // loaded.
        if (mErrorMessage != null) {
            createErrorDialog(mErrorMessage);
            return;
        }
        // Check to see if this is a screen flip or a new form load.
        Object data = getLastNonConfigurationInstance();
        // A retained loader or save task is adopted instead of starting a new one; onResume
        // attaches this activity to it as listener.
        if (data instanceof FormLoaderTask) {
            mFormLoaderTask = (FormLoaderTask) data;
        } else if (data instanceof SaveToDiskTask) {
            mSaveToDiskTask = (SaveToDiskTask) data;
        } else if (data == null) {
            // A restored state that already has a controller only redraws the current screen.
            if (!newForm && mFormController != null) {
                refreshCurrentView();
                return;
            }
            // Not a restart from a screen orientation change (or other).
            mFormController = null;
            mInstancePath = null;
            // If loadForm stopped setup, the extras and scroll indicator below are not applied.
            if (loadForm()) {
                return;
            }
        }
        allowBack = getIntent().getBooleanExtra("allowBack", true);
        showPageIndicator = getIntent().getBooleanExtra("showPageIndicator", false);
        // A null or "Free" orientation lets the system decide, "Portrait" and "Landscape" force
        // that orientation, and any other value keeps the currently requested one.
        String orientation = getIntent().getStringExtra("orientation");
        if (orientation == null || orientation.equals("Free")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            int requiredOrientation = getRequestedOrientation();
            if (orientation.equals("Portrait")) {
                requiredOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (orientation.equals("Landscape")) {
                requiredOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            setRequestedOrientation(requiredOrientation);
        }
        setupScrollIndicator();
    }

    @Override
    protected void onDestroy() {
        if (mFormLoaderTask != null) {
            mFormLoaderTask.setFormLoaderListener(null);
            AsyncTask.Status status = mFormLoaderTask.getStatus();
            if (status == AsyncTask.Status.FINISHED) {
                mFormLoaderTask.cancel(true);
                mFormLoaderTask.destroy();
            }
        }
        if (mSaveToDiskTask != null) {
            mSaveToDiskTask.setFormSavedListener(null);
            AsyncTask.Status status = mSaveToDiskTask.getStatus();
            if (status == AsyncTask.Status.FINISHED) {
                mSaveToDiskTask.cancel(false);
            }
        }
        if (mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).destroyWidgets(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int FLING_MIN_DISTANCE = (int) (0.25 * metrics.xdpi);
        int FLING_MIN_VELOCITY = (int) (0.25 * metrics.ydpi);
        if (mCurrentView instanceof ODKView && ((ODKView) mCurrentView).suppressFlingGesture(e1, e2, velocityX, velocityY)) {
            return false;
        }

        // Looks like a path mostly to the left or right
        if (Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY()) < FLING_MIN_VELOCITY || Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE * 2) {
            if (velocityX > 0) {
                showPreviousView();
            } else {
                showNextView();
            }
            return true;
        }
        Timber.log(Log.ERROR, e1.toString());
        return false;
    }

    @Override
    public void onInitialized(View view, AnimationType mediaList) {
        runOnUiThread(() -> {
            forwardButton.setEnabled(true);
            progress.setVisibility(View.GONE);
            showView(view, mediaList);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (allowBack) {
                showPreviousView();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Added by GestureDetector.OnGestureListener interface.
    }

    /**
     * Dispatches by the clicked view's id; views with any other id are ignored.
     */
    public void onNavButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            showPreviousView();
        } else if (id == R.id.forward_button) {
            showNextView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("close", false)) {
            finish();
        } else {
            // Both the current and the new intent are expected to carry a data URI.
            if (getIntent().getData().equals(intent.getData())) {
                setIntent(intent);
                if (intent.getBooleanExtra("timeout", false)) {
                    createTimeoutDialog();
                }
            } else {
                setIntent(intent);
                mFormController = null;
                mInstancePath = null;
                loadForm();
            }
        }
    }

    @Override
    protected void onPause() {
        dismissDialogs();
        if (mSaveToDiskTask == null || mSaveToDiskTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (mCurrentView != null && currentPromptIsQuestion()) {
                saveAnswersForCurrentScreen(DO_NOT_EVALUATE_CONSTRAINTS);
            }
        }
        ActiveScreens.getInstance().remove(TAG);
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }

        ActiveScreens.getInstance().add(TAG);

        if (mFormLoaderTask != null) {
            progress.setVisibility(View.VISIBLE);
            // in case we've gone to the background, re-hook the
            // loader task
            mFormLoaderTask.setFormLoaderListener(this);
            if (mFormController != null) {
                if (mFormLoaderTask.getStatus() == AsyncTask.Status.FINISHED) {
                    progress.setVisibility(View.GONE);
                    refreshCurrentView();
                }
            }
        } else if (mFormController != null) {
            refreshCurrentView();
        }
        if (mSaveToDiskTask != null) {
            progress.setVisibility(View.VISIBLE);
            mSaveToDiskTask.setFormSavedListener(this);
        }
        if (mErrorMessage != null && mAlertDialog != null && !mAlertDialog.isShowing()) {
            createErrorDialog(mErrorMessage);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FormEntryActivity.KEY_FORMPATH, mFormPath);
        outState.putBoolean(FormEntryActivity.NEWFORM, false);
        outState.putString(FormEntryActivity.KEY_ERROR, mErrorMessage);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mCurrentView.cancelLongPress();
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof IFormEntryBinder) {
            currentBinder = (IFormEntryBinder) service;
            currentBinder.addNewFormController(mFormController, mInstancePath, getIntent().getData().toString());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        currentBinder = null;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Added by GestureDetector.OnGestureListener interface.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Added by GestureDetector.OnGestureListener interface.
        return false;
    }

    @Override
    public void onUserInteraction() {
        sendNotification(false, true);
    }

    /**
     * Steps back from the controller's current event to one createView can draw, then draws it
     * with a fade. It skips new-repeat prompts, repeat events, groups outside a field list, and
     * any non-group index inside a field list. Example: on the second question of a field-list
     * group, it steps back past the first question to the group event.
     */
    public void refreshCurrentView() {
        int event = mFormController.getEvent();
        while (event == FormEntryController.EVENT_PROMPT_NEW_REPEAT
                || (event == FormEntryController.EVENT_GROUP && !mFormController.indexIsInFieldList())
                || event == FormEntryController.EVENT_REPEAT || (mFormController.indexIsInFieldList() && event != FormEntryController.EVENT_GROUP)) {
            event = mFormController.stepToPreviousEvent();
        }
        createView(event, AnimationType.FADE);
    }

    /**
     * With constraints, the controller's status is returned, either ANSWER_OK or a failure code.
     * Without them, the answer is stored unchecked and ANSWER_OK is always returned.
     */
    public int saveAnswer(IAnswerData data, FormIndex index, boolean evaluateConstraints) {
        if (evaluateConstraints) {
            return mFormController.answerQuestion(index, data);
        } else {
            mFormController.saveAnswer(index, data);
            return FormEntryController.ANSWER_OK;
        }
    }

    @Override
    public void savingComplete(int i) {
        switch (i) {
            case 504:
                finishReturnInstance();
                break;
            case 1:
            case 2:
                refreshCurrentView();
                showNextView();
                progress.setVisibility(View.GONE);
                break;
            case 501:
                Toast.makeText(this, getString(R.string.form_saved_error), Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Tapping the indicator scrolls to the bottom. On every scroll, the distance from the
     * viewport's bottom edge to the last child's bottom decides visibility. Example: child bottom
     * 2000, height 800 and scrollY 1200 give 0, so the indicator hides; scrollY 1000 gives 200, so
     * it shows.
     */
    public void setupScrollIndicator() {
        scrollIndicatorFAB.setOnClickListener(view -> mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_DOWN)));
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int verticalScrollOffset = mScrollView.getChildAt(mScrollView.getChildCount() - 1).getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
            if (verticalScrollOffset <= 0) {
                scrollIndicatorFAB.hide();
            } else {
                scrollIndicatorFAB.show();
            }
        });
    }

    /**
     * A null view is treated as an empty form and saved without constraints. Otherwise the old
     * view is replaced by next, which fills the layout and is scrolled to the top, with animations
     * chosen by mediaList when the config enables them. An ODKView is focused and tells the flow
     * node whether any widget is pausable, while any other view hides the keyboard instead.
     */
    public void showView(View next, AnimationType mediaList) {

        if (next == null) {
            Timber.log(Log.WARN, "View is empty. Probably empty form.");
            saveDataToDisk(false);
            return;
        }

        switch (mediaList) {
            case RIGHT:
                mInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
                mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
                break;
            case LEFT:
                mInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
                mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
                break;
            case FADE:
                mInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                break;
            default:
                break;
        }

        if (mCurrentView != null) {
            if (lanterenXS.getInstance().config.UseAnimations) {
                mCurrentView.startAnimation(mOutAnimation);
            }
            mRelativeLayout.removeView(mCurrentView);
        }

        if (lanterenXS.getInstance().config.UseAnimations) {
            mInAnimation.setAnimationListener(this);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mCurrentView = next;
        mRelativeLayout.addView(mCurrentView, lp);
        // The scroll is posted so that it runs after the new view has been laid out.
        mScrollView.post(() -> mScrollView.fullScroll(View.FOCUS_UP));

        if (lanterenXS.getInstance().config.UseAnimations) {
            mCurrentView.startAnimation(mInAnimation);
        }

        boolean pausable = false;
        if (mCurrentView instanceof ODKView) {
            ((ODKView) mCurrentView).setFocus(this);
            for (QuestionWidget widget : ((ODKView) mCurrentView).getWidgets()) {
                if (widget instanceof IPausable) {
                    pausable = true;
                }
            }

            // Only an ODKView screen updates the timeout state; a plain view leaves it as it was.
            enableTimeout(pausable);
        } else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mCurrentView.getWindowToken(), 0);
        }
    }

    /**
     * Transition kind: RIGHT is used when moving forward, LEFT when moving back, and FADE for
     * redraws in place.
     */
    public enum AnimationType {
        LEFT, RIGHT, FADE
    }
}
