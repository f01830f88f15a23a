package com.oplus.questionnaire.data.bean

/**
 * The corner radius the server asks for, and the material types (templates) it applies to.
 */
data class FilletSizeConf(
    val filletSize: Float?,
    val needCutTemplateTypes: List<Int>?
)
