/*
 * Shows a questionnaire or skill web page in a WebView, set up from intent extras. onCreate runs a
 * fixed sequence: bind views, read extras, and hide the spinner for skill URLs. It then chooses
 * between the native toolbar and a full-screen layout for pages with their own title bar, and
 * configures the WebView with its two JavaScript bridges. Next it applies force dark in night
 * mode, and finally loads the URL, adding device and version parameters for skill URLs. The first
 * time loading progress reaches 100, the spinner fades out and the page fades in. Back navigation
 * steps through WebView history before closing, and font scale is held at 1.0.
 */
package com.oplus.questionnaire;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import annotations.ActivityAnnotation;

import com.garberex.appcompat.progressbar.COUILoadingView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import common.AppInfoUtil;
import common.LogUtil;
import common.StatusBarUtil;
import common.SystemInfoUtil;

import kotlin.text.StringsKt;

import survey.NativeApiBridge;
import survey.R;
import survey.UserSkillNativeApiBridge;

@ActivityAnnotation
public final class QuestionnaireActivity extends AppCompatActivity {

    /**
     * Keys of the intent extras read by readIntentExtras.
     */
    private static final String EXTRA_KEY_SERVICE_ID = "id";

    private static final String EXTRA_KEY_CONTENT_TYPE = "content_type";

    private static final String EXTRA_KEY_URL = "url";

    private static final String EXTRA_KEY_TITLE = "title";

    private static final String EXTRA_KEY_IS_HAS_TITLE_BAR = "is_has_title_bar";

    private static final String TAG = "QuestionnaireH5Activity";

    /**
     * Case-sensitive substring that marks a skill URL; it decides both the extra query parameters
     * and whether the loading view is hidden up front.
     */
    private static final String SKILL = "skill";

    public ConstraintLayout mRootView;

    public AppBarLayout mAppBarLayout;

    public COUIToolbar mToolbar;

    public WebView mWebView;

    public COUILoadingView mLoadingView;

    /**
     * Set on the first progress report of 100 so the fade animation runs only once.
     */
    public boolean pageLoaded;

    public Integer serviceId;

    public Integer contentType;

    public String url;

    public String title;

    public boolean isH5HasTitleBar;

    static {
        new Companion();
    }

    public QuestionnaireActivity() {
        super();
    }

    /**
     * Append device and version params
     */
    public final String appendParams(String url) {
        // only skill urls need these params
        if (!(url == null || url.length() == 0) && StringsKt.contains(url, SKILL, false)) {
            url = new StringBuilder(url)
                    .append(url.indexOf('?') >= 0 ? "&" : "?")
                    .append("ov")
                    .append("=").append(
                            StringsKt.replace(SystemInfoUtil.getOsVersion(), "V", "", false)
                    )
                    .append("&").append("dv")
                    .append("=").append(SystemInfoUtil.getDeviceVersion()).append("&").append("cvn")
                    .append("=").append(AppInfoUtil.getVersionName(this)).append("&").append("cosv")
                    .append("=").append(SystemInfoUtil.getOsVersion()).append("&").append("tags").append("=").append(
                            StringsKt.replace(getPackageName(), ".", "_", false)
                    ).toString();
        }
        return url;
    }

    /**
     * 加载 skill 时隐藏加载视图
     */
    public final void hideLoadingForSkill(String url) {
        if (url == null || !StringsKt.contains(url, SKILL, false)) {
            return;
        }
        // Skill pages show no spinner; the fade-out in showWebViewAnimated still runs on this view
        // later.
        mLoadingView.setVisibility(View.GONE);
    }

    public final void bindViews() {
        View viewById = findViewById(R.id.content);
        // Each cast throws ClassCastException if the layout gives its id another view type.
        this.mRootView = (ConstraintLayout) viewById;
        View viewById2 = findViewById(R.id.appbar);
        this.mAppBarLayout = (AppBarLayout) viewById2;
        View viewById3 = findViewById(R.id.toolbar);
        this.mToolbar = (COUIToolbar) viewById3;
        View viewById4 = findViewById(R.id.webView);
        this.mWebView = (WebView) viewById4;
        View viewById5 = findViewById(R.id.loading_view);
        this.mLoadingView = (COUILoadingView) viewById5;
    }

