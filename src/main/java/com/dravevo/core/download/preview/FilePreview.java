/*
 * Turns one remote file into a preview address from a document conversion server, returned by
 * start() as a Flowable. With the online-preview config type, the converter is only sent the
 * file's URL in a form post. Otherwise the file is first fetched with its cookie, user agent,
 * optional NTLM credentials and optional proxy, held in memory, and uploaded to the converter as
 * multipart. Both branches end in the same step, which reads the converter's JSON reply and emits
 * the first data entry or fails. The client builders and settings are fields, so one instance
 * reuses them across start() calls.
 */
package com.dravevo.core.download.preview;

import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.ConvertApi;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.NtlmAuthenticator;
import com.dravevo.core.net.convert.JsonConverterFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 文件预览，通过文档转换服务获取预览地址
 */
public class FilePreview {

    //下载文件的
    private final OkHttpClient.Builder downloadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);
    /**
     * Both builders are fields, so an upload proxy set in start() stays on the upload builder for
     * later start() calls on this instance; download settings go on a copy made per subscription.
     */
    private final OkHttpClient.Builder uploadClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);

    //下载代理ip，端口
    private String downloadProxyIP = "";
    /**
     * The download proxy is applied only when the IP is non-empty and this port is above zero, so
     * 0 leaves it off.
     */
    private int downloadProxyPort = 0;
    private XDownloadModel xDownloadModel;
    private FilePreviewConfig filePreviewConfig;
    /**
     * When non-empty, this is sent as convertType unchanged, overriding the file-name lookup in
     * getconvertType.
     */
    private String contentType;
    /**
     * Null means no authenticator is set on the download client.
     */
    private HttpAuthModel httpAuthModel;

    public FilePreview(XDownloadModel xDownloadModel, FilePreviewConfig filePreviewConfig, String downloadProxyIP, int downloadProxyPort, HttpAuthModel httpAuthModel) {
        this.xDownloadModel = xDownloadModel;
        this.filePreviewConfig = filePreviewConfig;
        this.downloadProxyIP = downloadProxyIP;
        this.downloadProxyPort = downloadProxyPort;
        this.httpAuthModel = httpAuthModel;
    }

    /**
     * Same as the five-argument form, plus an explicit conversion code that takes the place of
     * suffix matching.
     */
    public FilePreview(XDownloadModel xDownloadModel, FilePreviewConfig filePreviewConfig, String downloadProxyIP, int downloadProxyPort, HttpAuthModel httpAuthModel, String contentType) {
        this(xDownloadModel, filePreviewConfig, downloadProxyIP, downloadProxyPort, httpAuthModel);
        this.contentType = contentType;
    }

    /**
     * Picks the converter's convertType code: the explicit contentType if one was given, else a
     * code chosen by file-name suffix, else "0". Checks run top to bottom and are case-sensitive,
     * so "report.pdf" gives "14", "a.zip" gives "19", but "report.PDF" falls through to "0".
     */
    private String getconvertType(String fileName) {

        if (!TextUtils.isEmpty(contentType)) {
            return contentType;
        }

        String convertType = "0";
        if (fileName.endsWith(".pdf")) {
            convertType = "14";
        } else if (fileName.endsWith(".tif")) {
            convertType = "17";
        } else if (fileName.endsWith(".rar") || fileName.endsWith(".zip")) {
            convertType = "19";
        } else if (fileName.endsWith(".ofd")) {
            convertType = "21";
        } else if (fileName.endsWith(".gif") || fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("jpeg") || fileName.endsWith("bmp")) {
            convertType = "23";
        }
        return convertType;
    }

    /**
     * Nothing goes over the network until the returned Flowable is subscribed. It emits the
     * preview URL taken from each converter reply, or fails with an XCloudException or with a
     * network or JSON error.
     */
    public Flowable<String> start() {

        String docConvertServer = filePreviewConfig.getDocConvertServer();
        if (docConvertServer.endsWith("/")) {
            docConvertServer = docConvertServer.substring(0, docConvertServer.length() - 1);
        }

        Flowable<JSONObject> downloadFlowable;

        // Online preview: the converter fetches the file itself, so only its URL and metadata are
        // posted.
        if (filePreviewConfig.getType() == FilePreviewConfig.TYPE_ONLINE_PREVIEW) {
            //是直接通过url转换
            String finalDocConvertServer = docConvertServer;
            downloadFlowable = Flowable.just(xDownloadModel)
                    .flatMap(new Function<XDownloadModel, Flowable<JSONObject>>() {
                        @Override
                        public Flowable<JSONObject> apply(XDownloadModel xDownloadModel) throws Exception {
                            String fileName = xDownloadModel.getFileName();
                            FormBody.Builder bodyBuilder = new FormBody.Builder();

                            String cookie = xDownloadModel.getCookie();
                            if (!TextUtils.isEmpty(cookie)) {
                                bodyBuilder.add("cookie", cookie);
                            }

                            // FTP sources are posted under a different form key than every other
                            // scheme, which uses downloadUrl.
                            String key = xDownloadModel.getUrl().startsWith("ftp://") ? "ftpDownloadUrl" : "downloadUrl";

                            bodyBuilder.add(key, xDownloadModel.getUrl())
                                    .add("convertType", getconvertType(fileName))
                                    .add("isShowTitle", "0");

                            FormBody post = bodyBuilder.build();

                            // The upload proxy comes from the preview config, not from the
                            // download proxy fields, and is used only when both an IP and a
                            // positive port are set.
                            String proxyIP = filePreviewConfig.getProxyIP();
                            int proxyPort = filePreviewConfig.getProxyPort();
                            if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                                //设置代理IP端口
                                SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                                Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                                uploadClientBuilder.proxy(proxy);
                            }
                            OkHttpClient client = uploadClientBuilder.build();

                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .baseUrl(finalDocConvertServer + "/")
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            ConvertApi convertApi = retrofit.create(ConvertApi.class);
                            // The form post goes to the converter's URL-conversion call, and its
                            // JSON replies feed the result step at the end of start().
                            return convertApi.convertUrl(post);
                        }
                    });
        } else {
            String finalDocConvertServer = docConvertServer;
            // Upload path: the emitter produces the download request as an inner Flowable. The
            // download client is therefore built only on subscription, and each subscription gets
            // a new one.
            downloadFlowable = Flowable.create(new FlowableOnSubscribe<Flowable<Response<ResponseBody>>>() {
                @Override
                public void subscribe(FlowableEmitter<Flowable<Response<ResponseBody>>> e) throws Exception {

                    String cookie = xDownloadModel.getCookie();
                    final String userAgent = xDownloadModel.getUserAgent();
                    // build().newBuilder() copies the shared field's settings into a new builder.
                    // This keeps the interceptor, authenticator and proxy below off the field, so
                    // repeated start() calls don't stack them.
                    OkHttpClient.Builder callClientBuilder = downloadClientBuilder.build().newBuilder();
                    // The interceptor is installed only when there is a header to add.
                    if (!TextUtils.isEmpty(cookie) || !TextUtils.isEmpty(userAgent)) {
                        callClientBuilder.addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                //下载请求添加Cookie和User-Agent
                                Request oldReq = chain.request(); //获取请求
                                okhttp3.Request.Builder builder = oldReq.newBuilder(); //重新构建请求
                                if (!TextUtils.isEmpty(cookie)) {
                                    // addHeader appends, so a Cookie header already on the request
                                    // is kept alongside this one.
                                    builder.addHeader("Cookie", cookie);
                                }


                                if (!TextUtils.isEmpty(userAgent)) {
                                    builder.addHeader("User-Agent", userAgent);
                                }
                                Request newReq = builder.build(); //新的请求

                                okhttp3.Response response = chain.proceed(newReq);
                                return response;
                            }
                        });
                    }

                    if (httpAuthModel != null) {
                        // The NTLM credentials are attached as an authenticator, which OkHttp
                        // consults when the server answers with an authentication challenge.
                        callClientBuilder.authenticator(new NtlmAuthenticator(httpAuthModel.getUserName(), httpAuthModel.getPassword()));
                    }

                    if (!TextUtils.isEmpty(downloadProxyIP) && downloadProxyPort > 0) {
                        //设置代理IP端口
                        SocketAddress sa = new InetSocketAddress(downloadProxyIP, downloadProxyPort);
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                        callClientBuilder.proxy(proxy);
                    }
                    OkHttpClient callClient = callClientBuilder.build();

                    EnterClient.getInstances().initSSLClient(callClient);

                    String url = xDownloadModel.getUrl();
                    Flowable<Response<ResponseBody>> singleSource = null;
                    Retrofit retrofit = new Retrofit.Builder()
                            .client(callClient)
                            .baseUrl("http://127.0.0.1:8080")
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    DownloadApi downloadApi = retrofit.create(DownloadApi.class);

                    // The method is compared upper-cased, so "get" and "Get" both take the GET
                    // branch.
                    String upperCase = xDownloadModel.getMethod().toUpperCase();
                    switch (upperCase) {
                        case "GET":
                            singleSource = downloadApi.downloadByGet(url);
                            break;
                        case "POST":
                            // POST form data is a JSON array of key/value objects:
                            // [{"key":"id","value":"7"}] becomes one multipart field, id=7.
                            // Entries that aren't objects are skipped, and a missing key or value
                            // becomes an empty string. Malformed JSON throws inside subscribe,
                            // which fails the stream.
                            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            String formData = xDownloadModel.getFormData();
                            JSONArray jsonArray = new JSONArray(formData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    builder.addFormDataPart(jsonObject.optString("key"), jsonObject.optString("value"));
                                }
                            }
                            MultipartBody build = builder.build();
                            singleSource = downloadApi.downloadByPost(url, build);
                            break;
                    }
                    // Emits the request Flowable itself; the download actually starts when the
                    // next flatMap subscribes to it.
                    e.onNext(singleSource);
                    e.onComplete();

                }
            }, BackpressureStrategy.BUFFER).flatMap(new Function<Flowable<Response<ResponseBody>>, Publisher<Response<ResponseBody>>>() {
                @Override
                public Publisher<Response<ResponseBody>> apply(Flowable<Response<ResponseBody>> responseFlowable) throws Exception {
                    // Flattens the inner request so that its responses flow on to the status
                    // check.
                    return responseFlowable;
                }
            }).flatMap(new Function<Response<ResponseBody>, Publisher<JSONObject>>() {
                @Override
                public Publisher<JSONObject> apply(Response<ResponseBody> responseBodyResponse) throws Exception {

                    // Only exactly 200 counts as success. Any other status, for example 404,
                    // becomes an XCloudException whose message ends in that code.
                    int code = responseBodyResponse.code();
                    if (code == 200) {
                        final String fileName = xDownloadModel.getFileName();
                        // The whole body is read into memory before upload, so a file costs its
                        // full size in heap.
                        byte[] bytes = responseBodyResponse.body().bytes();
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
                        // The file name is URI-encoded for both the title and the part's filename,
                        // so "my report.doc" is sent as "my%20report.doc".
                        MultipartBody body = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("convertType", getconvertType(fileName))
                                .addFormDataPart("htmlTitle", Uri.encode(fileName))
                                .addFormDataPart("isShowTitle", "0")
                                .addFormDataPart("file", Uri.encode(fileName), requestBody)
                                .build();

                        // Same proxy rule as the online branch.
                        String proxyIP = filePreviewConfig.getProxyIP();
                        int proxyPort = filePreviewConfig.getProxyPort();
                        if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                            //设置代理IP端口
                            SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                            uploadClientBuilder.proxy(proxy);
                        }
                        OkHttpClient client = uploadClientBuilder.build();
                        EnterClient.getInstances().initSSLClient(client);
                        Retrofit retrofit = new Retrofit.Builder()
                                .client(client)
                                .baseUrl(finalDocConvertServer + "/")
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(JsonConverterFactory.create())
                                .build();
                        ConvertApi convertApi = retrofit.create(ConvertApi.class);
                        return convertApi.convertFile(body);

                    } else {
                        return Flowable.error(new XCloudException("文件下载失败，错误状态码:" + code));
                    }
                }
            });
        }

        // Common last step for both branches. Success needs result == 0 and a non-empty first
        // entry in data. Because result defaults to 100 when it is missing, a reply without it
        // counts as a failure.
        return downloadFlowable.flatMap(new Function<JSONObject, Publisher<String>>() {
            @Override
            public Publisher<String> apply(JSONObject jsonObject) throws Exception {
                String httpPath = "";
                int parseInt = jsonObject.optInt("result", 100);
                if (parseInt == 0) {
                    // getJSONArray throws when data is absent or not an array, and that JSON error
                    // fails the stream instead of the converter's message.
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array != null) {
                        httpPath = array.optString(0);
                    }
                }

                if (!TextUtils.isEmpty(httpPath)) {
                    return Flowable.just(httpPath);
                } else {
                    // The converter's own message is preferred; the fixed fallback text is used
                    // only when the reply has no message.
                    return Flowable.error(new XCloudException(jsonObject.optString("message", "文件转换失败...")));
                }
            }
        });
    }
}
