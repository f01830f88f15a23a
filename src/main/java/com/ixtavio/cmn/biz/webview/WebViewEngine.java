/*
 * Wraps an IWebViewWidget and provides static helpers that style the host activity's window. The
 * constructor builds the widget only when both the activity and the params are non-null. Every
 * instance method checks the widget for null, so an engine built from null arguments accepts calls
 * and does nothing.
 */
package com.ixtavio.cmn.biz.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import logging.DarkModeUtils;
import logging.LogTool;
import webbridge.IActivityStatusListener;
import widget.IWebViewWidget;
import widget.WebViewWidget;

// WebView引擎
public class WebViewEngine {

    /**
     * Null when the constructor received a null activity or null params.
     */
    public IWebViewWidget engine;

    /**
     * 请求无标题栏
     * @param activity
     *            当前窗口
     */
    public static void requestNoTitleBar(Activity activity) {
        if (activity != null) {
            // Must run before the activity sets any content, or Android throws.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 设置白色状态栏
     * @param activity
     */
    public static void setWhiteStatusBar(Activity activity) {
        try {
            if (activity != null && activity.getWindow() != null) {
                Window window = activity.getWindow();
                // 设置状态栏白色
                int flags;
                // 突破状态栏的限制
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(flags);
                // setStatusBarColor takes effect only when this flag is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // An ARGB value: alpha F5 over a light grey, so the bar is nearly opaque.
                window.setStatusBarColor(Color.parseColor("#F5EEEEEE"));
                // 设置是否是浅色样式的状态栏
                setLightStatusBar(activity, !DarkModeUtils.isNightMode(activity));
            }
        } catch (Exception e) {
            LogTool.warn("WebViewEngine", "setWhiteStatusBar", e);
        }
    }

    /**
     * 设置状态栏的深浅色
     *
     * @param activity 上下文
     * @param is_dark_font  设置状态栏的深浅色
     *                      true为深色 需要将字体颜色改为深色
     *                      false为浅色 将字体颜色改为浅色
     */
    public static void setLightStatusBar(Activity activity, boolean is_dark_font) {
        if(activity != null) {
            try {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Reads the current flags first so that bits set earlier, such as the layout flags
                // from setWhiteStatusBar, survive; only the light-status-bar bit changes.
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (is_dark_font) {    //深色
                    // setWhiteStatusBar passes true unless night mode is on, so icons turn dark
                    // over the light bar.
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;    //可以将字体的颜色改成黑色
                }else{  //浅色
                    systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //将字体的颜色改成白色
                }
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }catch (Exception e) {
                LogTool.warn("WebViewEngine", "", e);
            }
        }
    }

    /**
     * 构造方法
     *
     * @param activity 显示webview的activity
     * @param webviewParams 支持参数为空
     */
    public WebViewEngine(Activity activity, WebViewParams webviewParams) {
        // Returns early and leaves engine null instead of throwing.
        if (activity == null || webviewParams == null) {
            return;
        }
        engine = new WebViewWidget(activity, webviewParams);
    }

    /**
     * 获取生命周期监听器
     */
    public IActivityStatusListener getActivityStatusListener() {
        return engine != null ? engine.getActivityStatusListener() : null;
    }

    /**
     * 关闭webview
     */
    public void closeWebView() {
        if (engine != null) {
            engine.close();
        }
    }

    /**
     * 重置Webview
     */
    public void resetWebView() {
        if (engine != null) {
            engine.reset();
        }
    }

    /**
     * 释放引擎
     */
    public void finishWebView() {
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * 设置webview加载页面
     *
     * @param url 页面地址
     */
    public void showWebPage(String url) {
        if(engine != null){
            engine.loadUrl(url);
        }
        // Logs the URL even when no widget exists and nothing was loaded.
        LogTool.debug("WebViewEngine", "showWebPageWithString url=" + (url != null ? url : "null"));
    }

}
