/*
 * Sends a push message to the FCM HTTP endpoint through Retrofit. On first use,
 * getPushNotificationClient builds one OkHttp client with request logging and 60-second timeouts.
 * It keeps the resulting PushNotificationInterface in a static field for every later call.
 * sendPushNotification enqueues the POST and reports the outcome to an optional callback.
 */
package com.dravivo.carrefour.pushnotification;

import com.dravivo.carrefour.api.AppConfig;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.models.PushNotificationBody;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushNotificationAPI {

    private static final String TAG = PushNotificationAPI.class.getSimpleName();
    private static final String FCM_BASE_URL = AppConfig.FCM_URL;

    /**
     * Null until the first send, then built lazily by getPushNotificationClient.
     */
    private static PushNotificationInterface notificationInterface;

    private static PushNotificationInterface getPushNotificationClient() {
        if (notificationInterface == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.d(TAG, message));
            // BASIC keeps the Authorization header out of the log
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .baseUrl(FCM_BASE_URL).build();

            notificationInterface = retrofit.create(PushNotificationInterface.class);
        }

        return notificationInterface;
    }

    public static void sendPushNotification(@NonNull PushNotificationBody pushNotification) {
        // In this fire-and-forget form the null callback means the outcome is never reported.
        sendPushNotification(pushNotification, null);
    }

    public static void sendPushNotification(@NonNull PushNotificationBody pushNotification, final IDataResponse<Boolean> callback) {
        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread.
        getPushNotificationClient().pushNotification(pushNotification).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (callback != null) {
                    // Any HTTP answer goes to onSuccess, so a 401 arrives as onSuccess(false), not
                    // as onError.
                    callback.onSuccess(response.isSuccessful());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (callback != null) {
                    // Only transport failures, such as a timeout after 60 seconds, reach onError,
                    // with code -1 and the exception message.
                    callback.onError(new APIResponse(-1, t.getMessage()));
                }
            }
        });
    }
}
