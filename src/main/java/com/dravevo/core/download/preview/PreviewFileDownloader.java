/*
 * Downloads a preview document described by a JSON task string, unpacks it from a container format
 * into the app's files directory, and emits the final file path. The work runs as a two-step
 * Flowable. The first step parses the task, builds a per-download OkHttp client with an optional
 * cookie header, authenticator and HTTP proxy, and posts the parameter text. The second step
 * checks the status, writes the body to a temp file, reads three numbers from its first 64
 * characters and copies the embedded content out. The fileName field is set in the first step and
 * read in the second, so the two steps share instance state.
 */
package com.dravevo.core.download.preview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.NtlmAuthenticator;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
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

class PreviewFileDownloader {
    /**
     * Shared base settings with 1200-second connect, read and write timeouts. It is only read
     * through build().newBuilder() inside download, so per-request settings never land on this
     * static builder.
     */
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS);
    protected Context context;
    /**
     * JSON text holding downloadUrl, docName, docType, downloadHttpParams and downloadHttpHeaders;
     * it is parsed again on each download.
     */
    private String taskInfo = "";
    /**
     * The proxy is applied only when this is non-empty and proxyPort is above zero.
     */
    private String proxyHost = "";
    private int proxyPort = 0;
    /**
     * Written by the first stage from docName plus docType, then used by the second stage for both
     * the path check and the output file.
     */
    private String fileName = "";
    /**
     * When non-null, its user name and password feed an authenticator on the per-download client.
     */
    private HttpAuthModel authModel;

    PreviewFileDownloader(Context context, String taskInfo, String proxyHost, int proxyPort, HttpAuthModel authModel) {
        this.context = context;
        this.authModel = authModel;
        this.taskInfo = taskInfo;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Nothing happens until the returned Flowable is subscribed. It then emits one path string, or
     * errors with an XCloudException, an IOException, or a JSONException when taskInfo is not
     * valid JSON.
     */
    public Flowable<String> download() {
        return Flowable.just(true)
                .flatMap(new Function<Boolean, Publisher<Response<ResponseBody>>>() {
                    @Override
                    public Publisher<Response<ResponseBody>> apply(Boolean aBoolean) throws Exception {
                        JSONObject json = new JSONObject(taskInfo);
                        final String downloadUrl = json.optString("downloadUrl");
                        // The two parts are joined with no separator, so docName "report" and
                        // docType ".pdf" give "report.pdf". Both default to empty, and an empty
                        // result fails the later directory check.
                        fileName = json.optString("docName", "") +  json.optString("docType", "");
                        JSONArray jsonArray = json.optJSONArray("downloadHttpParams");
                        String getParams = "";
                        // Builds one "key=value\r\n" line per entry. Entries that are not objects
                        // or that have an empty key are dropped, and a missing value becomes an
                        // empty string.
                        if (jsonArray != null) {
                            final int size = jsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject paramterJson = jsonArray.optJSONObject(i);
                                if (paramterJson == null) continue;
                                String key = paramterJson.optString("key");
                                String value = paramterJson.optString("value", "");
                                if (!TextUtils.isEmpty(key)) {
                                    // Each literal "!@#$" in a key becomes a space, so key
                                    // "doc!@#$id" with value "7" yields the line "doc id=7".
                                    key = key.replaceAll("\\!\\@\\#\\$", " ");
                                    getParams += key + "=" + value + "\r\n";
                                }
                            }
                        }
                        // Percent escapes are decoded over the whole joined text, keys and values
                        // alike, before it is sent as a text/plain body.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), Uri.decode(getParams));
                        JSONObject cookieJson = json.optJSONObject("downloadHttpHeaders");

                        String cookie = "";
                        if (cookieJson != null) {
                            // Only the cookie entry of downloadHttpHeaders is used; other entries
                            // in that object are ignored.
                            cookie = cookieJson.optString("cookie", "");
                        }

                        // 每次下载使用独立的配置副本，避免拦截器、认证和代理在多次下载间累积
                        OkHttpClient.Builder requestClientBuilder = clientBuilder.build().newBuilder();

                        // The interceptor copies each outgoing request and adds a Cookie header
                        // with the given value before passing it on.
                        if (!TextUtils.isEmpty(cookie)) {
                            final String finalCookie = cookie;
                            requestClientBuilder.addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
                                    requestBuilder.addHeader("Cookie", finalCookie);
                                    return chain.proceed(requestBuilder.build());
                                }
                            });
                        }

                        if (authModel != null) {
                            requestClientBuilder.authenticator(new NtlmAuthenticator(authModel.getUserName(), authModel.getPassword()));
                        }

                        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
                            InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
                            Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                            requestClientBuilder.proxy(proxy);
                        }

                        // A fresh client and Retrofit instance are built per call, so settings
                        // from one download do not reach the next.
                        OkHttpClient okHttpClient = requestClientBuilder.build();
                        Retrofit retrofit = new Retrofit.Builder()
                                .client(okHttpClient)
                                .baseUrl("http://127.0.0.1:8080")
                                .addConverterFactory(JsonConverterFactory.create())
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .build();
                        DownloadApi downloadApi = retrofit.create(DownloadApi.class);
                        // downloadUrl and the parameter body go to DownloadApi.downloadFile, whose
                        // Flowable feeds the second stage.
                        return downloadApi.downloadFile(downloadUrl, requestBody);
                    }
                })
                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        int httpCode = responseBodyResponse.code();
                        // Only status 200 is accepted. Any other code, including other 2xx codes,
                        // ends in an error carrying that code.
                        if (httpCode == 200) {
                            // Output goes to the kingGridPath folder under the app's internal
                            // files directory, which is created when absent.
                            File destination = new File(context.getFilesDir() + File.separator + "kingGridPath");
                            if (!(destination.exists() && destination.isDirectory())) {
                                destination.mkdirs();
                            }
                            String destinationDir = destination.getPath();
                            // The target must resolve strictly below the folder, so a name such as
                            // "../x" or an empty name is rejected before anything is written.
                            if (!isInsideDirectory(destination, new File(destinationDir + File.separator + fileName))) {
                                return Flowable.error(new XCloudException("文件名无效:" + fileName));
                            }
                            // A millisecond timestamp names the raw download, keeping it apart
                            // from the final file name.
                            String tempFileName = "temp_" + System.currentTimeMillis();
                            FileUtils.writeToFile(destinationDir, tempFileName, responseBodyResponse.body().byteStream());
                            // 文件头（前64个字符）中记录了三个数值，据此截取出实际文件内容
                            String prefix128 = FileUtils.readFile(destinationDir + File.separator + tempFileName).substring(0, 64);
                            // Finds the first three digit groups that are each surrounded by
                            // whitespace. For a prefix like " 10 20 300 " the groups are 10, 20
                            // and 300.
                            Pattern p = Pattern.compile("\\s+(\\d*)\\s+(\\d*)\\s+(\\d*)\\s+");
                            Matcher m = p.matcher(prefix128);
                            if (m.find()) {
                                int filenameBegin = Integer.parseInt(m.group(1));
                                int filenameLen = Integer.parseInt(m.group(2));
                                int fileLen = Integer.parseInt(m.group(3));
                                FileInputStream fileInContainer = new FileInputStream(destinationDir + File.separator + tempFileName);
                                try {
                                    // Skips the 64-character header plus the file-name area. With
                                    // 10, 20 and 300 this skips 94 bytes and then reads the next
                                    // 300 as content. Widening to long before adding keeps the sum
                                    // from overflowing int.
                                    long toSkip = (long) filenameBegin + filenameLen + 64;
                                    while (toSkip > 0) {
                                        long skipped = fileInContainer.skip(toSkip);
                                        // skip may return zero before the end of the file. Reading
                                        // one byte tells a stall apart from end of file, and a
                                        // byte that is read counts as one skipped.
                                        if (skipped <= 0) {
                                            if (fileInContainer.read() == -1) {
                                                throw new IOException("文件内容不完整");
                                            }
                                            skipped = 1;
                                        }
                                        toSkip -= skipped;
                                    }
                                    // All fileLen bytes are held in memory at once. The loop keeps
                                    // reading because a single read may return fewer bytes than
                                    // asked.
                                    byte[] mybuffer = new byte[fileLen];
                                    int offset = 0;
                                    while (offset < fileLen) {
                                        int n = fileInContainer.read(mybuffer, offset, fileLen - offset);
                                        if (n == -1) {
                                            throw new IOException("文件内容不完整");
                                        }
                                        offset += n;
                                    }
                                    // Writes to the checked path, replacing any existing file of
                                    // that name.
                                    OutputStream outputStream = new FileOutputStream(destinationDir + File.separator + fileName);
                                    try {
                                        outputStream.write(mybuffer);
                                    } finally {
                                        outputStream.close();
                                    }
                                } finally {
                                    fileInContainer.close();
                                }
                                // Removes the raw download once the content has been copied out.
                                new File(destinationDir + File.separator + tempFileName).delete();
                            } else {
                                // No three-number header was found in the prefix. The message
                                // carries the HTTP code, which is always 200 on this path.
                                return Flowable.error(new XCloudException("提取文件失败:" + httpCode));
                            }
                            return Flowable.just(destinationDir + File.separator + fileName);
                        } else {
                            return Flowable.error(new XCloudException("下载失败,错误状态码:" + httpCode));
                        }
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. A separator is
     * required after the folder path, so a sibling such as kingGridPathX does not pass and the
     * folder itself does not count as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

}
