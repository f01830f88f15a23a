package com.heytap.cloudkit.libcommon.netrequest.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads the JSON answer of a CloudIOConverter method through the adapter of its return type.
 */
public class CalraDexResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public CalraDexResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try (ResponseBody body = value) {
            JsonReader reader = gson.newJsonReader(body.charStream());
            return adapter.read(reader);
        }
    }
}
