/*
 * Runs the device's coupling and refresh sequence as an Android AsyncTask. It waits for pending
 * results to upload, obtains OAuth tokens and proband data, downloads and parses the study, then
 * downloads every form with its media files and registers them in the forms content provider.
 * Progress text goes through saveAndPublish to the registered CoupleListeners on the UI thread,
 * and the last text is kept for later readers. Upload completion arrives as EventBus events on the
 * main thread, which set the fields that the background loop polls. The running flag, cleared by
 * cancelWithWeb or onCancelled, is checked between steps so that a cancelled run stops before the
 * next one.
 */
package com.lanteren.xs.android.core.communication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.listeners.CoupleListener;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.FileUtil;
import com.lanteren.xs.android.core.utils.TestUtil;
import com.lanteren.xs.android.core.utils.WebUtil;
import com.lanteren.xs.android.core.utils.rest.OAuth2;
import com.lanteren.xs.android.core.utils.rest.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.kxml2.kdom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.greenrobot.eventbus.ThreadMode;
import org.javarosa.xform.parse.XFormParser;
import org.raltalor.collect.android.logic.FormDetails;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.utilities.DocumentFetchResult;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.utilities.WebUtils;

import timber.log.Timber;

/**
 * Task parameters: the Integer is passed on as factor[0] to the coupling and study download steps,
 * progress values are status strings, and the String result is empty on success or cancel and
 * carries the error text otherwise.
 */
@SuppressLint("StringFormatMatches")
public class CoupleTask extends AsyncTask<Integer, String, String> {

    /**
     * Notification id shared by the show and cancel paths of setSyncIndicator, so cancelling
     * removes the notification this task posted.
     */
    private static final int COUPLETASK_ID = 0;
    private final String TAG = getClass().getSimpleName();
    /**
     * Auth value handed to every OpenRosa request for forms, manifests and media files; it starts
     * empty.
     */
    private String mAuth = "";
    /**
     * When true, doInBackground skips the OAuth coupling step and only runs the upload, study and
     * form steps.
     */
    private Boolean refresh = false;
    private Set<CoupleListener> mCoupleListenerList;
    /**
     * Path of the study XML that parseStudy reads after the study download; it is built once from
     * the application's root path when the task is created.
     */
    private String studyXmlPath = lanterenXS.getInstance().getRootPath() +
            "/CurrentStudy.xml";
    /**
     * Token endpoint for coupleWithStudy. It must be set through setCoupleURL before execution
     * unless refresh is true, because coupleWithStudy calls toURI on it.
     */
    private URL coupleURL;
    private StudyDatabaseHelper dbHelper = lanterenXS.getInstance().getDbHelper();
    /**
     * Cleared by cancelWithWeb and onCancelled. doInBackground checks it in its upload wait loop
     * and between steps, and returns an empty result once it is false.
     */
    private boolean running = true;
    private Context context;
    /**
     * Most recent progress text, kept so that getLastProgressUpdate can report it to a caller that
     * attached after it was published.
     */
    private String lastProgressString;
    /**
     * Set by the upload-finish event handler on the main thread and polled every 100 ms by
     * doInBackground. Together with errorString, it decides whether the run continues past the
     * upload step.
     */
    private boolean uploadFinished;
    private String errorString;
    /**
     * Default EventBus, registered in onPreExecute before the upload starts so that no finish
     * event is missed.
     */
    private EventBus mEventBus;
    private NotificationManager notificationManager;

