/*
 * Sends a POST to the URL given in the input data and turns the JSON reply into the worker's
 * output data. If MUTABLE_VALUES is present, its string becomes the request body. A 200 reply is
 * read in full and split by convertJsonToOutputData. Any other status, or an IOException, goes to
 * getStatusByRetry, which asks WorkManager to retry until the run attempt count reaches
 * NUMBER_OF_RETRIES. A reply that is not valid JSON fails at once, without a retry.
 */
package com.lanteren.xs.android.core.communication;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Requests an analysis from the given URL and returns the JSON response as output data
 */
public class StartAnalysisWorker extends Worker {


    // Input data keys ****************************************************************************
    public static final String URL = "URL";
    public static final String NUMBER_OF_RETRIES = "NUMBER_OF_RETRIES";
    public static final String MUTABLE_VALUES = "MUTABLE_VALUES";

    public StartAnalysisWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Each top-level key becomes its own one-key JSON object string, stored under a sequential
     * index key in the order JSONObject.keys() returns them. For example, {"a":1,"b":2} gives "0"
     * → {"a":1} and "1" → {"b":2}. A JSONException returns null, which doWork turns into a
     * failure.
     */
    private Data convertJsonToOutputData(String json) {

        Data.Builder builder = new Data.Builder();

        try {
            int i = 0;
            JSONObject jObject = new JSONObject(json);
            JSONObject jObjectOutputData;
            for(Iterator<String> iterator = jObject.keys(); iterator.hasNext();) {
                jObjectOutputData = new JSONObject();

                String key = iterator.next();

                jObjectOutputData.put(key, jObject.get(key));

                builder.putString(i + "", jObjectOutputData.toString());
                i++;
            }
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }

        return builder.build();
    }

    /**
     * getRunAttemptCount is 0 on the first run. With retryNumber 3, attempts 0, 1 and 2 retry and
     * attempt 3 fails; with the default of 0, the first error fails at once.
     */
    private ListenableWorker.Result getStatusByRetry(Integer retryNumber) {
        if (getRunAttemptCount() < retryNumber) {
            return ListenableWorker.Result.retry();

        } else {
            return ListenableWorker.Result.failure();
        }

    }

    @Override
    public ListenableWorker.Result doWork() {
        String urlToRead = getInputData().getString(URL);
        Integer retryNumber = getInputData().getInt(NUMBER_OF_RETRIES, 0);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlToRead);

        try {
            // Presence of the key is checked, so without MUTABLE_VALUES the POST is sent with no
            // body.
            if (getInputData().getKeyValueMap().containsKey(MUTABLE_VALUES)) {
                String mutableValues = getInputData().getString(MUTABLE_VALUES);
                httpPost.setEntity(new StringEntity(mutableValues));
            }

            HttpResponse response = httpClient.execute(httpPost);

            int httpCode = response.getStatusLine().getStatusCode();

            if (httpCode == HttpStatus.SC_OK) {
                StringBuilder sb = new StringBuilder();

                InputStream instream = response.getEntity().getContent();

                BufferedReader br = new BufferedReader(new InputStreamReader(instream));
                String result;

                // readLine drops line breaks, so a multi-line reply is joined into one line before
                // parsing, which does not change JSON content.
                while ((result = br.readLine()) != null) {
                    sb.append(result);
                }

                Data data = convertJsonToOutputData(sb.toString());

                if (data != null) {
                    return ListenableWorker.Result.success(data);
                } else {
                    return ListenableWorker.Result.failure();
                }

            } else {
                Timber.e(EntityUtils.toString(response.getEntity()));

                return getStatusByRetry(retryNumber);
            }


        } catch (IOException ignored) {
            return getStatusByRetry(retryNumber);
        }

    }
}
