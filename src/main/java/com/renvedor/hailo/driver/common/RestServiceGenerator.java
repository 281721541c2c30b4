/*
 * Builds and holds the one Retrofit client and the RestService made from it. getInstance with a
 * URL builds both, and a call without a URL returns the stored service. parseError uses the same
 * Retrofit to read an error body, so getInstance must have built a client first. Every request
 * carries the device ID header, and any 401 reply is reported to TransDriver before the caller
 * sees it.
 */
package com.renvedor.hailo.driver.common;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RestServiceGenerator {
    private static volatile RestService restApiService = null;
    private static volatile Retrofit retrofit = null;

    private RestServiceGenerator() {
        if (restApiService != null) { // prevent reflection instantiation
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * A null or blank URL returns the service built last, or null if none has been built; any
     * other URL builds a new client and replaces the stored one.
     */
    public static RestService getInstance(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().length() == 0) {
            return restApiService;
        }
        if (baseUrl.substring(baseUrl.length() - 1).contentEquals("/") == false) {
            baseUrl = baseUrl + "/";
        }
        // Read once here, so the device ID stays the same on every request of this client until it
        // is rebuilt.
        final String imeiNo = TransDriver.getInstance().getImeiNo();
        Gson gson = TransDriver.getInstance().getRestCompatibleGson();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(24, TimeUnit.SECONDS)
                .readTimeout(18, TimeUnit.SECONDS)
                .writeTimeout(18, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                           .addHeader("X-Device-ID", imeiNo)
                           .build();
                    Response  response = chain.proceed(request);
                    if (response.code() == 401) {
                        String rejectError = response.header("X-Reject-Reason");
                        TransDriver.getInstance().handleApiUnauthorized(rejectError);
                    }
                    return response;
                })
                .addInterceptor(logging)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        restApiService = retrofit.create(RestService.class);
        return restApiService;
    }

    /**
     * An IOException while reading the error body yields an empty SpringBoorRestError instead of
     * an exception.
     */
    public static SpringBoorRestError parseError(retrofit2.Response<?> response) {
        Converter<ResponseBody, SpringBoorRestError> converter = retrofit
                .responseBodyConverter(SpringBoorRestError.class, new Annotation[0]);

        SpringBoorRestError error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new SpringBoorRestError();
        }
        return error;
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }



}
