package com.dravivo.carrefour.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravivo.carrefour.util.AppData;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services for AppConfig.BASE_URL. The open service sends no token (login,
 * preLogin, forgotPassword, register). The authenticated and admin services send the token saved
 * by login under AppData.X_AUTH_TOKEN as header "x-auth-token"; it is read for each request, so a
 * new login takes effect at once. Callbacks of enqueue() run on the main thread.
 */
public class RestClient {

    private static final String TAG = "SAADA : RestClient";
    private static final String HEADER_AUTH_TOKEN = "x-auth-token";

    private static Context appContext;
    private static SaadaServiceInterface openApiService;
    private static SaadaServiceInterface apiService;
    private static SaadaServiceInterface adminApiService;

    public static synchronized SaadaServiceInterface getOpenApiService(Context context) {
        rememberContext(context);
        if (openApiService == null)
            openApiService = buildService(false);
        return openApiService;
    }

    public static synchronized SaadaServiceInterface getApiService(Context context) {
        rememberContext(context);
        if (apiService == null)
            apiService = buildService(true);
        return apiService;
    }

    /**
     * The admin calls (getbroadcast, deleteIdea_Admin) go to the same server with the same token.
     */
    public static synchronized SaadaServiceInterface getApiService_admin(Context context) {
        rememberContext(context);
        if (adminApiService == null)
            adminApiService = buildService(true);
        return adminApiService;
    }

    /**
     * The application context is kept, not the caller, so an Activity is not leaked. It is updated
     * on every call so the token is read from the running application's preferences.
     */
    private static void rememberContext(Context context) {
        if (context == null)
            return;
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    private static SaadaServiceInterface buildService(boolean authenticated) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d(TAG, message));
        // BASIC logs the request line and the response code only, so file bodies are not read
        // twice and the token is not written to the log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (authenticated)
            client.addInterceptor(authTokenInterceptor());
        client.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(runnable -> new Handler(Looper.getMainLooper()).post(runnable))
                .build();
        return retrofit.create(SaadaServiceInterface.class);
    }

    private static Interceptor authTokenInterceptor() {
        return chain -> {
            Request.Builder request = chain.request().newBuilder();
            Context context = appContext;
            String token = context == null ? null : AppData.get(context, AppData.X_AUTH_TOKEN);
            if (token != null && !token.isEmpty())
                request.header(HEADER_AUTH_TOKEN, token);
            return chain.proceed(request.build());
        };
    }

}
