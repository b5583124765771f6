/*
 * Uploads every instance row whose status is not "submitted" to the server, one multipart request
 * per row, but only after UploadLog.run succeeds. upload collects, per instance _id, either a
 * success text or a message starting with "Error: ". doWork then turns that map into a result:
 * success only when the worker was not stopped and no entry has that prefix; otherwise retry or
 * failure, as chosen by enable_retry. When enable_events is set, progress, finish and failure
 * events go to the default EventBus. Each row is marked submissionFailed on error, or marked
 * submitted and then deleted on success.
 */
package com.lanteren.xs.android.core.communication;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.UploadLog;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

/**
 * Uploads all instance data to the server
 */

public class UploadWorker extends Worker {

    private StudyRepository studyRepository;

    private static final String TAG = UploadWorker.class.getSimpleName().toUpperCase();
    /**
     * Input flag that defaults to false, so without it an unsuccessful run ends as failure instead
     * of retry.
     */
    public static final String ENABLE_RETRY = "enable_retry";
    public static final String ENABLE_EVENTS = "enable_events";
    public static final String CURRENT_PROGRESS_CURRENT = "current_progress_current";
    public static final String CURRENT_PROGRESS_TOTAL = "current_progress_total";

    private EventBus mEventBus = EventBus.getDefault();
    private final boolean enableRetry;
    private final boolean enableEvents;
    /**
     * Prefix of every per-instance error text; doWork finds failures by checking for it with
     * startsWith.
     */
    private static final String fail = "Error: ";

    public UploadWorker(Context context, WorkerParameters params) throws SQLException {
        super(context, params);

        enableRetry = params.getInputData().getBoolean(ENABLE_RETRY, false);
        enableEvents = params.getInputData().getBoolean(ENABLE_EVENTS, true);

        studyRepository = new StudyRepository();
    }


    @Override
    public ListenableWorker.Result doWork() {
        Timber.e("Executed " + getId());

        // The fallback result is picked up front and returned on every path that is not success,
        // including a stopped worker and a thrown exception.
        ListenableWorker.Result retry = enableRetry ? ListenableWorker.Result.retry() : ListenableWorker.Result.failure();

        try {
            // upload throws IllegalStateException when the log step fails, which lands in the
            // catch below.
            HashMap<String, String> uploadResults = upload();

            if (enableEvents) {
                mEventBus.post(new UploadService.UploadFinishEvent(uploadResults));
            }

            //Check if there was an error
            if (!isStopped()) {
                // An empty result map, for example when the cursor was null or no rows were
                // pending, leaves this false, so the run counts as success.
                boolean uploadFailed = false;
                for (String uploadStatus : uploadResults.values()) {
                    if (uploadStatus.startsWith(fail)) {
                        uploadFailed = true;
                        break;
                    }
                }

                //If everything was successful
                if (!uploadFailed) {
                    return ListenableWorker.Result.success();
                }
            }

        } catch (Exception ex) {
            // Any exception from upload, including the failed log step, ends here; subscribers get
            // a finish event carrying null instead of a map.
            Timber.log(Log.ERROR, ex);
            //Send null as result
            if (enableEvents) {
                mEventBus.post(new UploadService.UploadFinishEvent(null));
            }
        }

        return retry;
    }

