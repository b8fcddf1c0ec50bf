/*
 * Downloads a file a page asked for on a background thread and reports the outcome in short
 * toasts: the start, completion with the saved path, or failure with the error message.
 * startDownload posts the first toast and starts a thread that calls download. download builds an
 * OkHttp client with an optional HTTP proxy and NTLM credentials, replays the page's cookie, user
 * agent and any POST form, and writes the body into the app's download directory.
 */
package com.dravevo.core.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.NtlmAuthenticator;
import com.dravevo.core.utils.FileUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a page's file in the background into the app's download directory and tells the user
 * the result.
 */
public final class YspDownload {

    private YspDownload() {
    }

    public static void startDownload(Context context, final XDownloadModel model, final String proxyHost, final int proxyPort,
                                     final HttpAuthModel authModel) {
        // The application context is used because the thread and the posted toasts may outlive the
        // caller.
        final Context appContext = context.getApplicationContext();
        toast(appContext, "开始下载：" + model.getFileName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download(appContext, model, proxyHost, proxyPort, authModel);
                    toast(appContext, "下载完成：" + file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(appContext, "下载失败：" + e.getMessage());
                }
            }
        }).start();
    }

    private static File download(Context context, XDownloadModel model, String proxyHost, int proxyPort, HttpAuthModel authModel) throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS);
        // The proxy is used only when a host and a positive port are both given; otherwise the
        // client connects directly.
        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        if (authModel != null) {
            builder.authenticator(new NtlmAuthenticator(authModel.getUserName(), authModel.getPassword()));
        }
        OkHttpClient client = builder.build();
        EnterClient.getInstances().initSSLClient(client);

        Request.Builder request = new Request.Builder().url(model.getUrl());
        if (!TextUtils.isEmpty(model.getCookie())) request.addHeader("Cookie", model.getCookie());
        if (!TextUtils.isEmpty(model.getUserAgent())) request.addHeader("User-Agent", model.getUserAgent());
        // POST is matched ignoring case; any other method, including null, goes out as GET, the
        // builder's default.
        if ("POST".equalsIgnoreCase(model.getMethod())) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Empty form data counts as no fields, and entries that are not objects are skipped;
            // for example, [{"key":"id","value":"7"}] yields one part, id=7.
            JSONArray fields = new JSONArray(TextUtils.isEmpty(model.getFormData()) ? "[]" : model.getFormData());
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.optJSONObject(i);
                if (field != null) form.addFormDataPart(field.optString("key"), field.optString("value"));
            }
            // A POST with no fields still needs a body, so an empty one is sent.
            request.post(fields.length() > 0 ? form.build() : RequestBody.create(null, new byte[0]));
        }

        Response response = client.newCall(request.build()).execute();
        try {
            // A non-2xx status becomes an exception such as "HTTP 404", which startDownload shows
            // in the failure toast.
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }
            // Falls back to files/download in internal storage when external storage is
            // unavailable.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = new File(context.getFilesDir(), "download");
            dir.mkdirs();
            // Keeps only the last path segment, so a name such as a/b/report.pdf is saved as
            // report.pdf; an empty name becomes download.
            String name = new File(TextUtils.isEmpty(model.getFileName()) ? "download" : model.getFileName()).getName();
            FileUtils.writeToFile(dir.getPath(), name, response.body().byteStream());
            return new File(dir, name);
        } finally {
            // Closing in finally releases the connection both on success and on every error.
            response.close();
        }
    }

    private static void toast(final Context context, final String text) {
        // Posting to the main looper lets the toast be shown from the download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
