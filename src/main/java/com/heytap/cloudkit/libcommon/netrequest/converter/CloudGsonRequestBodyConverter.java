/*
 * Turns a request object into a JSON body: the adapter writes the value through a JsonWriter
 * created by the shared Gson, so its settings apply, into an in-memory okio Buffer, whose bytes
 * become an application/json UTF-8 body.
 */
package com.heytap.cloudkit.libcommon.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

@Keep
public class CloudGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType sMEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset sUTF_8 = Charset.forName("UTF-8");

    private Gson gson;
    private TypeAdapter<T> adapter;

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), sUTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer; without it, characters still
        // held by the writer would be missing from the body.
        jsonWriter.close();
        // readByteString drains the buffer, giving the body an immutable copy of its bytes.
        return RequestBody.create(sMEDIA_TYPE, buffer.readByteString());
    }

    public CloudGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }
}
