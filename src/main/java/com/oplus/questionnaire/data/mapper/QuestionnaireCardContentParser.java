/*
 * Parses a questionnaire's JSON content with Gson into a content object, then converts that object
 * to UI data. Null content or any exception during parsing or conversion gives null.
 */
package com.oplus.questionnaire.data.mapper;

import cl.g_2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.questionnaire.data.entity.QuestionnaireContentData;
import com.oplus.questionnaire.data.entity.QuestionnaireUiData;

import java.lang.reflect.Type;

/**
 * 问卷Ui数据 - 解析
 */
public final class QuestionnaireCardContentParser {
    public static final QuestionnaireCardContentParser INSTANCE = new QuestionnaireCardContentParser();

    private QuestionnaireCardContentParser() {}

    /**
     * Returns null instead of throwing, so callers only need a null check to skip bad content.
     */
    public final QuestionnaireUiData parse(String content) {
        if (content == null) {
            return null;
        }

        // type
        Type questionnaireContentDataType = new TypeToken<QuestionnaireContentData>(){}.getType();

        try {
            // gson parse data; a null result fails here and is logged below
            Gson gson = new Gson();
            // A new Gson instance is made on each call. The TypeToken above gives the target type
            // for the parse.
            QuestionnaireContentData questionnaireContentData = gson.fromJson(content, questionnaireContentDataType);
            return questionnaireContentData.mapperToUiData();

        } catch (Exception e){
            // Covers malformed JSON as well as failures inside mapperToUiData. The method then
            // falls through to return null.
            g_2.a.c("" + "QuestionnaireCardContentParser has error -> " + e);
        }
        return null;
    }
}