    public final void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        this.url = extras == null ? null : extras.getString(EXTRA_KEY_URL);
        Bundle extras2 = getIntent().getExtras();
        // With extras present but the key missing, getInt returns 0 rather than null; only a
        // missing Bundle gives null.
        this.serviceId = extras2 == null ? null : Integer.valueOf(extras2.getInt(EXTRA_KEY_SERVICE_ID));
        Bundle extras3 = getIntent().getExtras();
        this.contentType = extras3 == null ? null : Integer.valueOf(extras3.getInt(EXTRA_KEY_CONTENT_TYPE));
        Bundle extras4 = getIntent().getExtras();
        this.title = extras4 == null ? null : extras4.getString(EXTRA_KEY_TITLE);
        Bundle extras5 = getIntent().getExtras();
        // No extras means false, so the native toolbar is used.
        this.isH5HasTitleBar = extras5 != null && extras5.getBoolean(EXTRA_KEY_IS_HAS_TITLE_BAR, false);
        LogUtil.INSTANCE.info(TAG, "getDataFromIntent url = " + this.url + ", serviceId = " + this.serviceId + ", contentType = " + this.contentType + ", title = " + this.title + ", isH5HasTitleBar = " + this.isH5HasTitleBar);
    }

    /**
     * 当H5页面有标题时的处理
     * 1. app 去掉标准标题
     * 2. 根布局适配状态栏
     */
    public final void applyFullScreenLayout() {
        AppBarLayout appBarLayout = this.mAppBarLayout;
        appBarLayout.setVisibility(View.GONE);

        ViewGroup viewGroup = this.mRootView;
        // With the app bar gone, top padding equal to the status bar height keeps the page from
        // drawing under the status bar.
        viewGroup.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    /**
     * WebView 进度加载完成后的显示, 使用渐变入场动画
     */
    public final void showWebViewAnimated() {
        fadeOutView(mLoadingView);
        fadeInView(mWebView);
    }

    public final void setupTopBar() {
        if (this.isH5HasTitleBar) {
            applyFullScreenLayout();
        } else {
            setupToolbarTitle();
        }
    }

    public final void loadUrl(String url) {
        String appendUrl = appendParams(url);
        LogUtil.INSTANCE.info(TAG, "load url = " + appendUrl);

        // A null URL loads nothing, so a non-skill page keeps its spinner.
        if (appendUrl != null) {
            mWebView.loadUrl(appendUrl);
        }
    }

    public final void applyForceDark(boolean enable) {
        // Only night mode continues; in day mode the WebView's dark settings are left as they are.
        if ((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        ) {
            return;
        }

        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            WebSettingsCompat.setForceDark(
                    mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON
            );
        }

        if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
            // onCreate passes true, which prefers the page's own dark theme and lets the browser
            // darken pages that have none; false allows only the page's theme.
            WebSettingsCompat.setForceDarkStrategy(
                    mWebView.getSettings(), enable
                            ? WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
                            : WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
            );
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        WebSettings settings = this.mWebView.getSettings();
        // JavaScript is required for the page to call the two bridges added below, while file
        // access and geolocation stay off.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);

        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.INSTANCE.debug(TAG, "onProgressChanged " + newProgress);

                // Progress can report 100 more than once, and pageLoaded limits the fade to the
                // first time.
                if (newProgress == 100 && !pageLoaded) {
                    pageLoaded = true;
                    showWebViewAnimated();
                }
            }
        });

        // Page scripts reach this object as nativeApiBridge; serviceId must already be read, which
        // is why readIntentExtras runs before setupWebView in onCreate.
        this.mWebView.addJavascriptInterface(
                new NativeApiBridge(this, this.serviceId), "nativeApiBridge"
        );

        this.mWebView.addJavascriptInterface(
                new UserSkillNativeApiBridge(this), "userSkillNativeApiBridge"
        );

        WebView.setWebContentsDebuggingEnabled(false);
    }

    public final void setupToolbarTitle() {
        AppBarLayout abl = this.mAppBarLayout;
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        int marginTop = getResources().getDimensionPixelOffset(R.dimen.tab_searchview_margin_top);
        // The app bar starts below the status bar plus a fixed dimension margin.
        abl.setPadding(0, statusBarHeight + marginTop, 0, 0);

        COUIToolbar toolbar2 = this.mToolbar;
        // A null or blank title falls back to the default questionnaire title string.
        toolbar2.setTitle(
                this.title == null || StringsKt.isBlank(this.title)
                        ? getString(R.string.questionnaire_page_title)
                        : this.title
        );
        Toolbar toolbar = this.mToolbar;
        toolbar.getTitleMarginTop();

        setSupportActionBar(this.mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.s(true);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // A copy of the current configuration with fontScale 1.0 is written back on every call, so
        // text ignores the system font size setting.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onBackPressed() {
        WebView wv = this.mWebView;
        // Browser history is used up first; only at its start does back close the activity.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_activity
        );
        bindViews();
        readIntentExtras();

        // need hide loading when loading skill
        hideLoadingForSkill(this.url);
        setupTopBar();

        setupWebView();
        applyForceDark(true);
        loadUrl(this.url);

        StatusBarUtil.setupStatusBar(this);
        com.garberex.appcompat.theme.a_2.h().a(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is destroyed after super.onDestroy to release its resources.
        this.mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; a step back in page history consumes the key and returns
        // true.
        if (keyCode == 4) {
            WebView webView = this.mWebView;
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the activity instead of going back in page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void fadeOutView(final View view) {
        ObjectAnimator nn = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});
        // The fade runs for 100 ms with linear timing from alpha 1 to 0, and FadeOutListener then
        // sets the view to GONE.
        nn.setDuration(100);
        nn.setInterpolator(new LinearInterpolator());
        nn.addListener(new FadeOutListener(view));

        nn.start();
    }

    public final void fadeInView(View view) {
        // FadeInListener makes the view visible at the start, so the 100 ms rise from alpha 0 to 1
        // can be seen.
        ObjectAnimator na = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f});
        na.setDuration(100);
        na.setInterpolator(new LinearInterpolator());
        na.addListener(new FadeInListener(view));

        na.start();
    }

    public static final class Companion {

        public Companion() {
        }
    }

}
