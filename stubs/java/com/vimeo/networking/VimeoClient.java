// Stand-in for vimeo-networking's VimeoClient: GETs baseUrl + uri with OkHttp and hands the Gson-parsed body to the callback on the main thread (stubs/, not the real library).
package com.vimeo.networking;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.error.VimeoError;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VimeoClient {

    private static VimeoClient instance;

    private final String baseUrl;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    private VimeoClient(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** Called once by the application (with AppConfig.VIMEO_URL) before any getInstance. */
    public static synchronized void initialize(String baseUrl) {
        instance = new VimeoClient(baseUrl);
    }

    public static synchronized VimeoClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VimeoClient.initialize(baseUrl) must be called first");
        }
        return instance;
    }

    /**
     * GETs the uri below the base URL (fieldFilter goes along as the "fields" query parameter). There is no
     * response cache, so CacheControl.FORCE_CACHE always ends in failure, as an empty cache would.
     */
    public <T> void fetchContent(String uri, CacheControl cacheControl, ModelCallback<T> callback, String fieldFilter) {
        String path = uri.startsWith("/") ? uri.substring(1) : uri;
        HttpUrl url = HttpUrl.parse(baseUrl + path);
        if (url == null) {
            fail(callback, "Invalid URL: " + baseUrl + path, null);
            return;
        }
        if (fieldFilter != null && !fieldFilter.isEmpty()) {
            url = url.newBuilder().addQueryParameter("fields", fieldFilter).build();
        }
        // No Authorization header is sent, unlike vimeo-networking, which adds the configured
        // access token to every request.
        Request.Builder request = new Request.Builder().url(url).get();
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, "Network error: " + e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        // The error body is dropped and the message comes from the status line
                        // alone; vimeo-networking parses the API's JSON error body into its
                        // VimeoError.
                        fail(callback, "HTTP " + response.code() + " " + response.message(), null);
                        return;
                    }
                    T result = gson.fromJson(text, callback.getObjectType());
                    if (result == null) {
                        fail(callback, "Empty response body", null);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(() -> callback.success(result));
                } catch (IOException | RuntimeException e) {
                    fail(callback, "Unreadable response: " + e.getMessage(), e);
                }
            }
        });
    }

    private static void fail(ModelCallback<?> callback, String message, Throwable cause) {
        VimeoError error = new VimeoError(message, cause);
        new Handler(Looper.getMainLooper()).post(() -> callback.failure(error));
    }
}
