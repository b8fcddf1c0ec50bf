package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The document conversion server. Replies {"result":0, "data":["preview URL"]} on success, else a
 * non-zero result and a "message".
 */
public interface ConvertApi {

    /**
     * Form fields downloadUrl (or ftpDownloadUrl), cookie, convertType, isShowTitle: the server fetches the file.
     */
    @POST("onlinefile")
    Flowable<JSONObject> convertUrl(@Body FormBody body);

    /**
     * Multipart fields file, convertType, isShowTitle and htmlTitle or isDelSrc: the file is uploaded.
     */
    @POST("upload")
    Flowable<JSONObject> convertFile(@Body MultipartBody body);
}
