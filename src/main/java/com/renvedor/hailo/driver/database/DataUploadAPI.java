/*
 * Retrofit interface with two POST endpoints resolved against the base URL of the Retrofit
 * instance that creates it. Each call takes the Authorization header value as a parameter, and
 * nothing is sent until the returned Call is executed or enqueued.
 */
package com.renvedor.hailo.driver.database;

import com.renvedor.hailo.driver.deviceAction.DeviceActionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DataUploadAPI {
    /**
     * All truck state and position values travel as query parameters with no body, the coordinates
     * as strings exactly as passed, and the reply is parsed into a DeviceActionResponse.
     */
    @Headers({
                "Accept: application/json",
                "Content-Type: application/json"
    })
    @POST("updateTruckStateLocn")
    Call<DeviceActionResponse> updateTruckStateLocn(@Header("Authorization") String authHeader,
                                                    @Query("imeiNo") String imeiNo,
                                                    @Query("deviceId") String deviceId,
                                                    @Query("devAppVerDevice") int devAppVerDevice,
                                                    @Query("curState") String curState,
                                                    @Query("curLat") String curLat,
                                                    @Query("curLon") String curLon,
                                                    @Query("curAt") long curAt
    );

    /**
     * The CombinedData is written as the JSON request body by the converter configured on
     * Retrofit, and the response body is read back into a CombinedData.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("combinedData")
    Call<CombinedData> uploadCombinedData(@Header("Authorization") String authHeader, @Body CombinedData combinedData);

}
