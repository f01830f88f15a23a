package com.oplus.questionnaire.data.remote;

import ap.q_2;

import cl.g_2;

import com.oplus.questionnaire.data.entity.QuestionnaireDto;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDto;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyRequestBodyEntity;

import cq.z_2;

import ds.u_2;

import fs.a_2;
import fs.j_2;
import fs.o_2;
import fs.s_2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import qo.d_2;

public interface QuestionnaireService {

    /**
     * The appId argument fills the {appId} path segment.
     */
    @o_2("operate_service/{appId}/v2/prod/get_content")
    Object getContent(@s_2("appId") String appId, @j_2 HashMap<String, String> headers, @a_2 InputServiceInfoParams inputServiceInfoParams, d_2<? super QuestionnaireDto> continuation);

    /**
     * Here the strategyId argument fills the {appId} path segment.
     */
    @o_2("operate_service/{appId}/v2/prod/get_antifatigue_strategy")
    Object getAntiFatigueStrategy(@s_2("appId") String strategyId, @j_2 HashMap<String, String> headers, @a_2 AntiFatigueStrategyRequestBodyEntity antiFatigueStrategyRequestBodyEntity, d_2<? super AntiFatigueStrategyDto> continuation);

    Companion Companion_2 = Companion.$$INSTANCE;

    final class Companion {
        public static final Companion $$INSTANCE = new Companion();
        private static final String HTTP_LOGGER_TAG = "QuestionnaireNetworkHelper";
        private static final long TIME_OUT = 30L;
        /**
         * The trailing slash makes relative paths such as operate_service/... resolve under this
         * base. Without it, the last path segment would be replaced.
         */
        private static final String BASE_URL = "https://traffic-operation.example/";

        private Companion() {}

        private static final void logMessage(String message) {
            q_2.g(message, "message");
            g_2.a.b(HTTP_LOGGER_TAG, message);
        }

        /**
         * Builds a new HTTP client and service on every call. Connect, read and write timeouts are
         * 30 seconds each, and every logged message goes under the QuestionnaireNetworkHelper tag.
         */
        public final QuestionnaireService create() {
            pq.a_2 logging = new pq.a_2((message) -> {
                logMessage(message);
            });
            // 打印请求和响应信息，选择”BODY“，还有其他选项：“NONE"、”HEADERS“、”BASIC"、”BODY“
            logging.c(pq.a_2.a_3.BODY);

            // 创建OkHttp客户端
            z_2 okHttpClient = new z_2.a_2()
                    .d(TIME_OUT, TimeUnit.SECONDS) // 设置连接超时时间
                    .L(TIME_OUT, TimeUnit.SECONDS) // 设置读取超时时间
                    .X(TIME_OUT, TimeUnit.SECONDS) // 设置写入超时时间
                    .a(logging) // 添加日志拦截器
                    .b();

            // 创建Retrofit实例
            return new u_2.b_2()
                    .d(BASE_URL) // 设置请求的基本URL
                    .g(okHttpClient) // 使用自定义OkHttp客户端
                    .b(es.a_2.f()) // 使用 Gson 转换器
                    .e()
                    .b(QuestionnaireService.class);
        }
    }
}
