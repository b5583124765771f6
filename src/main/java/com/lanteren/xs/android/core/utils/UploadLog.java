package com.lanteren.xs.android.core.utils;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import timber.log.Timber;

/**
 * Archives the unisens logs if needed and uploads every file in the logs directory in batched
 * multipart posts. The files are deleted only after all posts succeed.
 */
public class UploadLog {
    protected final static String TAG = UnisensLogger.class.getSimpleName();


    public static boolean run() {
        try {
            // A new archive is made only when no archive is waiting for upload, so a pending
            // archive is never mixed with newer log content.
            if (!UnisensLogger.doesNotUploadedArchiveExist()) {
                // no not-uploaded archive exists, so the current content of the log dir is
                // archived
                UnisensLogger.archive();
            }
        } catch (IOException ioException) {
            Timber.log(Log.ERROR, ioException, "Could not archive unisens");
            return false;
        }

        int untransmittedLogs = UnisensLogger.getUntransmittedLogs();

        if (untransmittedLogs <= 0) {
            // logs are empty, no need to upload
            return true;
        }
        // get latest logs
        String pathLogsDir = lanterenXS.getInstance().getLogsPath();

        File logsDir = new File(pathLogsDir);

        // list of all files to be uploaded
        File[] filesBeingUploads = logsDir.listFiles();

        // in case there is no data to upload it returns true (success)
        if (filesBeingUploads == null) {
            return true;
        }

        // Sorting by path gives a fixed upload order across retries.
        Arrays.sort(filesBeingUploads);

        List<File> files = new ArrayList<File>();
        for (File file : filesBeingUploads) {
            if (file.isFile()) {
                files.add(file);
            }
        }

        if (files.size() == 0) {
            return true;
        }

        boolean finishedAllFiles = false;

        // Each outer pass sends one post. A batch is closed before the next file when the batch
        // already holds more than 100 files, or when adding the next file would push it past
        // 10,000,000 bytes. A single file larger than the limit is still sent alone.
        for (int currentFileNum = 0; ((currentFileNum < files.size()) || !finishedAllFiles); ) {

            // send these files in a single post:
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            MultipartEntity entity = new MultipartEntity();
            RestResponse response;
            long length = 0;

            int firstFileNum = currentFileNum;
            for (int i = currentFileNum; i < files.size(); i++) {
                currentFileNum = i;

                File file = files.get(i);

                // Determine the mime type and post the file accordingly
                String mimeType;
                String fileName = file.getName();
                String extension = "";
                int dotPos = fileName.lastIndexOf(".");
                if (dotPos != -1) {
                    extension = fileName.substring(dotPos + 1);
                }
                mimeType = mime.getMimeTypeFromExtension(extension);
                if (mimeType != null) {
                    FileBody body = new FileBody(file, mimeType);
                    entity.addPart(file.getName(), body);
                    length += file.length();
                    Timber.log(Log.INFO, "added recognized filetype (" + mimeType + ") " + file.getName());
                } else {
                    FileBody body = new FileBody(file, "application/octet-stream");
                    entity.addPart(file.getName(), body);
                    length += file.length();
                    Timber.log(Log.WARN, "added unrecognized file (application/octet-stream) " + file.getName());
                }
                // Example: with 6 MB already in the batch and a 5 MB next file, 11,000,000 is
                // above 10,000,000, so the batch is split before that file.
                if ((currentFileNum + 1 < files.size()) && // there is a next file
                        ((currentFileNum - firstFileNum + 1 > 100) || (files.get(currentFileNum + 1).length() + length > 10000000))) { // next file would be too large (if current file is already 10MB we split before it)
                    // enforce each transmission stays within 10,000,000 bytes.
                    Timber.log(Log.INFO, "Extremely long post is being split into multiple posts");
                    try {
                        StringBody bodyFalse = new StringBody("yes", Charset.forName("UTF-8"));
                        // Tells the server that more posts for this upload follow.
                        entity.addPart("*isIncomplete*", bodyFalse);
                    } catch (Exception e) {
                        Timber.log(Log.ERROR, e);
                    }

                    currentFileNum++;
                    break; // rest will be sent later
                } else {
                    currentFileNum++;
                }
            }
            if (currentFileNum == files.size()) {
                finishedAllFiles = true;
            }

            // all files in this transmission are in the entity
            RestRequest request = RestRequest.getRequestForUploadLogs(lanterenXS.getInstance().getProbandInfo(), entity);
            try {
                response = lanterenXS.getInstance().getRestClient().sendSync(request);
                response.consume(); // TODO: just read the header!
            } catch (IOException e) {
                // Returning early leaves all files in place, so the next run uploads every file
                // again, including those already sent.
                return false;
                // TODO Log
            }

            if (!response.isSuccess()) {
                return false;
                // TODO Log
            }

        }

        // all files should have been transmitted successfully - delete them
        for (File file : files) {
            file.delete();
        }

        return true;
    }

}
