/*
 * Saves on a worker thread: it finishes the instance when it is marked complete, writes the
 * controller's submission XML to mInstancePath, then updates or inserts the instance's row and
 * posts the result code to the listener on the UI thread. The row is looked up by instance file
 * path. When none exists a new row is built, taking the form id, the submission URI and a fallback
 * display name from the forms provider when the given URI names a single form. Any exception while
 * writing or recording gives SAVE_ERROR, even if the file was already written.
 */
package org.raltalor.collect.android.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanteren.xs.android.core.application.lanterenXS;

import org.javarosa.core.services.transport.payload.ByteArrayPayload;
import org.raltalor.collect.android.listeners.FormSavedListener;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the form's answers to its instance file and records it in the instances provider
 * (status complete or incomplete). The result is SAVED_AND_EXIT or SAVED, or SAVE_ERROR.
 */
public class SaveToDiskTask extends AsyncTask<Void, String, Integer> {
    public static final int SAVED = 500;
    public static final int SAVE_ERROR = 501;
    public static final int SAVED_AND_EXIT = 504;

    private final Uri mUri;
    /**
     * Holds saveAndExit; it only chooses between SAVED_AND_EXIT and SAVED.
     */
    private final Boolean mSave;
    private final Boolean mMarkCompleted;
    private final String mInstanceName;
    private final IFormController mFormController;
    private final String mInstancePath;
    private FormSavedListener mSavedListener;

    /**
     * @param uri           the form's (or a saved instance's) content URI
     * @param saveAndExit   whether the form is left after saving
     * @param markCompleted whether the instance is complete
     * @param updatedName   a display name for the instance; empty keeps the form's title
     */
    public SaveToDiskTask(Uri uri, Boolean saveAndExit, Boolean markCompleted, String updatedName,
                          IFormController formController, String instancePath) {
        mUri = uri;
        mSave = saveAndExit;
        mMarkCompleted = markCompleted;
        mInstanceName = updatedName;
        mFormController = formController;
        mInstancePath = instancePath;
    }

    @Override
    protected Integer doInBackground(Void... nothing) {
        try {
            if (mMarkCompleted) {
                // postProcessInstance runs before the XML is taken, so whatever it changes ends up
                // in the saved file.
                mFormController.postProcessInstance();
            }
            ByteArrayPayload payload = mFormController.getSubmissionXml();
            File instance = new File(mInstancePath);
            // Missing parent folders are created; if that fails, the FileOutputStream throws and
            // the result is SAVE_ERROR.
            if (instance.getParentFile() != null) {
                instance.getParentFile().mkdirs();
            }
            // The instance file is overwritten, not appended to.
            try (OutputStream os = new FileOutputStream(instance)) {
                os.write(payload.getPayloadBytes());
            }
            updateInstanceDatabase();
        } catch (Exception e) {
            return SAVE_ERROR;
        }
        return mSave ? SAVED_AND_EXIT : SAVED;
    }

    private void updateInstanceDatabase() {
        ContentValues values = new ContentValues();
        values.put(InstanceColumns.STATUS, mMarkCompleted ? InstanceProviderAPI.STATUS_COMPLETE : InstanceProviderAPI.STATUS_INCOMPLETE);
        if (mInstanceName != null && !mInstanceName.isEmpty()) {
            values.put(InstanceColumns.DISPLAY_NAME, mInstanceName);
        }
        android.content.ContentResolver resolver = lanterenXS.getInstance().getContentResolver();
        String[] selectionArgs = {mInstancePath};
        // An existing row for this file is updated in place with the new status and any new name;
        // a count of 0 means the instance is new.
        if (resolver.update(InstanceColumns.CONTENT_URI, values, InstanceColumns.INSTANCE_FILE_PATH + "=?", selectionArgs) > 0) {
            return;
        }
        // A new instance: its form's id and submission URI come from the forms provider.
        values.put(InstanceColumns.INSTANCE_FILE_PATH, mInstancePath);
        // Only a single-form URI is queried; otherwise the new row gets just path, status and the
        // caller's name, if any.
        if (FormsColumns.CONTENT_ITEM_TYPE.equals(resolver.getType(mUri))) {
            try (Cursor form = resolver.query(mUri, null, null, null, null)) {
                if (form != null && form.moveToFirst()) {
                    values.put(InstanceColumns.JR_FORM_ID, form.getString(form.getColumnIndexOrThrow(FormsColumns.JR_FORM_ID)));
                    values.put(InstanceColumns.SUBMISSION_URI, form.getString(form.getColumnIndexOrThrow(FormsColumns.SUBMISSION_URI)));
                    // A name given by the caller wins; otherwise the form's display name is used.
                    if (!values.containsKey(InstanceColumns.DISPLAY_NAME)) {
                        values.put(InstanceColumns.DISPLAY_NAME, form.getString(form.getColumnIndexOrThrow(FormsColumns.DISPLAY_NAME)));
                    }
                }
            }
        }
        resolver.insert(InstanceColumns.CONTENT_URI, values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Shares its lock with setFormSavedListener, so the listener cannot change mid-callback.
        synchronized (this) {
            if (mSavedListener != null) {
                mSavedListener.savingComplete(result);
            }
        }
    }

    public void setFormSavedListener(FormSavedListener fsl) {
        synchronized (this) {
            mSavedListener = fsl;
        }
    }
}
