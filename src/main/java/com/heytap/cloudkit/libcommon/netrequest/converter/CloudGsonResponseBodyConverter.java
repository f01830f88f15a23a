/*
 * Reads the whole response body as text and parses it with Gson into the requested type. A parse
 * failure is logged and turned into a null result instead of an exception, so callers must handle
 * null. The body is closed in finally after parsing.
 */
package com.heytap.cloudkit.libcommon.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import app.logging.Logger2;

@Keep
public class CloudGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "CloudGsonResponseBodyConverter";
    private Gson gson;
    private Type type;

    public CloudGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // Read outside the try, so an IOException while reading reaches the caller; an empty body
        // parses to null.
        String returnText = responseBody.string();
        try {
            return gson.fromJson(returnText, type);
        } catch (Exception e) {
            Logger2.error(TAG, "convert Exception " + e.getMessage());
            return null;
        } finally {
            responseBody.close();
        }

    }
}
