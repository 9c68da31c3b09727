// Stand-in for the offerwall SDK's NetworkClient. Requests run off the main thread and their answers
// come back on it. The system property "adpopcorn.server" (e.g. http://127.0.0.1:8080) points the
// ad server's URLs at another server: https://apapi.adpopcorn.com/ap/... becomes
// http://127.0.0.1:8080/apapi.adpopcorn.com/ap/...
package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkClient {
    public static final String SERVER_PROPERTY = "adpopcorn.server";
    private static final int PACKAGE_CHECK = 3;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface ResponseListener {
        void onNetResponseListener(int type, NetworkResponse response);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkClient(Context context) {
        this.context = context;
    }

    /** Posts json to url. */
    public void sendRequest(final int type, final String url, final JSONObject json, final ResponseListener listener) {
        executor.execute(() -> deliver(type, request(url, json.toString()), listener));
    }

    /** Type 3 checks whether the package named target is installed; any other type gets the URL target. */
    public void sendSimpleRequest(final int type, final String target, final String param, final ResponseListener listener) {
        executor.execute(() -> deliver(type, type == PACKAGE_CHECK ? checkPackage(target) : request(target, null), listener));
    }

    private void deliver(final int type, final NetworkResponse response, final ResponseListener listener) {
        mainHandler.post(() -> listener.onNetResponseListener(type, response));
    }

    private NetworkResponse checkPackage(String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return new NetworkResponse(false, true, packageName);
        } catch (Exception e) {
            return new NetworkResponse(false, false, "");
        }
    }

    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && url.matches("https://[^/]*adpopcorn\\.com/.*")) {
            return server + url.substring("https:/".length());
        }
        return url;
    }

    private NetworkResponse request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            return new NetworkResponse(!success, success, read(in));
        } catch (IOException e) {
            return new NetworkResponse(true, false, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
