/*
 * Declares the Retrofit endpoint that posts a DeviceActionRequest to processDeviceAction with a
 * per-call Authorization header and returns a DeviceActionResponse.
 */
package com.renvedor.hailo.driver.deviceAction;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceActionAPI {
    @Headers({"Accept: application/json","Content-Type: application/json"})
    @POST("processDeviceAction")
    Call<DeviceActionResponse> processDeviceAction(@Header("Authorization") String authHeader, @Body DeviceActionRequest request);
}
