/*
 * Retrofit declarations that stream a file from an absolute URL by GET, multipart POST or a raw
 * POST body. They return the whole Response, so callers can read the status and headers as well as
 * the body.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * File downloads from absolute URLs.
 */
public interface DownloadApi {

    @Streaming
    @GET
    Flowable<Response<ResponseBody>> downloadByGet(@Url String url);

    @Streaming
    @POST
    Flowable<Response<ResponseBody>> downloadByPost(@Url String url, @Body MultipartBody body);

    /**
     * POSTs the request parameters as the body.
     */
    @Streaming
    @POST
    Flowable<Response<ResponseBody>> downloadFile(@Url String url, @Body RequestBody body);
}
