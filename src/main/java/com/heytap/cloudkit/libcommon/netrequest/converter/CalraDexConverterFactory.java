/*
 * Retrofit converter factory that only takes part when a call carries the CloudIOConverter
 * annotation. For such a call, the request body is sent as a raw byte array labelled text/plain,
 * and the response is handed to CalraDexResponseBodyConverter along with a Gson type adapter for
 * the declared return type. For every other call both methods return null, which makes Retrofit
 * ask the next registered factory. It must therefore be added before a factory that accepts every
 * type, such as CloudGsonConverterFactory, or it is never reached.
 */
package com.heytap.cloudkit.libcommon.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.heytap.cloudkit.libcommon.netrequest.annotation.CloudIOConverter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * IO流转化器
 * 针对Request 请求中 生成 Body 体
 */
@Keep
public class CalraDexConverterFactory extends Converter.Factory {

    /**
     * Label for the raw byte bodies; no charset is attached because the bytes are passed through
     * unchanged.
     */
    private static final MediaType sMEDIA_TYPE = MediaType.get("text/plain");
    private Gson gson;

    public static CalraDexConverterFactory create() {
        return create(new GsonBuilder().create());
    }

    public static CalraDexConverterFactory create(Gson gson) {
        return new CalraDexConverterFactory(gson);
    }

    private CalraDexConverterFactory(Gson gson) {
        this.gson = gson;
    }

    private boolean isIOConverter(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof CloudIOConverter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only method annotations are checked, so annotating the parameter alone does not select this
     * converter; the converter accepts byte[], so the annotated method's body parameter has to be
     * a byte array.
     */
    @Override
    public Converter<byte[], RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        //检查方法上的注解
        if (isIOConverter(methodAnnotations)) {
            return new Converter<byte[], RequestBody>() {
                public RequestBody toRequestBody(byte[] value) {
                    return RequestBody.create(sMEDIA_TYPE, value);
                }

                @Override
                public RequestBody convert(byte[] value) {
                    return toRequestBody(value);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (isIOConverter(annotations)) {
            // Adapter is looked up for the method's declared return type and passed on with that
            // type.
            TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
            return new CalraDexResponseBodyConverter<>(gson, adapter, type);
        }
        return null;
    }
}
