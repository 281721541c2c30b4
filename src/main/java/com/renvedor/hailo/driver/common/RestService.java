/*
 * Declares the app's server calls for Retrofit, which builds the implementation in
 * RestServiceGenerator. Every method takes the Authorization header value from the caller and
 * returns a Call that sends nothing until it is executed or enqueued. Paths have no leading slash,
 * so they resolve under the generator's base URL, which ends in "api/".
 */
package com.renvedor.hailo.driver.common;

import com.renvedor.hailo.driver.database.CombinedData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestService {

    /**
     * Sends the combined data as the JSON body and reads the reply back as the same type.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("updateLocnsMotnsActns")
    Call<CombinedData> updateLocnsMotnsActns(@Header("Authorization") String authHeader, @Body CombinedData jdoc);

    /**
     * Each query value is appended to the URL as ?fromDate=...&toDate=...&truckCode=...; Retrofit
     * leaves out any query whose value is null.
     */
    @GET("report/getTruckBznesStmnt")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ServiceResult> getTruckBznesStmnt(@Header("Authorization") String authHeader, @Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("truckCode") String truckCode);

    @GET("report/getTruckRechargeHistory")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ServiceResult> getTruckRechargeHistory(@Header("Authorization") String authHeader, @Query("fromDate") String fromDate, @Query("toDate") String toDate, @Query("truckCode") String truckCode);

    @POST("getPayuParamsHash")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<PayUHashRec> getPayuParamsHash(@Header("Authorization") String authHeader, @Body Map<String, Object> params);

    @GET("getAvailablePlans")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<List<PlanMastRec>> getAvailablePlans(@Header("Authorization") String authHeader);

    @GET("getSubscriptionSummary")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<SubscriptionSummary> getSubscriptionSummary(@Header("Authorization") String authHeader);

    /**
     * Both balances travel as query parameters with no body, and the reply is read as a map of
     * names to integers.
     */
    @POST("checkActivatePlans")
    Call<Map<String, Integer>> checkActivatePlans(@Header("Authorization") String authHeader, @Query("clearBalance") int clearBalance, @Query("shadowBalance") int shadowBalance);

    @POST("computePayuHash")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Map<String, String>> computePayuHash(@Header("Authorization") String authHeader, @Body Map<String, String> data);

    /**
     * The ID is placed in the path, so acceptEnquiry(auth, 42) posts to enquiry/accept/42 with no
     * body.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("enquiry/accept/{enquiryId}")
    Call<EnquiryActionResponse> acceptEnquiry(@Header("Authorization") String authHeader, @Path("enquiryId") long enquiryId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("enquiry/reject/{enquiryId}")
    Call<EnquiryActionResponse> rejectEnquiry(@Header("Authorization") String authHeader, @Path("enquiryId") long enquiryId);

    /**
     * The reply is read as plain text by the scalars converter, which the generator registers
     * ahead of Gson.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("consignment/cancel")
    Call<String> cancelConsignment(@Header("Authorization") String authHeader, @Query("cmntId") long cmntId, @Query("cancelReasons") String cancelReasons);


}
