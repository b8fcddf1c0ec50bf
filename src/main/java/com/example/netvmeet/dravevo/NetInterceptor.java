/*
 * OkHttp interceptor whose intercept method returns null instead of passing the request on through
 * the chain.
 */
package com.example.netvmeet.dravevo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }

}
