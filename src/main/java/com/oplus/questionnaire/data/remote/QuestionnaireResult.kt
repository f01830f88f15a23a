/*
 * Wraps a request outcome as Success carrying a value or Failure carrying a nullable throwable.
 */
package com.oplus.questionnaire.data.remote

/**
 * 请求结果统一包装类
 */
sealed class QuestionnaireResult<out T> {
    data class Success<out T>(val value: T) : QuestionnaireResult<T>()

    /**
     * Typed as Nothing, so with covariant T one Failure fits any result type.
     */
    data class Failure(val throwable: Throwable?) : QuestionnaireResult<Nothing>()
}
