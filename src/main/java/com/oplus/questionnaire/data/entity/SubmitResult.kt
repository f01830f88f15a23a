/*
 * Wraps a single flag telling whether a submission succeeded.
 */
package com.oplus.questionnaire.data.entity

data class SubmitResult(val success: Boolean)