    /**
     * Uploads all instance in db.
     */
    private HashMap<String, String> upload() {
        HashMap<String, String> uploadResults = new HashMap<>();

        // When the log step does not succeed, nothing is uploaded and doWork reports the failure.
        boolean skipUpload = !UploadLog.run();

        if (skipUpload) {
            if(enableEvents) mEventBus.post(new UploadService.UploadFailedEvent());

            throw new IllegalStateException("Logs upload failed");
        }

        // Runs once per pass, after the log step and before the query, even when no rows turn out
        // to be pending.
        studyRepository.increaseUnisensFileId();

        // Get information about submissions to upload
        Cursor unsubmittedCursor = null;
        try {
            String selection = "status" + "!=?";
            String[] selectionArgs = {"submitted"};
            unsubmittedCursor = lanterenXS
                    .getInstance()
                    .getContentResolver()
                    .query(InstanceColumns.CONTENT_URI, null, selection, selectionArgs, null);

            // A null cursor is logged and an empty map is returned, so doWork reports success.
            if (unsubmittedCursor == null) {
                Timber.log(Log.ERROR, new NullPointerException("Cursor is null!"));
                return uploadResults;
            }

            if (unsubmittedCursor.getCount() <= 0) {
                return uploadResults;
            }

            // Resets to before the first row so the moveToNext loop starts at row 0.
            unsubmittedCursor.moveToPosition(-1);
            while (unsubmittedCursor.moveToNext()) {

                // isStopped is checked before and after each row, so cancelling stops between
                // instances and the upload in progress still finishes.
                if (isStopped()) break;

                //Send progress event
                if (enableEvents) {
                    // Position is 0-based, so the third of five rows posts progress (3, 5).
                    mEventBus.post(new UploadService.UploadProgressEvent(unsubmittedCursor.getPosition() + 1,
                            unsubmittedCursor.getCount()));
                }

                String instancePath = unsubmittedCursor.getString(
                        unsubmittedCursor.getColumnIndex("instanceFilePath")
                );
                String id = unsubmittedCursor.getString(unsubmittedCursor.getColumnIndex("_id"));
                Uri toUpdate = Uri.withAppendedPath(InstanceColumns.CONTENT_URI, id);
                Pair<String, String> uploadResult = uploadOneSubmission(id, instancePath, toUpdate);
                // The map is keyed by the row's _id, giving one entry per uploaded row.
                uploadResults.put(uploadResult.first, uploadResult.second);

                if (isStopped()) break;
            }
        } finally {
            if (unsubmittedCursor != null) {
                unsubmittedCursor.close();
            }
        }

        return uploadResults;
    }

    /**
     * Builds the prefixed error pair and marks the row submissionFailed through the content
     * resolver, putting the status into the caller's ContentValues.
     */
    private Pair<String, String> logError(String instanceFile, Uri toUpdate, ContentValues cv, String error) {
        Timber.log(Log.ERROR, "Error during upload: " + error);
        Pair<String, String> result = new Pair<String, String>(instanceFile, fail + error);
        cv.put("status", "submissionFailed");
        ContentResolver resolver = lanterenXS.getInstance().getContentResolver();
        resolver.update(toUpdate, cv, null, null);
        return result;
    }

