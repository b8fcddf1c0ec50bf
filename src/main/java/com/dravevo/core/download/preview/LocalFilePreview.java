/*
 * Downloads a file to local storage through the inherited downloader, uploads it to the document
 * conversion server and emits the preview URL the server returns. convertFile() chains three
 * steps: download(), a multipart upload of the saved file, and parsing of the JSON reply. The
 * local path from download() is the only data passed between the first two steps. A temp directory
 * under the app's files directory is deleted whenever a URL is emitted or the chain fails. The
 * HTTP client builder is a field, so a proxy set on it stays for later calls on the same instance.
 */
package com.dravevo.core.download.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.net.ConvertApi;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class LocalFilePreview extends PreviewFileDownloader {

    /**
     * Shared by every upload from this instance, with 1200-second timeouts on connect, read and
     * write.
     */
    private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);

    /**
     * The converter address, kept without a trailing slash; when empty, convertFile() fails at
     * once.
     */
    private String docConvertServer = "";
    private FilePreviewConfig previewConfig;

    public LocalFilePreview(Context context, FilePreviewConfig previewConfig, String downloadUrl, String downloadProxyIP, int downloadProxyPort, HttpAuthModel httpAuthModel) {
        super(context, downloadUrl, downloadProxyIP, downloadProxyPort, httpAuthModel);
        this.previewConfig = previewConfig;
        docConvertServer = this.previewConfig.getDocConvertServer();
        if (docConvertServer.endsWith("/")) {
            docConvertServer = docConvertServer.substring(0, docConvertServer.length() - 1);
        }
    }

    /**
     * Returns an error before any download when the server address is empty; otherwise nothing
     * runs until subscription.
     */
    public Flowable<String> convertFile() {

        if (TextUtils.isEmpty(docConvertServer)) {
            return Flowable.error(new XCloudException("文档服务器的url不正确"));
        }

        return download()
                .flatMap(new Function<String, Publisher<JSONObject>>() {

                    @Override
                    public Publisher<JSONObject> apply(String localPath) throws Exception {

                        // The path comes from download(). A missing file ends the stream with an
                        // error, which still triggers the temp cleanup.
                        File file = new File(localPath);
                        if (file.exists()) {
                            YspLogUtils.d("文件存在——>" + localPath);
                            // The body is created from the File, so the content is read from disk
                            // when the request is written rather than loaded up front.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                            // Only the saved path's suffix is checked here, case-sensitively:
                            // "x.pdf" gives "14" and every other name gives "0".
                            String convertType = "0";
                            if (localPath.endsWith(".pdf")) {
                                convertType = "14";
                            }
                            MultipartBody body = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("convertType", convertType)
                                    .addFormDataPart("isDelSrc", "1")
                                    .addFormDataPart("isShowTitle", "0")
                                    .addFormDataPart("file", Uri.encode(file.getName()), requestBody)
                                    .build();

                            // The proxy comes from the preview config, not the download proxy, and
                            // is used only when both an IP and a positive port are set.
                            String proxyIP = previewConfig.getProxyIP();
                            int proxyPort = previewConfig.getProxyPort();
                            if (!TextUtils.isEmpty(proxyIP) && proxyPort > 0) {
                                //设置代理IP端口
                                SocketAddress sa = new InetSocketAddress(proxyIP, proxyPort);
                                Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                                clientBuilder.proxy(proxy);
                            }
                            OkHttpClient client = clientBuilder.build();
                            EnterClient.getInstances().initSSLClient(client);
                            Retrofit retrofit = new Retrofit.Builder()
                                    .client(client)
                                    .baseUrl(docConvertServer + "/")
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .addConverterFactory(JsonConverterFactory.create())
                                    .build();
                            ConvertApi convertApi = retrofit.create(ConvertApi.class);
                            return convertApi.convertFile(body);
                        } else {
                            return Flowable.error(new XCloudException("文件不存在..."));
                        }
                    }
                })
                .flatMap(new Function<JSONObject, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(JSONObject jsonObject) throws Exception {

                        YspLogUtils.d("转换服务器返回：" + jsonObject);

                        String httpPath = "";
                        // result defaults to 100 when missing, so only an explicit 0 together with
                        // a non-empty first data entry is success.
                        int parseInt = jsonObject.optInt("result", 100);
                        if (parseInt == 0) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array != null) {
                                httpPath = array.optString(0);
                            }
                        }

                        if (!TextUtils.isEmpty(httpPath)) {
                            return Flowable.just(httpPath);
                        } else {
                            // The server's message is not passed on here, so every conversion
                            // failure carries the same text.
                            return Flowable.error(new XCloudException("文件转换失败..."));
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        cleanTempFiles();
                    }
                }).doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        cleanTempFiles();
                    }
                });
    }

    /**
     * Deletes the kingGridPath folder under the app's internal files directory; context comes from
     * the parent class.
     */
    private void cleanTempFiles() {
        //删除kingGridPath临时目录
        FileUtils.deletePathReal(context.getFilesDir().getPath() + File.separator + "kingGridPath");
    }
}
