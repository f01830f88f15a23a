/*
 * Builds the questionnaire data layer's repository from one shared factory instance. It takes the
 * caller's context, remote service, database and app credentials, rejects any null argument, and
 * wires them with a new UI-data mapper into a QuestionnaireRepositoryImpl.
 */
package com.oplus.questionnaire.data;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.questionnaire.data.local.AppDatabase;
import com.oplus.questionnaire.data.mapper.Mapper2QuestionnaireUiData;
import com.oplus.questionnaire.data.remote.QuestionnaireService;
import com.oplus.questionnaire.data.repository.QuestionnaireRepositoryImpl;
import com.oplus.questionnaire.data.repository.Repository;

/**
 * IoC
 */
public final class QuestionnaireFactory {

    /**
     * please use this to create Instance!!!
     */
    public static final QuestionnaireFactory INSTANCE = new QuestionnaireFactory();

    /**
     * Private, so INSTANCE is the only instance and callers reach the factory method through it.
     */
    private QuestionnaireFactory() {
    }

    /**
     * 创建 Repository 实例
     */
    public final Repository makeQuestionnaireRepository(Context context,
                                                  QuestionnaireService api,
                                                  AppDatabase db,
                                                  String appId,
                                                  String appSecret) {
        // All five arguments go through Intrinsics.g, each with its own parameter name, before anything
        // is built.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appSecret, "appSecret");

        // Each call creates a new mapper, so repositories from separate calls share no mapper
        // object; appId and appSecret pass through unchanged.
        return new QuestionnaireRepositoryImpl(context,
                api, db,
                new Mapper2QuestionnaireUiData(),
                appId, appSecret);
    }

}
