// Replacement for the Doki library (dev.doubledot.doki, no registry serves it): fetches a manufacturer's
// report as JSON from <base URL><manufacturer>.json on a worker thread and hands it, parsed with Gson, to
// the callback on the main thread. The base URL is the system property "doki.api.url" when set.
package dev.doubledot.doki.api.tasks;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import dev.doubledot.doki.api.models.DokiManufacturer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DokiApi {
    private static final String DEFAULT_URL = "https://dontkillmyapp.com/api/v2/";
    private final Handler main = new Handler(Looper.getMainLooper());
    private DokiApiCallback callback;

    public void setCallback(DokiApiCallback callback) {
        this.callback = callback;
    }

    public void getManufacturer(String manufacturer) {
        DokiApiCallback cb = callback;
        if (cb != null) cb.onStart();
        new Thread(() -> {
            try {
                URL url = new URL(System.getProperty("doki.api.url", DEFAULT_URL) + manufacturer + ".json");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    DokiManufacturer result = new Gson().fromJson(reader, DokiManufacturer.class);
                    if (cb != null) main.post(() -> cb.onSuccess(result));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                if (cb != null) main.post(() -> cb.onError(e));
            }
        }).start();
    }
}
