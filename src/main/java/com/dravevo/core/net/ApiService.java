/*
 * Declares the manager server's endpoints for Retrofit, each returning an RxJava Flowable that
 * emits one reply when subscribed. The JSON endpoints need a converter on the Retrofit instance
 * that produces org.json JSONObject. The two download calls return the raw response, so callers
 * can read the status, the headers and a streamed body.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The web runtime's manager server. Replies are JSON objects {"status":1|0, "message", "data"}.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("v2/queryCompany")
    Flowable<JSONObject> queryCompany(@Field("companyName") String companyName);

    /**
     * The licence login; sdk_sum is the runtime's checksum of {sdk, deviceId, timestamp}.
     */
    @FormUrlEncoded
    @POST("v2/newLogin")
    Flowable<JSONObject> newLogin(@Field("sdk") String companyId, @Field("timestamp") long timestamp,
                                  @Field("deviceInfo") String deviceInfo, @Field("sdk_sum") String sdkSum);

    @FormUrlEncoded
    @POST("v2/heartBeat")
    Flowable<JSONObject> heartBeat(@Field("sdk") String sdk, @Field("timestamp") long timestamp, @Field("token") String token,
                                   @Field("deviceId") String deviceId, @Field("sdk_sum") String sdkSum);

    @GET("v2/manifest")
    Flowable<JSONObject> getManifest(@Query("companyId") String companyId, @Query("deviceId") String deviceId);

    @GET("v2/incrementalVersions")
    Flowable<JSONObject> getIncrementalVersions(@Query("accessToken") String accessToken, @Query("appId") String appId,
                                                @Query("deviceInfo") String deviceInfo);

    @GET("v2/scopeList")
    Flowable<JSONObject> getScopeList(@Query("accessToken") String accessToken, @Query("appId") String appId);

    @GET
    Flowable<JSONObject> fetchJson(@Url String url);

    @Streaming
    @POST("api/runtime/download")
    Flowable<Response<ResponseBody>> downloadRuntime(@Body RequestBody body);

    @Streaming
    @GET
    Flowable<Response<ResponseBody>> downloadByUrl(@Url String url);
}