    /**
     * Returns a pair of the instance _id and a status text. If a submission.xml sits next to the
     * instance file, it is sent in place of the instance file; for example, for dir/form.xml with
     * dir/submission.xml present, submission.xml is uploaded and form.xml is not.
     */
    private Pair<String, String> uploadOneSubmission(String instanceFile, String instancePath, Uri toUpdate) {
        ContentValues cv = new ContentValues();
        File f = new File(instancePath);
        File submissionFile = new File(f.getParentFile(), "submission.xml");
        if (submissionFile.exists()) {
            Timber.tag(TAG).i("submission.xml will be uploaded instead of " + f.getAbsolutePath());
        } else {
            submissionFile = f;
        }

        // submissionFile falls back to f, so this fails only when neither the instance file nor
        // submission.xml exists.
        if (!f.exists() && !submissionFile.exists()) {
            Pair<String, String> result = new Pair<String, String>(instanceFile, fail + "Results file did not exist, try again!");
            cv.put("status", "submissionFailed");
            ContentResolver resolver = lanterenXS.getInstance().getContentResolver();
            resolver.update(toUpdate, cv, null, null);
            Timber.log(Log.ERROR, new Exception("Instance and submission file for id does not exist!"));
            return result;
        }

        // Every other non-hidden file in the instance's directory is sent as an attachment.
        File[] attFiles = f.getParentFile().listFiles();
        List<File> atts = new ArrayList<>();
        for (File file : attFiles) {
            // skip hidden files as well as the instance and submission files
            String fileName = file.getName();
            if (!fileName.startsWith(".") && !fileName.equals(f.getName()) && !fileName.equals(submissionFile.getName())) {
                atts.add(file);
            }
        }

        // send the submission to the urlString
        MultipartEntity entity = new MultipartEntity();
        FileBody fb_sf = new FileBody(submissionFile);
        // The main file always goes under the part name xml_submission_file; attachments use their
        // own file names as part names.
        entity.addPart("xml_submission_file", fb_sf);
        Timber.log(Log.DEBUG, "added xml_submission_file: " + submissionFile.getName());

        for (File att: atts) {
            FileBody fba = new FileBody(att);
            entity.addPart(att.getName(), fba);
            Timber.log(Log.DEBUG, "added file " + att.getName());
        }

        Timber.log(Log.DEBUG, "Submitting entity length: " + entity.getContentLength());

        Pair<String, String> uploadErrors = null;
        RestRequest request = RestRequest.getRequestForUploadResults(lanterenXS.getInstance().getProbandInfo(), entity);
        RestResponse response = null;
        try {
            response = lanterenXS.getInstance().getRestClient().sendSync(request);
        } catch (InterruptedIOException ioe) {
            uploadErrors = logError(instanceFile, toUpdate, cv, "Upload cancelled!");
            if(enableEvents) mEventBus.post(new UploadService.UploadFailedEvent());
            return uploadErrors;
        } catch (IOException ie) {
            uploadErrors = logError(instanceFile, toUpdate, cv, ie.getMessage());
            if(enableEvents) mEventBus.post(new UploadService.UploadFailedEvent());
            return uploadErrors;
        } finally {
            // A return in this finally block overrides the returns from the catch blocks, so after
            // a catch it returns that catch's error: each IOException is reported once, with its text.
            try {
                if (response == null) {
                    if (uploadErrors != null) return uploadErrors;
                    // Reached only when sendSync returned null without throwing.
                    uploadErrors = logError(instanceFile, toUpdate, cv, "No response");
                    if(enableEvents) mEventBus.post(new UploadService.UploadFailedEvent());
                    return uploadErrors;
                }
                response.consume();
            } catch (IOException e) {
                // A failed consume is only logged, and the success check below still runs.
                Timber.log(Log.ERROR, "Could not consume upload response.");
            }
        }

        // If unsuccessful and no errors yet generated
        if (!response.isSuccess()) {
            String incomingResponseAsString;
            try {
                incomingResponseAsString = response.asString();
            } catch (IOException e) {
                Timber.e(e);
                incomingResponseAsString = "Response can't be returned as string";
            }
            // The error text is the body followed by the status code, for example "Bad request
            // (400)".
            return logError(instanceFile, toUpdate, cv, incomingResponseAsString + " (" + response.getStatusCode() + ")");
        }

        Timber.log(Log.DEBUG, "Upload successful");

        // If every task was successful, change instance status to success
        String success = lanterenXS.getInstance().getString(R.string.success);
        uploadErrors = new Pair<String, String>(instanceFile, success);
        // The row is first marked submitted and then deleted by the same _id.
        cv.put("status", "submitted");
        lanterenXS.getInstance().getContentResolver().update(toUpdate, cv, null, null);


        // A failed delete is only logged; the instance still counts as uploaded.
        try{
            Uri delete = Uri.withAppendedPath(InstanceColumns.CONTENT_URI, instanceFile);
            lanterenXS.getInstance().getContentResolver().delete(delete, null, null);
        } catch (Exception e) {
            Timber.log(Log.ERROR,
                    e,
                    "Exception during delete of: "
                            + instanceFile
                            + " exception: "
                            + e.toString());
        }

        return uploadErrors;
    }

}