    public CoupleTask(Context context) {
        this.context = context;
        mCoupleListenerList = new HashSet<>();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Requests an OAuth token bound to this device's ID. It stores the returned token, refresh
     * token, instance URL, study ID and proband ID as the application's proband info, then calls
     * couple() on the application. Any OAuth or I/O failure propagates and ends doInBackground
     * with its message.
     */
    private void coupleWithStudy(Integer factor) throws OAuth2.OAuthFailedException, IOException,
            URISyntaxException {
        String deviceID = lanterenXS.getInstance().getDeviceID();
        OAuth2.TokenEndpointResponse ter = OAuth2.getAuthToken(lanterenXS.getInstance().getHttpAccess()
                , coupleURL.toURI()
                , "CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER", deviceID);
        RestClient.ProbandInfo pi = new RestClient.ProbandInfo(ter.authToken, ter.refreshToken,
                ter.instanceUrl, ter.studyId, ter.probandId);
        lanterenXS.getInstance().setProbandInfo(pi);

        lanterenXS.getInstance().couple();
    }

    /**
     * Streams the response body of url into file in 1 KB chunks and retries once on any failure. A
     * non-200 status becomes an exception with a localized message and goes through the same retry
     * path, so a 404, for example, is requested twice before the second exception is thrown. A URL
     * that cannot be parsed fails at once, without a retry.
     */
    private void downloadFile(File file, String url) throws Exception {
        URI uri;
        try {
            uri = new URL(url).toURI();
        } catch (MalformedURLException e) {
            Timber.e(e);
            throw e;
        } catch (URISyntaxException e) {
            Timber.e(e);
            throw e;
        }
        boolean success = false;
        int attemptCount = 1;
        // attemptCount is incremented on every test of the condition, so with a start value of 1
        // the body runs at most twice: a failed first attempt is tried once more, the second
        // attempt's error is thrown. A completed copy ends the loop early.
        while (!success && attemptCount++ <= 2) {
            HttpContext localContext = lanterenXS.getInstance().getHttpContext();
            HttpClient httpclient = WebUtils.createHttpClient(30000);
            HttpGet req = WebUtils.createOpenRosaHttpGet(uri, mAuth);

            try {
                HttpResponse response = httpclient.execute(req, localContext);
                int responseCode = response.getStatusLine().getStatusCode();

                // The entity is discarded before the error is raised so that the response body is
                // consumed and not left open.
                if (!(responseCode == 200)) {
                    WebUtils.discardEntityBytes(response);
                    String error = lanterenXS.getInstance().getString(R.string
                            .file_fetch_failed, url, response.getStatusLine().getReasonPhrase()
                            , responseCode);
                    Timber.e(error);
                    throw new Exception(error);
                }

                InputStream is = null;
                OutputStream os = null;

                try {
                    is = response.getEntity().getContent();
                    os = new FileOutputStream(file);

                    byte buf[] = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    // success is set only after the whole body has been written and flushed. A
                    // read failure mid-stream leaves it false, and the next attempt reopens the
                    // file, which truncates the partial copy.
                    success = true;

                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {
                        }
                    }
                    // The input is drained until a skip returns fewer than 1024 bytes, and then it
                    // is closed. Errors from close and skip are ignored so that they cannot
                    // replace the outcome of the copy.
                    if (is != null) {
                        try {
                            // Skip the remaining bits
                            while (is.skip(1024) == 1024);
                        } catch (Exception e) {
                        }
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
                // The loop test has already raised attemptCount to 3 when the second attempt runs,
                // so only a second failure is rethrown. A first failure (attemptCount 2) is only
                // logged, and the loop tries again.
                if (attemptCount > 2) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns one entry per form, keyed by form id. The value is the success string or the
     * collected error text. A failing form does not stop the others. Forms with the same id
     * overwrite each other's entry.
     */
    private HashMap<String, String> downloadForms(ArrayList<FormDetails>... params) {
        // Only the first vararg list is read, and forms are processed in list order.
        ArrayList<FormDetails> downloadList = params[0];
        int totalCount = downloadList.size();
        int count = 1;

        HashMap<String, String> result = new HashMap<>();
        for (int i = 0; i < totalCount; i++) {
            FormDetails fd = downloadList.get(i);

            // count is one-based and advances inside this call, so count - 1 is this form's
            // position later in the iteration. For example, the first form publishes 1 of
            // totalCount and passes 1 on to the manifest step.
            saveAndPublish(getFetchFormString(count++, totalCount));

            // download the xform
            String message = "";
            try {
                // downloadXform may return an already registered file when an identical form
                // exists, so the provider lookup below can find a row for it.
                File file = downloadXform(fd.formName, fd.downloadUrl);

                // look up or register the form in the forms provider
                Uri uri = null;
                Cursor c = null;
                try {
                    String selection = FormsProviderAPI.FormsColumns.FORM_FILE_PATH + "=?";
                    String[] selectionArgs = {file.getAbsolutePath()};
                    String[] fields = {FormsProviderAPI.FormsColumns._ID,
                            FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
                    ContentResolver cr = lanterenXS.getInstance().getContentResolver();
                    Uri formProviderContentURI = FormsProviderAPI.FormsColumns.CONTENT_URI;

                    // The provider is searched by absolute file path. A new path gets a row built
                    // from the title, model and UI versions, form id, submission URI and public
                    // key read from the XML. A known path reuses the first matching row's _ID.
                    c = cr.query(formProviderContentURI, fields, selection, selectionArgs, null);
                    if (c != null) {
                        if (c.getCount() <= 0) {
                            ContentValues v = new ContentValues();
                            v.put(FormsProviderAPI.FormsColumns.FORM_FILE_PATH,
                                    file.getAbsolutePath());

                            HashMap<String, String> formInfo = FileUtils.parseXML(file);
                            String title = formInfo.get(FileUtils.TITLE);

                            v.put(FormsProviderAPI.FormsColumns.DISPLAY_NAME, title);
                            v.put(FormsProviderAPI.FormsColumns.MODEL_VERSION, formInfo.get(FileUtils
                                    .MODEL));
                            v.put(FormsProviderAPI.FormsColumns.UI_VERSION, formInfo.get(FileUtils
                                    .UI));
                            v.put(FormsProviderAPI.FormsColumns.JR_FORM_ID, formInfo.get(FileUtils
                                    .FORMID));
                            v.put(FormsProviderAPI.FormsColumns.SUBMISSION_URI, formInfo.get
                                    (FileUtils.SUBMISSIONURI));
                            v.put(FormsProviderAPI.FormsColumns.BASE64_RSA_PUBLIC_KEY, formInfo
                                    .get(FileUtils.BASE64_RSA_PUBLIC_KEY));

                            uri = lanterenXS.getInstance().getContentResolver().insert
                                    (formProviderContentURI, v);
                        } else {
                            c.moveToFirst();
                            uri = Uri.withAppendedPath(formProviderContentURI, c.getString(c
                                    .getColumnIndex(FormsProviderAPI.FormsColumns._ID)));
                        }
                    } else {
                        Timber.e(new NullPointerException("Cursor is null!"));
                    }
                } finally {
                    if (c != null)
                        c.close();
                }

                // Download media files and then start file transfer
                if (fd.manifestUrl != null) {
                    // The media folder path is read back from the provider row because the insert
                    // above does not set it. Without such a path, no media are fetched.
                    String mediaFolderPath = null;
                    Cursor formCursor = null;
                    try {
                        formCursor = lanterenXS.getInstance().getContentResolver().query(uri, null,
                                null, null, null);
                        if (formCursor != null) {
                            if (formCursor.getCount() > 0) {
                                formCursor.moveToFirst();
                                mediaFolderPath = formCursor.getString(formCursor.getColumnIndex
                                        (FormsProviderAPI.FormsColumns.FORM_MEDIA_PATH));
                            }
                        } else {
                            Timber.e(new NullPointerException("Cursor is null!"));
                        }
                    } finally {
                        if (formCursor != null)
                            formCursor.close();
                    }
                    if (mediaFolderPath != null) {
                        String error = downloadManifestAndMediaFiles(mediaFolderPath, fd, count -
                                1, totalCount);
                        // A media error is appended to the form's message, so the form is reported
                        // as failed even though its XML was stored.
                        if (error != null)
                            message += error;
                    }
                } else if (!TestUtil.isRunningTest())
                    Timber.e(new Exception("No Manifest for: " + fd.formID));
            } catch (SocketTimeoutException se) {
                message += se.getMessage();
                Timber.e(se);
            } catch (Exception e) {
                Timber.e(e);
                if (e.getCause() != null)
                    message += e.getCause().getMessage();
                else
                    message += e.getMessage();
            }
            // An empty message means that no step failed, so the localized success string is
            // stored. downloadForm compares results against this same string.
            if (message.equalsIgnoreCase(""))
                message = lanterenXS.getInstance().getString(R.string.success);
            result.put(fd.formID, message);
        }
        return result;
    }

    /**
     * Fetches the form's OpenRosa manifest, validates it and downloads each listed media file into
     * mediaFolderPath. Returns null when there is no manifest or every file is in place,
     * "cancelled" if the task was cancelled, and otherwise the first error text. No further files
     * are tried after an error.
     */
    private String downloadManifestAndMediaFiles(String mediaFolderPath, FormDetails fd, int count,
                                                 int
                                                         total) {
        if (fd.manifestUrl == null) {
            return null;
        }

        saveAndPublish(getFetchFormString(count, total)
                + lanterenXS.getInstance().getString(R.string.couple_fetching_manifest));

        // get manifest file
        List<MediaFile> files = new ArrayList<MediaFile>();

        HttpContext localContext = lanterenXS.getInstance().getHttpContext();
        HttpClient httpclient = WebUtils.createHttpClient(30000);

        DocumentFetchResult result = WebUtils.getXmlDocument(fd.manifestUrl,
                localContext, httpclient, mAuth);

        // A fetch error from WebUtils is returned as it is, before the manifest-specific prefix
        // below is built.
        if (result.errorMessage != null) {
            return result.errorMessage;
        }

        // errMessage starts with the access-error text naming the manifest URL. Each validation
        // failure below appends its own reason and returns.
        String errMessage = lanterenXS.getInstance().getString(R.string.access_error, fd
                .manifestUrl);

        if (!result.isOpenRosaResponse) {
            errMessage += lanterenXS.getInstance().getString(R.string.manifest_server_error);
            Timber.e(new Exception(errMessage));
            return errMessage;
        }

        // parse the manifest document
        Element xformsElement = result.doc.getRootElement();
        // The root must be named manifest and must carry the xformsManifest namespace. Child
        // elements in other namespaces are skipped rather than rejected.
        if (!xformsElement.getName().equals("manifest")) {
            String error = lanterenXS.getInstance().getString(R.string.root_element_error,
                    xformsElement.getName());
            errMessage += error;
            Timber.e(new Exception(errMessage));
            return errMessage;
        }
        String namespace = xformsElement.getNamespace();
        if (!isXformsManifestNamespacedElement(xformsElement)) {
            errMessage += lanterenXS.getInstance().getString(R.string.root_namespace_error,
                    namespace);
            Timber.e(new Exception(errMessage));
            return errMessage;
        }
        int elements = xformsElement.getChildCount();
        for (int i = 0; i < elements; ++i) {
            if (xformsElement.getType(i) != 2) {
                // not an element node, e.g., whitespace (text)
                continue;
            }
            Element mediaFileElement = xformsElement.getElement(i);
            if (!isXformsManifestNamespacedElement(mediaFileElement)) {
                // someone else's extension?
                continue;
            }
            String name = mediaFileElement.getName();
            // Only the direct filename, hash and downloadUrl children of each mediaFile are read,
            // and an empty text counts as missing.
            if (name.equalsIgnoreCase("mediaFile")) {
                String filename = null;
                String hash = null;
                String downloadUrl = null;
                // don't process descendants of this element
                int childCount = mediaFileElement.getChildCount();
                int t;
                for (t = 0; t < childCount; ++t) {
                    if (mediaFileElement.getType(t) != 2) {
                        // not an element node, e.g., whitespace (text)
                        continue;
                    }
                    Element child = mediaFileElement.getElement(t);
                    if (!isXformsManifestNamespacedElement(child)) {
                        // someone else's extension?
                        continue;
                    }
                    String tag = child.getName();
                    if (tag.equals("filename")) {
                        filename = XFormParser.getXMLText(child, true);
                        if (filename != null && filename.length() == 0) {
                            filename = null;
                        }
                    } else if (tag.equals("hash")) {
                        hash = XFormParser.getXMLText(child, true);
                        if (hash != null && hash.length() == 0) {
                            hash = null;
                        }
                    } else if (tag.equals("downloadUrl")) {
                        downloadUrl = XFormParser.getXMLText(child, true);
                        if (downloadUrl != null && downloadUrl.length() == 0) {
                            downloadUrl = null;
                        }
                    }
                }
                // A mediaFile entry that lacks any of the three values fails the whole manifest.
                // The reported index i counts all child nodes of the root, text nodes included,
                // not only mediaFile elements.
                if (filename == null || downloadUrl == null || hash == null) {
                    errMessage += lanterenXS.getInstance().getString(R.string
                            .manifest_tag_error, Integer.toString(i));
                    Timber.e(new Exception(errMessage));
                    return errMessage;
                }
                files.add(new MediaFile(filename, hash, downloadUrl));
            }
        }

        // OK we have the manifest -- download the media files and check hashes
        Timber.i("Downloading " + files.size() + " media files.");
        // The media folder is created only when there is at least one file to fetch.
        if (files.size() > 0) {
            FileUtils.createFolder(mediaFolderPath);
            File mediaFolder = new File(mediaFolderPath);
            int mediaCount = 0;
            for (MediaFile toDownload : files) {
                // Cancellation is checked before each file, so a long media list stops between
                // files.
                if (isCancelled())
                    return "cancelled";

                mediaCount++;
                saveAndPublish(getFetchFormString(count, total)
                        + lanterenXS.getInstance().getString(R.string.couple_fetching_manifest_file
                ,
                        mediaCount, files.size()));

                try {
                    // The filename comes from the manifest, so the file's canonical path must stay
                    // inside the media folder. A name such as "../x.png" is rejected with an
                    // IOException, whose message ends the media step.
                    File mediaFile = new File(mediaFolder, toDownload.filename);
                    if (!isInsideFolder(mediaFolder, mediaFile)) {
                        throw new IOException("Invalid media file name: " + toDownload.filename);
                    }
                    // A missing file is downloaded. An existing file is compared by MD5 and
                    // replaced only when the hashes differ.
                    if (!mediaFile.exists()) {
                        downloadFile(mediaFile, toDownload.downloadUrl);
                    } else {
                        String currentFileHash = FileUtils.getMd5Hash(mediaFile);
                        // The manifest hash carries a four-character prefix, such as "md5:", which
                        // is cut off before the comparison with the local MD5 string.
                        String downloadFileHash = toDownload.hash.substring(4);
                        if (!currentFileHash.contentEquals(downloadFileHash)) {
                            // if the hashes match, it's the same file
                            // otherwise delete our current one and replace it with the new one
                            mediaFile.delete();
                            downloadFile(mediaFile, toDownload.downloadUrl);
                        } else {
                            // exists, and the hash is the same
                            // no need to download it again
                            Timber.i("Skipping media file fetch -- file hashes identical: "
                                    + mediaFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    return (e.getLocalizedMessage());
                }
            }
        }
        return null;
    }

    private void downloadStudy(Integer factor) throws Exception {
        WebUtil.downloadStudy();
    }

    /**
     * Saves the form XML under the forms path, with a name derived from formName. If the forms
     * provider already holds a form with the same MD5, the new copy is deleted and the existing
     * form's file is returned instead.
     */
    private File downloadXform(String formName, String url) throws Exception {
        // clean up friendly form name...
        String rootName = formName.replaceAll("[^\\p{L}\\p{Digit}]", " ");
        rootName = rootName.replaceAll("\\p{javaWhitespace}+", " ");
        rootName = rootName.trim();

        // proposed name of xml file...
        String path = lanterenXS.getInstance().getFormsPath() + File.separator + rootName + "" +
                ".xml";
        // An existing file is never overwritten. If "My Form 1.xml" is taken, "My Form 1_2.xml" is
        // tried, then "My Form 1_3.xml", and so on.
        int i = 2;
        File f = new File(path);
        while (f.exists()) {
            path = lanterenXS.getInstance().getFormsPath() + File.separator + rootName + "_" + i
                    + ".xml";
            f = new File(path);
            i++;
        }

        // A url that starts with /storage/ is treated as a local file path and copied instead of
        // being fetched over HTTP.
        if (url.startsWith("/storage/"))
            FileUtil.copyfile(url, f.getAbsolutePath());
        else
            downloadFile(f, url);

        // we've downloaded the file, and we may have renamed it
        // make sure it's not the same as a file we already have
        String fileHash = FileUtils.getMd5Hash(f);
        String[] selectionArgs = {fileHash};
        String selection = FormsProviderAPI.FormsColumns.MD5_HASH + "=?";
        String[] fields = {FormsProviderAPI.FormsColumns.FORM_FILE_PATH};
        ContentResolver cr = lanterenXS.getInstance().getContentResolver();
        Uri formProviderContentURI = FormsProviderAPI.FormsColumns.CONTENT_URI;

        Cursor c = null;
        try {
            c = cr.query(formProviderContentURI, fields, selection, selectionArgs, null);
            if (c != null) {
                // On a match, the fresh copy is deleted and the first matching row's file path is
                // returned, so the caller reuses that row instead of registering a duplicate.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    f.delete();
                    f = new File(c.getString(c.getColumnIndex(FormsProviderAPI.FormsColumns
                            .FORM_FILE_PATH)));
                }
            } else {
                Timber.e(new NullPointerException("Cursor is null!"));
            }
        } finally {
            if (c != null)
                c.close();
        }
        return f;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * A separator is appended to the base so that a sibling such as "/media2/a" does not count as
     * inside "/media".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Builds the localized fetching-form progress text from the one-based form position and the
     * form total. The media progress messages begin with this text.
     */
    private String getFetchFormString(int count, int total) {
        return lanterenXS.getInstance().getString(R.string.couple_fetching_form, count, total);
    }

    /**
     * Used to accept the manifest root and to skip elements in other namespaces, both among the
     * entries and among each entry's children.
     */
    private boolean isXformsManifestNamespacedElement(Element e) {
        return e.getNamespace().equalsIgnoreCase
                (NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST);
    }

    /**
     * Every progress message goes through here, so the last one is remembered before
     * publishProgress hands it to onProgressUpdate on the UI thread.
     */
    private void saveAndPublish(String progress) {
        lastProgressString = progress;
        publishProgress(progress);
    }

    /**
     * Shows or removes the single sync notification. The notification opens HomeScreenActivity,
     * cancels itself when tapped, and uses the display-only channel and the main group.
     */
    private void setSyncIndicator(boolean onSyncing) {
        if (!onSyncing) {
            notificationManager.cancel(COUPLETASK_ID);
        } else {
            Intent notifactionIntent = new Intent(context, HomeScreenActivity.class);
            PendingIntent contentIntent = lanterenXS.getInstance().getPendingIntentToActivity
                    (context, notifactionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = "lanterenXS Syncing";
            String text = "Receiving new configuration...";
            Notification notification = new NotificationCompat.Builder(context,
                    context.getString(R.string.notification_channel_only_display)).setContentTitle
                    (title)
                    .setContentText(text).setContentIntent(contentIntent).setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setGroup(context.getString(R.string.notification_group_main))
                    .build();
            notificationManager.notify(COUPLETASK_ID, notification);
        }
    }

    /**
     * Listeners are kept in a HashSet, so adding the same listener twice registers it once. Access
     * is synchronized on the task because the callbacks read the set on the UI thread.
     */
    public void addCoupledListener(CoupleListener toAdd) {
        synchronized (this) {
            mCoupleListenerList.add(toAdd);
        }
    }

    /**
     * Stops the run. Clearing running ends doInBackground at its next check, aborting the shared
     * HTTP access breaks off a request in progress, and listeners are told of the cancel before
     * AsyncTask.cancel is called.
     */
    public boolean cancelWithWeb(boolean mayInterruptIfRunning) {
        running = false;
        lanterenXS.getInstance().getHttpAccess().abort();
        synchronized (this) {
            // Iterating over a copy lets a listener remove itself inside onCanceled without
            // disturbing the loop.
            ArrayList<CoupleListener> listenerLocal = new ArrayList<CoupleListener>
                    (mCoupleListenerList);
            for (CoupleListener l : listenerLocal) {
                l.onCanceled();
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Builds FormDetails for every stored Form from its properties, downloads them all through
     * downloadForms, then writes each form's content provider URI back to the database. The first
     * form whose result is not the success string, or whose form id has no provider row, aborts
     * the method with an exception, and later forms keep their old uri.
     */
    @SuppressLint("UseSparseArrays") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downloadForm() throws Exception {
        // Maps each database form id to the form's formID property, so that results, which
        // downloadForms keys by formID, can be matched back to each Form.
        HashMap<Integer, String> idMap = new HashMap<Integer, String>();

        ArrayList<FormDetails> fds = new ArrayList<FormDetails>();
        List<Form> forms = dbHelper.getFormDao().queryForAll();
        for (Form form : forms) {
            HashMap<String, String> properties = FormProperty.toHashMap(form.getProperties(dbHelper
                    .getFormPropertyDao()));
            fds.add(new FormDetails(properties.get("name"), properties.get("downloadUrl"),
                    properties.get("manifestUrl"), properties.get("formID")));
            idMap.put(form.id, properties.get("formID"));
        }

        HashMap<String, String> result = downloadForms(fds);


        for (Form form : forms) {
            String formID = idMap.get(form.id);
            if (result.get(formID).equals(lanterenXS.getInstance().getString(R.string.success))) {
                String selection = FormsProviderAPI.FormsColumns.JR_FORM_ID + "=?";
                String[] selectionArgs = {formID};
                String[] fields = {FormsProviderAPI.FormsColumns._ID,
                        FormsProviderAPI.FormsColumns.JR_FORM_ID};
                ContentResolver cr = lanterenXS.getInstance().getContentResolver();
                Uri formProviderContentURI = FormsProviderAPI.FormsColumns.CONTENT_URI;

                Cursor cursor = cr.query(formProviderContentURI, fields, selection, selectionArgs,
                        null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // When several provider rows share the form id, the last row of the cursor
                        // is used.
                        cursor.moveToLast();
                        form.uri = Uri.withAppendedPath(formProviderContentURI, cursor.getString(cursor
                                .getColumnIndex(FormsProviderAPI.FormsColumns._ID))).toString();
                        dbHelper.getFormDao().update(form);
                        cursor.close();
                    } else {
                        cursor.close();
                        throw new Exception("Error during form Download");
                    }
                } else {
                    Timber.e(new NullPointerException("Cursor is null!"));
                }
            } else {
                String error = result.get(formID);
                Timber.e(error);
                throw new Exception("Error during form Download");
            }
        }
    }

    /**
     * Returns null until the first progress message has been published.
     */
    public String getLastProgressUpdate() {
        return lastProgressString;
    }

    /**
     * Runs instead of onPostExecute when the task was cancelled. It repeats the same cleanup but
     * does not call coupleComplete on the listeners.
     */
    @Override
    protected void onCancelled() {
        running = false;
        setSyncIndicator(false);
        UploadService.stop(context);
        mEventBus.unregister(this);

    }

    /**
     * Receives the upload result on the main thread. A null map counts as a total failure and is
     * reported with "All" in place of a count. Otherwise each value starting with "Error" is
     * counted and the last such value is kept, so three failures give the some-failed text for 3,
     * a newline and the last failing item's text. uploadFinished is set last on each path, after
     * errorString is final.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadFinishEvent arg) {
        HashMap<String, String> results = arg.getResult();
        if (results == null) {
            errorString = context.getString(R.string.upload_some_failed, "All");
            uploadFinished = true;
            return;
        }
        int errorCount = 0;
        for (Map.Entry<String, String> item : results.entrySet()) {
            if (item.getValue().startsWith("Error")) {
                errorCount++;
                errorString = item.getValue();
            }
        }
        if (errorCount > 0) {
            errorString = context.getString(R.string.upload_some_failed, errorCount) + "\n" +
                    errorString;
        }
        uploadFinished = true;
    }

    /**
     * Runs on the UI thread before doInBackground. It shows the sync notification and registers
     * for upload events before UploadService is started.
     */
    @Override
    protected void onPreExecute() {
        setSyncIndicator(true);
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);
    }

    /**
     * Fills the study database from the XML at the given path. A failure is logged and rethrown,
     * so doInBackground ends with its message.
     */
    public void parseStudy(String studyXmlPath) throws Exception {
        XML2DatabasePopulator populateXML = new XML2DatabasePopulator();
        try {
            populateXML.Populate(context, studyXmlPath, dbHelper);
        } catch (Exception exception) {
            Timber.e(exception, "Database could not be populated with XML");
            throw exception;
        }
    }

    public void removeCoupleListener(CoupleListener toRemove) {
        synchronized (this) {
            mCoupleListenerList.remove(toRemove);
        }
    }

    /**
     * Throws MalformedURLException at once for a string that cannot be parsed, so a bad endpoint
     * is rejected before the task runs.
     */
    public void setCoupleURL(String coupleURLString) throws MalformedURLException {
        coupleURL = new URL(coupleURLString);
    }

    public void setRefresh(Boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Steps run in a fixed order: sync, upload pending results, couple, download study, parse it,
     * download forms, prepare. running is checked between steps, and a cancelled run returns an
     * empty string; a failed upload returns its error. Any Throwable is caught and its message returned.
     */
    @Override
    protected String doInBackground(Integer... factor) {
        // Without a connection, the run ends at once with this fixed message, and onPostExecute
        // still removes the notification and tells the listeners.
        if (!WebUtil.isOnline(context, 0)) {
            return "No internet connection available.";
        }
        String error = "";
        try {
            lanterenXS.getInstance().sync();
            saveAndPublish("Uploading last results...");
            UploadService.start(context);
            // Waits for UploadService to report completion through the event handler. A non-null
            // errorString ends the run with the upload error. Cancelling clears running, which
            // ends the wait, and the check below then returns an empty string.
            while (running) {
                Thread.sleep(100);
                if (uploadFinished) {
                    if (errorString != null) {
                        return errorString;
                    } else
                        break;
                }
            }
            if (!running)
                return "";
            if (!refresh) {
                saveAndPublish("Coupling with Study...");
                coupleWithStudy(factor[0]);
            }

            if (!running)
                return "";
            saveAndPublish("Downloading Sampling...");
            downloadStudy(factor[0]);

            if (!running)
                return "";
            saveAndPublish("Reading Sampling...");
            parseStudy(studyXmlPath);

            if (!running)
                return "";
            saveAndPublish("Downloading Forms...");
            downloadForm();

            if (!running)
                return "";
            lanterenXS.getInstance().prepare();
        } catch (Throwable throwable) {
            Timber.e(throwable, "Exception during coupling");
            // For a throwable without a message, this is null, and null is what the listeners
            // receive.
            error = throwable.getMessage();
        }
        return error;
    }

    /**
     * Runs on the UI thread after a normal finish. It removes the notification, stops the upload
     * service, undoes the EventBus registration and gives each listener the result string.
     */
    @Override
    protected void onPostExecute(String s) {
        setSyncIndicator(false);
        UploadService.stop(context);
        mEventBus.unregister(this);
        synchronized (this) {
            ArrayList<CoupleListener> listenerLocal = new ArrayList<CoupleListener>
                    (mCoupleListenerList);
            for (CoupleListener l : listenerLocal) {
                l.coupleComplete(s);
            }
        }
    }

    /**
     * Hands the newest progress text to each listener. Here the set itself is iterated under the
     * lock, so a listener must not add or remove listeners from within progressUpdate.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        synchronized (this) {
            for (CoupleListener tmp : mCoupleListenerList) {
                tmp.progressUpdate(values[0]);
            }
        }
    }

    /**
     * Turns upload progress into a sending-items message with the current and total counts,
     * published through the same path as the task's own steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadService.UploadProgressEvent arg) {
        saveAndPublish(context.getString(R.string.sending_items, arg.getCurrent(), arg.getTotal()));
    }

    /**
     * One manifest entry, built only after its filename, hash and download URL were all found
     * non-empty.
     */
    private static class MediaFile {
        final String filename;
        final String hash;
        final String downloadUrl;

        MediaFile(String filename, String hash, String downloadUrl) {
            this.filename = filename;
            this.hash = hash;
            this.downloadUrl = downloadUrl;
        }
    }

    /**
     * Namespace URI of the OpenRosa xformsManifest format, compared case-insensitively by
     * isXformsManifestNamespacedElement.
     */
    private static final String NAMESPACE_OPENROSA_ORG_XFORMS_XFORMS_MANIFEST =
            "http://openrosa.org/xforms/xformsManifest";
}
