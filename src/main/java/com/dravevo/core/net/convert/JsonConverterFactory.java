/*
 * Retrofit converter factory that turns a whole response body into a JSONObject. It declines every
 * other return type, so another factory can handle those.
 */
package com.dravevo.core.net.convert;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads response bodies as org.json JSONObjects; an unparsable body fails the call with an
 * IOException.
 */
public final class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    private JsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit asks
        // the next registered factory.
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody value) throws IOException {
                try {
                    // Reads the full body into memory as one string before parsing it.
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    // Runs on success and on failure alike, so the body is closed either way.
                    value.close();
                }
            }
        };
    }
}
