package com.obmetro;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * FCM legacy send. The server key is not part of the code: replace the placeholder below.
 */
public interface IFCMService {
    String SERVER_KEY = "YOUR_FCM_SERVER_KEY";

    @Headers({
            "Content-Type:application/json",
            "Authorization:key=" + SERVER_KEY
    })
    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body DataMessage body);
}
