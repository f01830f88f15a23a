package com.ixtavio.overseas.ad.api

fun interface IResultCallback {
    fun onResult(success: Boolean)
}
