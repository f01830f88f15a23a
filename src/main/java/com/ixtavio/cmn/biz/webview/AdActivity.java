/*
 * Shows an ad landing page in a web view. start() packs the URL, JS signature, force flag and an
 * AdStrategy into an Intent; onCreate and onNewIntent read them in loadWebPage, build the
 * WebViewEngine once with a JSEngine registered under KEY_MOB_AD_JS_NAME, and load the URL. As
 * IWebActionHandler it answers requests by delegating to the AdStrategy, and returns fixed
 * defaults when no strategy was passed. An empty URL, a load failure or a close from the web view
 * finishes the activity.
 */
package com.ixtavio.cmn.biz.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import jsengine.IJSEngine;
import jsengine.JSEngine;
import logging.LogTool;
import strategy.AdStrategy;
import webbridge.IActivityStatusListener;
import webbridge.IWebActionHandler;
import webbridge.IWebViewCallback;

/** 广告落地页Activity */
public class AdActivity extends Activity implements IWebActionHandler, IWebViewCallback {

    private static final String TAG = "AdActivity";
    public static final int ACTION_TYPE_OPEN_WEBVIEW = 1;
    public static final String EXTRA_KEY_FORCE_JS_SIGN = "forceJsSign";
    public static final String EXTRA_KEY_JS_SIGN = "jsSign";
    public static final String EXTRA_KEY_AD_STRATEGY = "adStrategy";
    public static final String EXTRA_KEY_LOAD_URL = "loadUrl";
    public static final String KEY_MOB_AD_JS_NAME = "mixad";

