package com.oplus.questionnaire.data.remote;

import ap.q_2;

import mo.b0_2;

import zo.l_2;

/**
 * 扩展
 */

public final class QuestionnaireResultKt {
    /**
     * Invokes failure only for a Failure result. Any other result is ignored.
     */
    public static final <T> void doFailure(QuestionnaireResult<? extends T> questionnaireResult, l_2<? super Throwable, b0_2> failure) {
        q_2.g(questionnaireResult, "<this>");
        q_2.g(failure, "failure");
        if (questionnaireResult instanceof QuestionnaireResult.Failure) {
            failure.i(((QuestionnaireResult.Failure) questionnaireResult).getThrowable());
        }
    }

    /**
     * Invokes success with the held value only for a Success result. Failure and any other result
     * do nothing.
     */
    public static final <T> void doSuccess(QuestionnaireResult<? extends T> questionnaireResult, l_2<? super T, b0_2> success) {
        q_2.g(questionnaireResult, "<this>");
        q_2.g(success, "success");
        if (questionnaireResult instanceof QuestionnaireResult.Success) {
            success.i(((QuestionnaireResult.Success<? extends T>) questionnaireResult).getValue());
        }
    }
}
