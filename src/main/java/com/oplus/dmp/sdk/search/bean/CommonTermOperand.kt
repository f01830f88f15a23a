package com.oplus.dmp.sdk.search.bean

/**
 * Name: CommonTermOperand
 * Description: 通用检索项操作符
 */

internal data class CommonTermOperand internal constructor (
    val searchTerm: SearchTerm
) : Operand
