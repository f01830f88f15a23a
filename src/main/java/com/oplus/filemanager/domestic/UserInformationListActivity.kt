/*
 * Shows a scrollable text screen whose content is built in code rather than in the layout.
 * onCreate sets the layout and calls initView, which binds the views, sets up the toolbar, and
 * calls loadContent. loadContent reads the "pageType" extra and fills one container with either
 * the privacy policy sections or the personal information list, using addTitleText, addBodyText
 * and addSpacerView. Body strings go through appendSpannedText, which parses them as HTML,
 * recolors bold runs and replaces link spans with clickable spans. Those clickable spans pass the
 * link's url to one of the nested handler classes, which route it to openPrivacyLink, openUri, the
 * privacy statement, a new instance of this screen, or saveToDownload. Horizontal margins are set
 * on the first global layout after each window insets dispatch, and the app bar padding and
 * toolbar layout are reapplied in onUIConfigChanged.
 */
package com.oplus.filemanager.domestic

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.IdResources
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.edge.EdgeToEdgeActivity
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DensityUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.LocaleUtils
import com.velvatra.common.utils.DeviceStatusUtils as NetUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ToastUtils
import app.ui.toolbar.ToolbarListener
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.AppBarLayout
import app.animation.DisplayUtils
import ui.span.ColorClickableSpan
import app.compat2.FeatureCompat
import appinit.AppInitHelper
import app.fold.FoldConfig
import java.io.ByteArrayInputStream
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * onUIConfigChanged is the UIConfigMonitor.UIConfigListener callback; onConfigurationChanged only
 * forwards the new configuration to the monitor.
 */
