/*
 * Owns the OkHttp clients used for network calls. The hub client has fixed 10-second timeouts. The
 * manager client adds a cookie jar, a Connection header interceptor and an optional authenticated
 * HTTP proxy. After building, initSSLClient uses reflection to write the platform default trust
 * store and hostname verifier into each client. Cookies received from one configured URL are kept
 * in a list held by the instance and sent with every manager request.
 */
package com.dravevo.core.net;

import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide singleton held by InstanceHolder and created on the first getInstances call. The
 * hub client is ready at construction. The manager client exists only after initManagerClient has
 * run.
 */
public final class EnterClient {
    private OkHttpClient mHubClient;
    private OkHttpClient mManagerClient;

    /**
     * Shared by the cookie jar and getManagerCookies. It is replaced as a whole, not merged, when
     * the cookie URL answers with cookies.
     */
    private List<Cookie> mCookieList;

    /**
     * Seconds, applied to connect, write and read on both clients.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    private EnterClient() {
        mCookieList = new ArrayList<>();
        mHubClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Must run after build because it overwrites fields of the finished client.
        initSSLClient(mHubClient);
    }

    /**
     * The url argument is copied into the jar's url_ field. Only a response whose full URL string
     * equals it exactly updates the cookies, so a different query string or a trailing slash will
     * not match.
     */
    private OkHttpClient.Builder configManagerClientBuilder(String url){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // A null or empty cookie URL turns saving off entirely. A matching response with
                // no cookies leaves the earlier cookies in place.
                if (!TextUtils.isEmpty(url_) && url.toString().equals(url_)) {
                    if (cookies != null && cookies.size() > 0) {
                        mCookieList = cookies;
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Returns the same list for every host, including hosts other than the cookie URL.
                return mCookieList;
            }

            private String url_ = url;
        });

        // This interceptor is added before the proxy-auth interceptor in initManagerClient, so it
        // runs first.
        builder.addInterceptor(modifiyHeaderInterceptor());
        return builder;
    }

    public static EnterClient getInstances() {
        return InstanceHolder.instance;
    }

    /**
     * Adds "Connection: close" to each request. addHeader appends, so a Connection header already
     * on the request is kept as well.
     */
    private Interceptor modifiyHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request newRequest = request.newBuilder()
                        .addHeader("Connection", "close")
                        .build();
                return chain.proceed(newRequest);
            }
        };
    }

    public OkHttpClient getHubClient() {
        return mHubClient;
    }

    /**
     * Null until initManagerClient has run.
     */
    public OkHttpClient getManagerClient() {
        return mManagerClient;
    }

    public List<Cookie> getManagerCookies() {
        return mCookieList;
    }

    /**
     * Lazy holder: the JVM initializes this class, and so builds the instance, only on first
     * access, and class initialization is thread-safe.
     */
    private static final class InstanceHolder {
        private static final EnterClient instance = new EnterClient();
    }

    /**
     * Builds the client on the calling thread, so that a request made right after it (authRequest)
     * has it. A proxy is used only when the host is non-empty and the port is nonzero;
     * otherwise the connection is direct.
     */
    public void initManagerClient(final String cookieUrl, final String proxyHost, final int proxyPort,
                            final String proxyUser, final String proxyPassword) {
        // The emitted object is discarded, because subscribe() is given no consumer.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) throws Exception {
                // Example: an empty host or port 0 takes the else branch and connects directly; a
                // set host with port 8080 goes through the proxy.
                if (!TextUtils.isEmpty(proxyHost) && proxyPort != 0) {
                    OkHttpClient.Builder builder = configManagerClientBuilder(cookieUrl);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    mManagerClient = builder.proxy(proxy)
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request.Builder builder = chain.request().newBuilder();
                                    // The header is added when either the user or the password is
                                    // non-empty, so one of them may still be empty.
                                    if (!TextUtils.isEmpty(proxyUser) ||
                                            !TextUtils.isEmpty(proxyPassword)) {
                                        builder.addHeader("Proxy-Authorization", Credentials.basic(proxyUser, proxyPassword));
                                    }
                                    return chain.proceed(builder.build());
                                }
                            })
                            .build();
                } else {
                    mManagerClient = configManagerClientBuilder(cookieUrl).build();
                }
                // Gives the manager client the same TLS setup as the hub client.
                initSSLClient(mManagerClient);
                e.onNext(new Object());
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribe();
    }

    /**
     * Builds an SSLContext from the default TrustManagerFactory. Initializing that factory with a
     * null KeyStore selects the platform's default CA store. If the first block fails, sslContext
     * stays null, the second block then throws on it, and that exception is also caught, so the
     * client keeps its built settings.
     */
    public void initSSLClient(OkHttpClient mClient) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        try {
            // The field names must exist in the OkHttp class in use. Otherwise getDeclaredField
            // throws and the client keeps its own verifier and socket factory. If only the second
            // lookup fails, the verifier has already been replaced.
            Class<?> clientClass = Class.forName("okhttp3.OkHttpClient");
            Field hostnameField = clientClass.getDeclaredField("hostnameVerifier");
            hostnameField.setAccessible(true);
            hostnameField.set(mClient, verifier);

            Field sslField = clientClass.getDeclaredField("sslSocketFactory");
            sslField.setAccessible(true);
            sslField.set(mClient, sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