    private WebViewEngine mWebViewEngine;
    private IActivityStatusListener mIActivityStatusListener;
    private String mLoadUrl;
    private IJSEngine mIJSEngine;
    private String mJsSign;
    /**
     * Starts as true; loadWebPage uses the current value as its fallback, so an intent without the
     * extra keeps whatever the previous intent set.
     */
    private boolean mForceJsInit = true;
    private AdStrategy mAdStrategy;
    /**
     * Guards initWebView so the engine, JS engine and key listener are built only once per
     * activity, even across onNewIntent.
     */
    private boolean isInitWebView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.debug(TAG, "onCreate");
        Intent intent = getIntent();
        // setContentView is never called here; initWebView, reached through this call, makes the
        // no-title request, which Android allows only before content is added.
        handleAction(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.debug(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogTool.debug(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogTool.debug(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        LogTool.debug(TAG, "onDestroy");
        LogTool.debug(TAG, "closeWebWidget");
        // Closes the web view before super.onDestroy; the engine is null if the URL was empty or
        // initWebView threw before creating it.
        if (mWebViewEngine != null) {
            mWebViewEngine.closeWebView();
        }
        super.onDestroy();
    }

    /**
     * 手机物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogTool.debug(TAG, "onKeyDown");
        // When the widget supplies a listener, it alone decides key handling, for example whether
        // Back is consumed; super.onKeyDown runs only when there is no listener.
        if (mIActivityStatusListener != null) {
            return mIActivityStatusListener.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogTool.debug(TAG, "onNewIntent");
        // setIntent makes later getIntent calls return the new launch data instead of the first
        // intent.
        setIntent(intent);
        handleNewIntentAction(intent);
    }

    public void handleNewIntentAction(Intent intent) {
        LogTool.debug(TAG, "reInitWebView");
        // Only an activity that already built its engine reloads; otherwise the new intent is
        // ignored. Close and reset clear the old page, and handleAction then reuses the same
        // engine because isInitWebView is already true.
        if (mWebViewEngine != null) {
            closeWebview();
            mWebViewEngine.resetWebView();
            handleAction(intent);
        }
    }

    private void handleAction(Intent intent) {
        if (intent != null ) {
            // Any exception while reading extras or loading, including a failed cast of the
            // strategy extra, finishes the activity.
            try {
                loadWebPage(intent);
            } catch (Exception e) {
                LogTool.warn(TAG, "handleAction", e);
                destroyActivity();
            }
        }
    }

    public void initWebView() {
        if (!isInitWebView) {
            try {
                // Both window calls come first because the no-title request must happen before any
                // content is set.
                WebViewEngine.requestNoTitleBar(this);
                WebViewEngine.setWhiteStatusBar(this);
                mIJSEngine = new JSEngine(this, this);
                Map<String, Object> jsExtObjectMap = new HashMap<>();
                // The map ties the name in KEY_MOB_AD_JS_NAME to the JS engine and reaches the
                // widget through WebViewParams.
                jsExtObjectMap.put(KEY_MOB_AD_JS_NAME, mIJSEngine);
                WebViewParams builder = new WebViewParams
                        .Builder()
                        .setCallback(this)
                        .setJsObjectMap(jsExtObjectMap)
                        .build();
                mWebViewEngine = new WebViewEngine(this, builder);
                // Read once here; it stays null if the engine could not create its widget.
                mIActivityStatusListener = mWebViewEngine.getActivityStatusListener();
                isInitWebView = true;
            } catch (Exception e) {
                LogTool.warn(TAG, "initWebView", e);
                // On failure isInitWebView stays false and the activity is finished.
                destroyActivity();
            }
        }
    }

    /**
     * 读取Intent参数并加载网页
     *
     * @param intent
     *            启动参数
     */
    private void loadWebPage(Intent intent) {
        mLoadUrl = intent.getStringExtra(EXTRA_KEY_LOAD_URL);
        mJsSign = intent.getStringExtra(EXTRA_KEY_JS_SIGN);
        // The fallback is the current field value, not a constant.
        mForceJsInit = intent.getBooleanExtra(EXTRA_KEY_FORCE_JS_SIGN, mForceJsInit);
        // Null when the extra is absent; every strategy-backed method then returns its fixed
        // default.
        mAdStrategy = (AdStrategy) intent.getSerializableExtra(EXTRA_KEY_AD_STRATEGY);
        // An empty or missing URL finishes the activity without building the web view; for example
        // start(ctx, true, sign, "", s) opens the activity and closes it at once.
        if (!TextUtils.isEmpty(mLoadUrl)) {
            initWebView();
            showWebView();
        } else {
            destroyActivity();
        }
    }

    /**
     * 显示落地页webview
     */
    private void showWebView() {
        // Exceptions, including a null engine after a failed initWebView, are only logged; the
        // activity is not finished here.
        try {
            mWebViewEngine.showWebPage(mLoadUrl);
        } catch (Exception e) {
           LogTool.warn(TAG, "showWebView", e);
        }
    }

    private void loadUrl(String url) {
        try {
            LogTool.debug(TAG, "loadUrl=" + (url != null ? url : "null"));
            // Empty URLs and a missing engine are skipped instead of throwing.
            if(!TextUtils.isEmpty(url) && mWebViewEngine != null){
                mWebViewEngine.showWebPage(url);
            }
        }catch(Exception e){
            LogTool.warn(TAG, "", e);
        }
    }

    /**
     * 释放Webview引擎
     */
    @Override
    public void closeWebviewActivity() {
        // Releases the engine's widget but neither finishes the activity nor clears the field, so
        // onDestroy still calls closeWebView on the same engine.
        if (mWebViewEngine != null) {
            try {
                mWebViewEngine.finishWebView();
            } catch (Exception e) {
                LogTool.error(TAG, "", e);
            }
        }
    }

    /**
     * 关闭Webview
     */
    public void closeWebview() {
        if (mWebViewEngine != null) {
            try {
                mWebViewEngine.closeWebView();
            } catch (Exception e) {
                LogTool.error(TAG, "", e);
            }
        }
    }

    private void destroyActivity() {
        finish();
    }

    public static final void start(Context context, boolean forceJsSign, String jsSign,String url, AdStrategy adStrategy) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_KEY_FORCE_JS_SIGN, forceJsSign);
        intent.putExtra(EXTRA_KEY_JS_SIGN, jsSign);
        intent.putExtra(EXTRA_KEY_LOAD_URL, url);
        intent.putExtra(EXTRA_KEY_AD_STRATEGY, adStrategy);
        // NEW_TASK is required when context is not an Activity, such as an application context;
        // without it startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public double[] getLocation() {
        // Returns null without a strategy, while the string getters below return an empty string
        // and getCryptValueByKey returns the caller's default.
        if (mAdStrategy != null) {
            return mAdStrategy.getLocation(this.getApplicationContext());
        }
        return null;
    }

    @Override
    public String getImei() {
        if (mAdStrategy != null) {
            return mAdStrategy.getImei(this
                    .getApplicationContext());
        }
        return "";
    }

    @Override
    public String getAnId() {
        if (mAdStrategy != null) {
            return mAdStrategy.getAnId(this
                    .getApplicationContext());
        }
        return "";
    }

    @Override
    public String getMac() {
        if (mAdStrategy != null) {
            return mAdStrategy.getMac(this.getApplicationContext());
        }
        return "";
    }

    @Override
    public String getInstantSdkVer() {
        if (mAdStrategy != null) {
            return mAdStrategy.getInstantSdkVer();
        }
        return "";
    }

    @Override
    public String getInstantVer() {
        if (mAdStrategy != null) {
            return mAdStrategy.getInstantVer(this.getApplicationContext());
        }
        return "";
    }

    @Override
    public String getCryptValueByKey(String key, String defaultValue) {
        if (mAdStrategy != null) {
            return mAdStrategy.getCryptValueByKey(this
                    .getApplicationContext(), key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean forceJsInit() {
        return mForceJsInit;
    }

    @Override
    public boolean launchAppPage(String packageName) {
        // The launch methods return false when there is no strategy, so the caller sees a failed
        // launch.
        if (mAdStrategy != null) {
            return mAdStrategy.launchAppPage(this,
                    packageName);
        }
        return false;
    }

    @Override
    public boolean launchAppHomePage(String packageName) {
        if (mAdStrategy != null) {
            return mAdStrategy.launchAppHomePage(this,
                    packageName);
        }
        return false;
    }

    @Override
    public boolean launchBrowserViewPage(String url) {
        if (mAdStrategy != null) {
            return mAdStrategy.launchBrowserViewPage(this, url);
        }
        return false;
    }

    @Override
    public void launchMarketDLPage(final String schema, final String market, final String appPkg,
                                   final String action, final String paramInfo, final String activity, final boolean forbidUseMarketRules) {
        // Posted to the UI thread so the strategy runs there whatever thread calls this. The
        // strategy is checked inside the runnable, and exceptions are logged instead of reaching
        // the caller.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(mAdStrategy != null){
                        mAdStrategy.launchMarketDLPage(AdActivity.this, schema, market, appPkg, action,  paramInfo, activity, forbidUseMarketRules);
                    }
                } catch (Exception e) {
                    LogTool.error(TAG, "launchMarketDLPage fail", e);
                }

            }
        });
    }

    @Override
    public void launchMarketDLPage(final String schema, final String market,
            final String appPkg, final String action,
            final boolean isVerifyApp) {
        // Same pattern as the seven-argument overload, but passes isVerifyApp in place of
        // paramInfo, activity and forbidUseMarketRules.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(mAdStrategy != null){
                        mAdStrategy.launchMarketDLPage(AdActivity.this, schema, market, appPkg, action, isVerifyApp);
                    }
                } catch (Exception e) {
                    LogTool.error(TAG, "launchMarketDLPage fail", e);
                }
            }
        });
    }


    @Override
    public String getJsSign() {
        return mJsSign;
    }

    public String getLoadUrl() {
        return mLoadUrl;
    }

    @Override
    public void onWebViewShow() {
        LogTool.debug(TAG, "onWebViewShow");
    }

    @Override
    public void onWebViewClose() {
        LogTool.debug(TAG, "onWebViewClose");
        // Finishing here leads to onDestroy, which closes the web view once more through the
        // engine.
        destroyActivity();
    }

    @Override
    public void launchInstant(final String qukaData, final String pkgName, final String quickAppName, final String quickAppPath, final String pcSource) {
        // Runs on the UI thread like the market launches; with no strategy nothing happens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdStrategy != null) {
                        mAdStrategy.launchInstant(AdActivity.this,qukaData,pkgName,quickAppName,quickAppPath,pcSource);
                    }
                } catch (Exception e) {
                    LogTool.error(TAG, "launchInstant fail", e);
                }
            }
        });
    }

}
