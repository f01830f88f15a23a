/*
 * WebView subclass for an authorization page, constructible from code or XML attributes.
 */
package com.oplus.filemanager.melvirex.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * 功能描述: 授权页面使用的WebView
 */
class AuthorizationWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    companion object{}

    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        // Hands interception to WebView unchanged, so touch handling matches the base class.
        return super.onInterceptTouchEvent(ev)
    }
}
