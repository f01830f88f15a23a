/*
 * Retrofit interface for the questionnaire backend, with two POST endpoints. Each endpoint fills
 * the {appId} path segment, sends the given header map and serializes the request body to JSON.
 * The trailing Continuation parameter makes each one a Kotlin suspend function. The companion's
 * create() builds a new OkHttp client and Retrofit instance on every call: 30-second timeouts,
 * full request and response logging under a fixed tag, and a Gson converter.
 */
package com.oplus.questionnaire.data.remote;

import kotlin.jvm.internal.Intrinsics;

import cl.g_2;

import com.oplus.questionnaire.data.entity.QuestionnaireDto;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDto;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyRequestBodyEntity;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

public interface QuestionnaireService {

    /**
     * Returns the questionnaire content, decoded by Gson into QuestionnaireDto. The headers map is
     * the one BuildHeader produces.
     */
    @POST("operate_service/{appId}/v2/prod/get_content")
    Object getContent(@Path("appId") String appId, @HeaderMap HashMap<String, String> headers, @Body InputServiceInfoParams inputServiceInfoParams, Continuation<? super QuestionnaireDto> continuation);

    /**
     * The parameter named strategyId is what fills the {appId} path segment.
     */
    @POST("operate_service/{appId}/v2/prod/get_antifatigue_strategy")
    Object getAntiFatigueStrategy(@Path("appId") String strategyId, @HeaderMap HashMap<String, String> headers, @Body AntiFatigueStrategyRequestBodyEntity antiFatigueStrategyRequestBodyEntity, Continuation<? super AntiFatigueStrategyDto> continuation);

    /**
     * Static handle to the companion singleton, so callers can reach create() without building it.
     */
    Companion Companion_2 = Companion.$$INSTANCE;

    final class Companion {
        public static final Companion $$INSTANCE = new Companion();
        private static final String HTTP_LOGGER_TAG = "QuestionnaireNetworkHelper";
        /**
         * Used as seconds for the connect, read and write timeouts alike.
         */
        private static final long TIME_OUT = 30L;
        /**
         * Retrofit resolves both relative endpoint paths against this URL, which needs its
         * trailing slash for that to work.
         */
        private static final String BASE_URL = "https://traffic-operation.example/";

        private Companion() {}

        private static final void logMessage(String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            g_2.a.b(HTTP_LOGGER_TAG, message);
        }

        public final QuestionnaireService create() {
            // Each log line the interceptor produces is forwarded to logMessage under the fixed
            // tag.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> {
                logMessage(message);
            });
            // 打印请求和响应信息，选择”BODY“，还有其他选项：“NONE"、”HEADERS“、”BASIC"、”BODY“
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            // 创建OkHttp客户端
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS) // 设置连接超时时间
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS) // 设置读取超时时间
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS) // 设置写入超时时间
                    .addInterceptor(logging) // 添加日志拦截器
                    .build();

            // 创建Retrofit实例
            return new Retrofit.Builder()
                    .baseUrl(BASE_URL) // 设置请求的基本URL
                    .client(okHttpClient) // 使用自定义OkHttp客户端
                    .addConverterFactory(GsonConverterFactory.create()) // 使用 Gson 转换器
                    .build()
                    .create(QuestionnaireService.class);
        }
    }
}
