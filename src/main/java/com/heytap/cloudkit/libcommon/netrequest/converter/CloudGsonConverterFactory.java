/*
 * Retrofit converter factory that accepts every request and response type without looking at
 * annotations, turning objects into JSON bodies and JSON responses back into objects with one
 * shared Gson instance. Requests go through CloudGsonRequestBodyConverter with a type adapter;
 * responses go through CloudGsonResponseBodyConverter with the raw Type. Because it never returns
 * null, factories registered after it are not consulted.
 */
package com.heytap.cloudkit.libcommon.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

@Keep
public class CloudGsonConverterFactory extends Converter.Factory {
    public static CloudGsonConverterFactory create() {
        return create(new GsonBuilder().create());
    }

    public static CloudGsonConverterFactory create(Gson gson) {
        return new CloudGsonConverterFactory(gson);
    }

    private Gson gson;

    private CloudGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Request 请求处理
     *
     * @param type                post body type
     * @param parameterAnnotation 参数上的注解
     * @param methodAnnotation    方法上的注解
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotation, Annotation[] methodAnnotation, Retrofit retrofit) {
        // The adapter is resolved when the converter is built, not on each conversion.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CloudGsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * Response 请求返回处理
     *
     * @param type 返回类型，可包含泛型
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the Type is passed, so Gson resolves the adapter inside fromJson on every response.
        return new CloudGsonResponseBodyConverter<>(gson,type);
    }
}
