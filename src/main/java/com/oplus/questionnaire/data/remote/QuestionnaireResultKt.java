/*
 * Extension helpers on QuestionnaireResult. Each one checks the result's concrete subtype and
 * calls the given callback only when it matches, passing the failure's throwable or the success's
 * value. A result of the other subtype causes no call, and both helpers reject null arguments.
 */
package com.oplus.questionnaire.data.remote;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * 扩展
 */

public final class QuestionnaireResultKt {
    public static final <T> void doFailure(QuestionnaireResult<? extends T> questionnaireResult, Function1<? super Throwable, Unit> failure) {
        Intrinsics.checkNotNullParameter(questionnaireResult, "<this>");
        Intrinsics.checkNotNullParameter(failure, "failure");
        // A Success passed to doFailure falls through this check and nothing is invoked.
        if (questionnaireResult instanceof QuestionnaireResult.Failure) {
            failure.invoke(((QuestionnaireResult.Failure) questionnaireResult).getThrowable());
        }
    }

    public static final <T> void doSuccess(QuestionnaireResult<? extends T> questionnaireResult, Function1<? super T, Unit> success) {
        Intrinsics.checkNotNullParameter(questionnaireResult, "<this>");
        Intrinsics.checkNotNullParameter(success, "success");
        // The cast is unchecked, but the value's type follows from the Success branch of the same
        // T.
        if (questionnaireResult instanceof QuestionnaireResult.Success) {
            success.invoke(((QuestionnaireResult.Success<? extends T>) questionnaireResult).getValue());
        }
    }
}
