/*
 * Retrofit call that posts log parts as one multipart request, to a path resolved against the
 * client's base URL.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Log upload to the web runtime's manager server.
 */
public interface ManagerService {

    /**
     * Each map key becomes the name of one part.
     */
    @Multipart
    @POST("v2/uploadLog")
    Flowable<JSONObject> uploadLog(@PartMap Map<String, RequestBody> parts);
}