class UserInformationListActivity : EdgeToEdgeActivity(),
    UIConfigMonitor.UIConfigListener {

    /**
     * initView assigns these four views, after setContentView in onCreate; reading any of them
     * earlier throws UninitializedPropertyAccessException. onDestroy reads rootView as well.
     */
    private lateinit var rootView: View
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: COUIToolbar
    private lateinit var scrollView: View

    /**
     * Black at 85% opacity; the float overload of Color.argb takes components in 0..1. Both text
     * builders and the bold-span recoloring in appendSpannedText use this value.
     */
    private val textColor: Int = Color.argb(0.85f, 0f, 0f, 0f)

    /**
     * Set once in initView before loadContent, because addBodyText reads it while the sections are
     * built; views created earlier would not see it.
     */
    private var isThai: Boolean = false

    private fun getLayoutId(): Int {
        return UserInfoLayouts.activity_user_information_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarStyle(this)
        AppInitHelper.getInstance().init(this)
        // Must run before initView, whose findViewById calls need the inflated layout.
        setContentView(getLayoutId())
        initView()
    }

    /**
     * Top padding is the status bar height, except when the feature flag is on and the window uses
     * the tablet layout; then it is the fixed 16dp dimension. initView and onUIConfigChanged both
     * call this, so the padding follows layout changes.
     */
    private fun updateAppBarPadding() {
        val statusBarHeight = StatusBarUtils.getStatusBarHeight()
        val top =
            if (FeatureCompat.isFlagUEnabled() && WindowUtils.isTabletLayout(this))
                MyApplication.getContext().resources.getDimensionPixelOffset(DimenResources.dimen_16dp)
            else statusBarHeight
        appBarLayout.setPadding(0, top, 0, 0)
    }

    private fun initView() {
        rootView = findViewById(UserInfoIds.rootView)
        appBarLayout = findViewById(IdResources.appbar_layout)
        toolbar = findViewById(IdResources.toolbar)
        scrollView = findViewById(UserInfoIds.scrollView)

        toolbar.title = ""
        // Computed before loadContent so that every body TextView gets the right
        // includeFontPadding.
        isThai = checkLocalTh()
        setSupportActionBar(toolbar)
        // The up arrow comes back as android.R.id.home in onOptionsItemSelected, which finishes
        // the activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        updateAppBarPadding()
        // Builds every section view synchronously, so the container is full before the first
        // layout.
        loadContent()

        // Each insets dispatch arms the one-shot globalLayoutListener, so the margins are
        // recomputed after the next layout, when rootView has a real width.
        rootView.setOnApplyWindowInsetsListener { _, insets ->
            rootView.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            // On API 30 and later the insets are consumed here, so they are not passed on to child
            // views; on older versions they are returned unchanged.
            if (AndroidVersionChecks.isAtLeastApi30()) WindowInsets.CONSUMED else insets
        }

        // injectFactory can return null; then both toolbar calls are skipped without error.
        val toolbarApi = Injector.injectFactory<ToolbarListener>()
        toolbarApi?.applyToolbarLayout(
            toolbar,
            rootView,
            window.decorView,
            this.resources.configuration,
            this
        )
        // Called only here, while applyToolbarLayout is repeated in onUIConfigChanged.
        toolbarApi?.bindToolbarView(window.decorView, this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UIConfigMonitor.instance.updateConfiguration(newConfig)
    }

    /**
     * Recomputes only the app bar padding and the toolbar layout. The content and the horizontal
     * margins are left as they are; margins change only through the insets path.
     */
    override fun onUIConfigChanged(configs: Collection<FoldConfig>) {
        updateAppBarPadding()
        Injector.injectFactory<ToolbarListener>()
                ?.applyToolbarLayout(
                    toolbar,
                    rootView,
                    window.decorView,
                    this.resources.configuration,
                    this
                )
    }

    /**
     * One-shot listener. It removes itself before applying the margins, because assigning new
     * layout params requests another layout, which would fire it again and loop.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val observer: ViewTreeObserver? = rootView.viewTreeObserver
                observer?.removeOnGlobalLayoutListener(this)
                applyHorizontalMargins()
            }
        }

    companion object {
        private const val TAG = "UserInformationListActivity"
        private const val INTENT_EXTRA_PAGE_TYPE = "pageType"
        /**
         * loadContent builds the privacy policy only for this value. Any other pageType, such as
         * the 2 sent by ModeSelectHandler, builds the personal information list.
         */
        private const val PrivacyPolicy = 1

        /**
         * The type travels to the new screen as an Int extra keyed "pageType". A null activity is
         * ignored. A launch failure is logged at debug level and not rethrown.
         */
        fun start(activity: Activity?, pageType: Int) {
            if (activity != null) {
                try {
                    val intent: Intent =
                        Intent(activity, UserInformationListActivity::class.java)
                    intent.putExtra(INTENT_EXTRA_PAGE_TYPE, pageType)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    FileLogger.d(TAG, "start: " + e.message)
                }
            }
        }
    }

    /**
     * Adds a view 1px wide whose height is heightDp converted with the application context's
     * density. heightDp is truncated first, so 16.5f gives the same spacer as 16f. Returns the
     * same container.
     */
    private fun addSpacerView(container: LinearLayoutCompat, heightDp: Float): LinearLayoutCompat {
        val spacer = View(container.context)
        val heightPx: Int = DensityUtil.dpToPx(MyApplication.getContext(), heightDp.toInt())
        spacer.layoutParams = ViewGroup.LayoutParams(
            1,
            heightPx
        )
        container.addView(spacer)
        return container
    }

    /**
     * Applies the body defaults first and then runs block, so block can override them; for
     * example, setLineSpacing(8f) replaces the 5dp default. Views are appended to the container,
     * so call order is top-to-bottom screen order.
     */
    private fun addBodyText(
        container: LinearLayoutCompat,
        block: TextView.() -> Unit,
    ): LinearLayoutCompat {
        val textView = TextView(container.context)
        textView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.gravity = Gravity.START
        textView.textSize = 14f
        textView.setTextColor(textColor)
        // Font padding is on only for a Thai locale; title texts always turn it off.
        textView.includeFontPadding = (isThai)
        // The one-argument call resolves to the dp-based extension below, not TextView's
        // two-argument setLineSpacing.
        textView.setLineSpacing(5f)

        textView.block()

        container.addView(textView)
        return container
    }

    /**
     * Title defaults are 16sp, textColor and no font padding, with no extra line spacing. Callers
     * add centering or bold inside block.
     */
    private fun addTitleText(
        container: LinearLayoutCompat,
        block: TextView.() -> Unit,
    ): LinearLayoutCompat {
        val tv = TextView(container.context)
        tv.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tv.gravity = Gravity.START
        tv.setDefaultTextSize()
        tv.applyTextColor()
        tv.includeFontPadding = (false)

        tv.block()

        container.addView(tv)
        return container
    }

    private fun TextView.applyTextColor() {
        this.setTextColor(textColor)
    }

    private fun TextView.setDefaultTextSize() {
        this.textSize = 16f
    }

    private fun TextView.setCenterGravity() {
        this.gravity = Gravity.CENTER
    }

    /**
     * Typeface.create keeps the current family and makes it bold. It applies to the whole
     * TextView, so calling it after appending text still bolds all of that text.
     */
    private fun TextView.setBoldTypeface() {
        this.typeface = Typeface.create(typeface, Typeface.BOLD)
    }

    /**
     * Extra spacing in px is dp × density × fontScale, with multiplier 1. For example, 5dp at
     * density 3.0 and fontScale 1.15 gives 17.25px between lines.
     */
    private fun TextView.setLineSpacing(dp: Float) {
        val fontScale = this.resources.configuration.fontScale
        val metrics = this.resources.displayMetrics
        this.setLineSpacing(dp * metrics.density * fontScale, 1.0f)
    }

    /**
     * Appends the formatted resource string as plain text, with no HTML parsing; only
     * appendSpannedText interprets markup.
     */
    private fun TextView.appendFormattedText(resId: Int, vararg args: String) {
        this.append(getString(resId, *args))
    }

    /**
     * Formats the resource with args, parses it as legacy HTML, fixes up colors and links, and
     * appends the result, so repeated calls add to the same view. The cast relies on fromHtml
     * returning a SpannableStringBuilder, as the platform converter does; any other Spanned would
     * throw ClassCastException.
     */
    private fun TextView.appendSpannedText(
        resId: Int,
        args: Array<String> = emptyArray(),
        onUrlClicked: ((String) -> Unit)? = null,
    ) {
        // Color the parts of bold text that are not covered by clickable spans
        val fullText = getString(resId, *args)
        val spanned: Spanned = HtmlCompat.fromHtml(fullText, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        val spannable = spanned as SpannableStringBuilder
        // At this point the only ClickableSpans are the URLSpans made from anchor tags, since the
        // replacement loop runs afterwards. The gaps are computed on the same ranges that the new
        // clickable spans will occupy.
        for (span in spannable.getSpans(0, spannable.length, StyleSpan::class.java)
            .filter { it.style == Typeface.BOLD }) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            // One span object can hold only one range, so this instance is used in at most one of
            // the two exclusive setSpan calls. Each gap before a link gets a fresh span.
            val colorSpan = ForegroundColorSpan(textColor)
            val clickableSpans = spannable.getSpans(start, end, ClickableSpan::class.java)
            if (clickableSpans.isEmpty()) {
                spannable.setSpan(colorSpan, start, end, flags)
            } else {
                // Colors only the gaps between links. For a bold run 0..20 with a link at 5..10,
                // the run is colored at 0..5 and 10..20, and the link keeps its own color.
                var cursor = start
                clickableSpans.forEach { clickableSpan ->
                    val clickableStart = spannable.getSpanStart(clickableSpan)
                    val clickableEnd = spannable.getSpanEnd(clickableSpan)
                    if (clickableStart > cursor) {
                        spannable.setSpan(ForegroundColorSpan(textColor), cursor, clickableStart, flags)
                    }
                    // maxOf stops the cursor moving backwards when a link ends before text that is
                    // already covered.
                    cursor = maxOf(cursor, clickableEnd)
                }
                if (end > cursor) {
                    spannable.setSpan(colorSpan, cursor, end, flags)
                }
            }
        }

        // Replace URL spans with clickable spans that report the url
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            // The clickable span takes the URLSpan's exact range and flags. Its click passes the
            // href to onUrlClicked; when that is null, the link is styled but does nothing.
            // Removing the URLSpan also stops its default behavior of opening the url.
            val colorSpan = ColorClickableSpan(this.context)
            colorSpan.setClickListener {
                onUrlClicked?.invoke(span.url)
            }
            spannable.removeSpan(span)
            spannable.setSpan(colorSpan, start, end, flags)
        }
        this.append(spannable)
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
        this.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun TextView.appendNewline() {
        this.append("\n")
    }

    /**
     * Uses the configuration's primary locale and matches language codes starting with "th". Any
     * Throwable is logged and gives false, so body texts then get no font padding.
     */
    private fun checkLocalTh(): Boolean {
        var isTh = false
        try {
            val local: Locale = this.resources.configuration.locale
            val language: String = local.language
            isTh = language.startsWith("th")
            FileLogger.i(TAG, "checkLocalTh language ${local.language}, isTh $isTh")
        } catch (e: Throwable) {
            FileLogger.error(TAG, "checkLocalTh error", e)
        }
        return isTh
    }

    private fun loadContent() {
        // A missing extra defaults to 1, so a plain launch shows the privacy policy.
        val pageType: Int = intent.getIntExtra(INTENT_EXTRA_PAGE_TYPE, 1)
        val container = findViewById<LinearLayoutCompat>(UserInfoIds.container)
        // Clearing first keeps a repeated call from stacking a second copy of the sections.
        container.removeAllViews()
        if (pageType == PrivacyPolicy) {
            buildPrivacyPolicySections(container)
        } else {
            buildPersonalInfoSections(container)
        }
    }

    /**
     * Builds the policy as a flat list of title, body and spacer views. The gap sizes (8, 16 and
     * 24dp) mark the heading levels, and the order of the calls is the order on screen.
     */
    private fun buildPrivacyPolicySections(container: LinearLayoutCompat) {
        addSpacerView(container, 16f)
        addTitleText(container) {
            setCenterGravity()
            setBoldTypeface()
            setDefaultTextSize()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_title_v1)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            // The same formatted date fills both format arguments of this string.
            val updateDate = formatUpdateDate()
            appendSpannedText(
                PrivacyPolicyStrings.privacy_policy_download_v1,
                arrayOf(updateDate, updateDate),
                onUrlClicked = LayoutUpdateHandler(this@UserInformationListActivity, container)
            )
            setLineSpacing(8f)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            // Bold is set after the append but still covers the whole view, making this a bold
            // heading in a body-sized view.
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_update_tips_title)
            setBoldTypeface()
            appendNewline()
        }
        addBodyText(container) {
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_update_tips_content_4)
            appendNewline()
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            // Three-way device choice. The first check has its own string. The second check uses
            // its own string only when the legacy-OS check holds, the SDK is at or below S_V2 (API
            // 32), or the FeatureCompat check holds. Otherwise, and for every other device, the
            // shared fallback string is used.
            if (FileManagerUtils.isRealme()) {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_content_1_realme_v1)
            } else if (KtAppUtils.isOnePlus()) {
                if (KtAppUtils.isLegacyOnePlusOs()
                    || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                    || FeatureCompat.isOnePlus()
                ) {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_content_1_oneplus_v1)
                } else {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_content_2_oppo_v1)
                }
            } else {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_content_2_oppo_v1)
            }

            appendNewline()
        }

        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_content_2_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_title_v1)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            // Any link in this text opens the personal information list, whatever its url.
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_content_v2, onUrlClicked = ModeSelectHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_1_title_v2)
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_1_1_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_1_1_content_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_title_v2)
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_1_title_v2)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            // Links here, and in the next two sections, pass their href to openPrivacyLink, which
            // acts only on its two known keys.
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_2_1_content_v3, onUrlClicked = ListItemTapHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_2_title_v3)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_2_2_content_v4, onUrlClicked = ListItemLongPressHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_3_title_v2)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_2_2_content_v1, onUrlClicked = ListItemSwipeHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_4_title_v2)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_2_3_content_v1)
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_2_5_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_2_4_content_v1)
        }
        addSpacerView(container, 16f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p1_3_title_v2)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_content_v1)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_purpose_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_ask_before_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_turn_off_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_notification_close_v1)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_7_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_8_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_9_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_10_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_11_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_12_content_v1)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_13_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_14_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_15_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_16_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_17_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_18_content_v1)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_19_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_20_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_21_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_22_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_23_content_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p1_3_24_content_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p2_title_v1)
        }
        addSpacerView(container, 8f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p2_1_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p2_1_content_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p2_2_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            // Despite the handler's name, clicks here also go through openPrivacyLink.
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p2_2_content_v2, onUrlClicked = ListItemSelectHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p3_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p3_content_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p4_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p4_content_v2)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p5_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p5_content_v1)
        }
        addSpacerView(container, 24f)
        addTitleText(container) {
            setBoldTypeface()
            appendFormattedText(PrivacyPolicyStrings.privacy_policy_p6_title_v1)
        }
        addSpacerView(container, 8f)
        addBodyText(container) {
            // Every link in this text shows the privacy statement; the url is only logged.
            appendSpannedText(PrivacyPolicyStrings.privacy_policy_p6_content_v1, onUrlClicked = ClickLogHandler(this@UserInformationListActivity))
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            // Same device choice as the earlier block, but each branch has its own handler. A, B
            // and C all pass the href to openUri. The nested-true branch has no handler, so its
            // links do nothing.
            if (FileManagerUtils.isRealme()) {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_p6_content_2_realme_v2, onUrlClicked = TextActionHandlerA(this@UserInformationListActivity))
            } else if (KtAppUtils.isOnePlus()) {
                if (
                    KtAppUtils.isLegacyOnePlusOs()
                    || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                    || FeatureCompat.isOnePlus()
                ) {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_p6_content_2_oneplus_v1)
                } else {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_p6_content_2_oppo_v1, onUrlClicked = TextActionHandlerB(this@UserInformationListActivity))
                }
            } else {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_p6_content_2_oppo_v1, onUrlClicked = TextActionHandlerC(this@UserInformationListActivity))
            }
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            // Same device choice again, with no link handlers.
            if (FileManagerUtils.isRealme()) {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_address_realme_v1)
            } else if (KtAppUtils.isOnePlus()) {
                if (
                    KtAppUtils.isLegacyOnePlusOs()
                    || Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                    || FeatureCompat.isOnePlus()
                ) {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_address_oneplus_v1)
                } else {
                    appendSpannedText(PrivacyPolicyStrings.privacy_policy_address_2_oppo_v1)
                }
            } else {
                appendSpannedText(PrivacyPolicyStrings.privacy_policy_address_2_oppo_v1)
            }
        }
    }

    /**
     * Each block is four body texts (title, target, way, field) with no spacing between them, and
     * 16dp spacers between blocks. None is bold, and no link has a handler, so links here do
     * nothing when tapped.
     */
    private fun buildPersonalInfoSections(container: LinearLayoutCompat) {
        addSpacerView(container, 12f)
        addTitleText(container) {
            setCenterGravity()
            appendFormattedText(PrivacyPolicyStrings.collection_personal_information_title)
        }
        addSpacerView(container, 34f)
        addBodyText(container) {
            setLineSpacing(8f)
            // This string takes a single date argument, unlike the policy header.
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_update_time, arrayOf(formatUpdateDate()))
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_title_sub)
        }
        addSpacerView(container, 24f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p1_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p1_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p1_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p1_field)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p3_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p3_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p3_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p3_field)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p4_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p4_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p4_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p4_field)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_cloud_docs_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_cloud_docs_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_cloud_docs_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_cloud_docs_field)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_third_app_files_title_1)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_third_app_files_target_1)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_third_app_files_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_third_app_files_field_2)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p5_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p5_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p5_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p5_field)
        }
        addSpacerView(container, 16f)
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p6_title)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p6_target)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p6_way)
        }
        addBodyText(container) {
            appendSpannedText(PrivacyPolicyStrings.collection_personal_information_p6_field)
        }
    }

    /**
     * Parses one fixed date with an ICU pattern in the default locale, then formats it for the
     * current locale. Hong Kong and simplified Chinese use the default locale's MEDIUM style,
     * Taiwan uses an explicit pattern, and any other locale uses English MEDIUM. Any exception is
     * logged, and the fixed source string is returned unchanged.
     */
    private fun formatUpdateDate(): String {
        return try {
            val originalFormat = SimpleDateFormat("yyyy年M月d日")
            val date: Date? = originalFormat.parse("2023年8月25日")
            FileLogger.i(TAG, date.toString())
            when {
                LocaleUtils.isHongKongChinese() -> DateFormat.getDateInstance(
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                ).format(date)
                LocaleUtils.isTaiwanChinese() -> SimpleDateFormat("yyyy 年 M 月 d 日", Locale.getDefault()).format(date)
                LocaleUtils.isSimplifiedChinese() -> DateFormat.getDateInstance(
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                ).format(date)
                else -> DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date)
            }
        } catch (e: Exception) {
            FileLogger.exception(TAG, e)
            "2023年8月25日"
        }
    }

    /**
     * Without a network connection, it shows a toast and returns before looking at the link. Only
     * the two keys below are handled; any other string is ignored silently.
     */
    private fun openPrivacyLink(link: String) {
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(FileManagerStringIds.no_internet_connection)
            return
        }
        if (link == "cloudService") {
            openUri("cloudapp://cloud.example/route?pageType=2&pageId=12&needLogin=false&pageUrl=https%3A%2F%2Fstatic.cloud.example%2Fprivacystatement.html%3FFLEXIBLE-WINDOW%3Dfalse%26BRAND-SHOW-TYPE%3D2%26CLOUD-LANG%3Dzh-CN%26CLOUD-LANGTAG%3Dzh-CN%26enter_id%3D2%26CLOUD-SYSTEM-OS%3D2%26CLOUD-EXP%3Dfalse%26statics%3Dtrue%26CLOUD-THEME-STYLE%3D1")
        } else if (link == "personalAccount") {
            // The order of the checks decides the tag sent in the query; any locale that matches
            // none of them gets en-US.
            val language = if (LocaleUtils.isSimplifiedChinese()) {
                "zh-CN"
            } else if (LocaleUtils.isHongKongChinese()) {
                "zh-HK"
            } else if (LocaleUtils.isTaiwanChinese()) {
                "zh-TW"
            } else {
                "en-US"
            }
            openUri("https://account.example/agreement/privacy-policy/account/mainland/v20230829/index.html?language=$language")
        }
    }

    /**
     * Each handler is a function object holding the activity, so it can be passed as onUrlClicked.
     * Nested classes in Kotlin may call the activity's private methods. This one sends the href to
     * openPrivacyLink.
     */
    class ListItemSelectHandler(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openPrivacyLink(url)
        }
    }

    /**
     * A, B and C behave identically; each opens the href with openUri.
     */
    class TextActionHandlerA(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openUri(url)
        }
    }

    class TextActionHandlerB(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openUri(url)
        }
    }

    class TextActionHandlerC(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openUri(url)
        }
    }

    /**
     * Logs the click and shows the privacy statement.
     */
    private class ClickLogHandler(private val activity: UserInformationListActivity) : (String) -> Unit {

        /**
         * The url reaches only the log; the statement shown does not depend on it.
         */
        override fun invoke(url: String) {
            FileLogger.d(TAG, "click:$url")
            PermissionUtils.showPrivacyStatement(activity)
        }
    }

    /**
     * Ignores the clicked url and saves the captured container's text.
     */
    private class LayoutUpdateHandler(
        private val activity: UserInformationListActivity,
        private val container: LinearLayoutCompat,
    ) : (String) -> Unit {

        override fun invoke(url: String) {
            activity.saveToDownload(container)
        }
    }

    /**
     * Stacks another instance of this screen with the personal information list on top of the
     * policy.
     */
    private class ModeSelectHandler(private val activity: UserInformationListActivity) : (String) -> Unit {
        /**
         * The url is ignored. 2 is not PrivacyPolicy, so the new instance's loadContent builds the
         * personal information sections.
         */
        override fun invoke(url: String) {
            start(activity, 2)
        }
    }

    /**
     * These three handlers behave identically: each sends the href to openPrivacyLink.
     */
    private class ListItemTapHandler(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openPrivacyLink(url)
        }
    }

    private class ListItemLongPressHandler(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openPrivacyLink(url)
        }
    }

    private class ListItemSwipeHandler(private val activity: UserInformationListActivity) : (String) -> Unit {
        override fun invoke(url: String) {
            activity.openPrivacyLink(url)
        }
    }

    /**
     * Only ActivityNotFoundException is caught and logged; any other failure from startActivity
     * propagates to the click.
     */
    private fun openUri(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLogger.e(TAG, "openUri no activity for link", e)
        }
    }

    /**
     * The text is collected on the calling thread, before the switch to IO, because views are read
     * there. TextViews contribute their text and any other child adds two newlines, so title,
     * spacer and body become "Title\n\nBody". Adjacent TextViews are joined with no separator.
     */
    private fun saveToDownload(container: LinearLayoutCompat) {
        val stringBuffer = StringBuffer()
        for (i in 0 until container.childCount) {
            val childAt = container.getChildAt(i)
            if (childAt is TextView) {
                stringBuffer.append(childAt.text)
            } else {
                stringBuffer.append("\n\n")
            }
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The display name is the policy title string with no extension; the MIME type
                // marks the file as plain text.
                val fileName = getString(PrivacyPolicyStrings.privacy_policy_title_v1)
                val mimeType = "text/plain"
                val downloadsUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                // Removes earlier Downloads entries with the same name and type, so a repeated
                // save replaces them instead of adding another one.
                container.context.contentResolver.delete(
                    downloadsUri,
                    "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? AND ${MediaStore.MediaColumns.MIME_TYPE} = ?",
                    arrayOf(fileName, mimeType)
                )

                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                }
                // If insert returns null, nothing is written and no toast appears. Exceptions are
                // only logged.
                val fileUri = container.context.contentResolver.insert(downloadsUri, values)
                fileUri?.let {
                    container.context.contentResolver.openOutputStream(it)?.let { out ->
                        ByteArrayInputStream(stringBuffer.toString().toByteArray()).use { input ->
                            out.use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                    onPolicyDownloaded()
                }
            } catch (e: Exception) {
                FileLogger.e(TAG, "saveToDownload e:${e}")
            }
        }
    }

    /**
     * Converts the measured root width to dp and picks a margin by window type: 3 takes the large
     * dimension, 2 the middle one, and any other value the default. It needs a completed layout,
     * because rootView.width is 0 before that.
     */
    private fun applyHorizontalMargins() {
        val rootWidthDp: Int = DisplayUtils.pxToDp(this, rootView.width)
        val windowType: Int = WindowUtils.getWindowTypeByDp(rootWidthDp, 0)
        val margin: Int = when (windowType) {
            3 -> this.resources.getDimensionPixelSize(
                UserInfoDimens.user_info_horizontal_margin_large
            )

            2 -> this.resources.getDimensionPixelSize(
                UserInfoDimens.user_info_horizontal_margin_middle
            )

            else -> {
                this.resources.getDimensionPixelSize(UserInfoDimens.user_info_horizontal_margin)
            }
        }
        (scrollView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMarginStart(margin)
            it.setMarginEnd(margin)
            scrollView.layoutParams = it
        }
    }

    /**
     * Called from the IO coroutine in saveToDownload; it moves to the main thread for the toast.
     * lifecycleScope is cancelled on destroy, so no toast appears after that.
     */
    fun onPolicyDownloaded() {
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShortToast(PrivacyPolicyStrings.privacy_policy_downloaded_tips)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the insets listener, so no further insets dispatch re-arms the layout listener.
        rootView.setOnApplyWindowInsetsListener(null)
    }

    /**
     * Only the up arrow is handled here, by finishing; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
