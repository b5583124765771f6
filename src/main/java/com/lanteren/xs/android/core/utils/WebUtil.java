/*
 * Network helpers that download the study XML and arbitrary URLs, check connectivity and schedule
 * a device update job. The study download goes through the app's REST client, while the URL
 * download builds its own client with WebUtils and uses the application's shared HttpContext. Both
 * downloads stream bytes with copy. The study file path is computed once when the class loads,
 * from the application's root path, so lanterenXS.getInstance() must already be usable at that
 * point.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.communication.UpdateDeviceWorker;
import com.lanteren.xs.android.core.utils.rest.RestRequest;
import com.lanteren.xs.android.core.utils.rest.RestResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.raltalor.collect.android.utilities.WebUtils;

import timber.log.Timber;

public class WebUtil {

    /**
     * Selectors for isOnline; any other value makes it return false.
     */
    public static final int NETWORK_ANY = 0;
    public static final int NETWORK_WIFI_ONLY = 1;


    private static final String TAG = "WebUtil";
    private static String studyXmlPath = null;
    static {
        // Built once at class initialization, so a later change of the root path does not move
        // this file.
        studyXmlPath = lanterenXS.getInstance().getRootPath() + "/CurrentStudy.xml";
    }

    /**
     * Downloads a file specified by the given URL to the specified target.
     *
     * @param file      desitnation
     * @param urlString the complete URL to download from.
     */
    public static void downloadFile(File file, String urlString) throws Exception {
        // FileOutputStream creates or truncates the file before any request is sent.
        downloadFile(new FileOutputStream(file), urlString);
    }

    public static void downloadStudy() throws Exception {
        RestRequest request = RestRequest.getRequestForStudyDownload(lanterenXS.getInstance().getProbandInfo());
        RestResponse response = lanterenXS.getInstance().getRestClient().sendSync(request);
        FileOutputStream outStream;
        if (!response.isSuccess()) {
            response.consume();
            String e = "Could not download Study! " + response.asString();
            Timber.log(Log.ERROR, e);
            throw new Exception("Could not download Study");
        } else {
            // Overwrites CurrentStudy.xml under the root path with the response body.
            outStream = new FileOutputStream(new File(studyXmlPath));
            InputStream inputStream = response.asStream();
            copy(inputStream, outStream);
            inputStream.close();
            outStream.close();
        }
    }


    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        int count = 0;
        int n;
        // read returns -1 only at end of stream; each chunk of up to 4096 bytes is written as it
        // arrives. For a 10,000-byte stream the reads are 4096, 4096 and 1808, and 10000 is
        // returned.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static boolean isOnline(Context context) {
        return isOnline(context, NETWORK_ANY);
    }

    public static void updateDevice(Context context) {
        WorkManager mWorkManager = WorkManager.getInstance(context);
        // Runs only while a network is connected; on retry the delay grows linearly from 10
        // minutes.
        OneTimeWorkRequest updateDeviceRequest =
                new OneTimeWorkRequest.Builder(UpdateDeviceWorker.class)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                        .build();
        // REPLACE cancels any pending or running work named updateDevice and enqueues this request
        // in its place.
        mWorkManager.enqueueUniqueWork("updateDevice",ExistingWorkPolicy.REPLACE,updateDeviceRequest);
    }

    /**
     * Checks whether the device has an Internet connection of the requested kind.
     *
     * @return true if a matching connection exists, false otherwise.
     */
    public static boolean isOnline(Context context, int network_which) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which both flags below treat as offline.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean connected = ni != null && ni.isConnected();
        boolean wifi = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;

        if (connected && network_which == NETWORK_ANY) {
            return true;
        }

        // A connected mobile network, for example, sets connected true and wifi false: NETWORK_ANY
        // returned true above, and NETWORK_WIFI_ONLY gets false here.
        return connected && network_which == NETWORK_WIFI_ONLY && wifi;
    }

    /**
     * Downloads the file at the given url into the given stream and closes the stream.
     */
    public static void downloadFile(OutputStream dstOut, String urlString) throws Exception {
        URI u = null;
        InputStream is = null;
        try {
            // new URL checks the syntax and toURI checks URI form; either failure is logged and
            // rethrown before any connection is made.
            URL url = new URL(urlString);
            u = url.toURI();
        } catch (MalformedURLException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        } catch (URISyntaxException e) {
            Timber.log(Log.ERROR, e);
            throw e;
        }

        HttpContext localContext = lanterenXS.getInstance().getHttpContext();

        HttpClient httpclient = WebUtils.createHttpClient(30000);

        // establish download request...
        HttpGet req = WebUtils.createOpenRosaHttpGet(u);
        HttpResponse response;

        try {
            response = httpclient.execute(req, localContext);
            int statusCode = response.getStatusLine().getStatusCode();

            // Any code other than exactly 200 fails, other 2xx codes included; the message is
            // built from the URI, reason phrase and code, then passed to handleException before
            // being thrown.
            if (statusCode != 200) {
                String errMsg = lanterenXS.getInstance().getString(R.string.file_fetch_failed,
                        u.toString(), response.getStatusLine().getReasonPhrase(),
                        statusCode);
                lanterenXS.getInstance().handleException(new Exception(errMsg));
                throw new Exception(errMsg);
            }


            try {
                is = response.getEntity().getContent();

                copy(is, dstOut);

                dstOut.flush();

            } finally {
                // Both streams are closed in finally with close errors ignored, so a failing close
                // never replaces the copy's outcome.
                try {
                    dstOut.close();
                } catch (Exception e) {
                    // ignore
                }
                if (is != null) {
                    try {
                        // ensure stream is consumed...
                        is.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
            // Every failure from the request block, including the non-200 exception, is logged
            // here and rethrown unchanged.
            Timber.log(Log.ERROR, e);
            throw e;
        }

    }
}
