/*
 * Retrofit declaration of a single POST to fcm/send under the FCM base URL, sending the body as
 * JSON with fixed Authorization and Content-Type headers.
 */
package com.dravivo.carrefour.pushnotification;

import com.dravivo.carrefour.models.PushNotificationBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PushNotificationInterface {

    @Headers({
            "Authorization: key=YOUR_FCM_SERVER_KEY",
            "Content-Type: application/json"
    })
    @POST("fcm/send")
    Call<ResponseBody> pushNotification(@Body PushNotificationBody notification);
}
