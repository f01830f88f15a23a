/*
 * Builds and shows a scrollable page of policy text about personal information, assembled in code
 * rather than from a layout. onCreate inflates the layout, and initView sets up the toolbar and
 * fills the container through buildContent. buildContent stacks header and body TextViews with
 * spacers between them. Each text comes from an HTML string resource that applySpannedText
 * recolours and whose links it makes tappable. Window insets trigger a one-shot global-layout pass
 * that sets the scroll view's side margins from the window width, and configuration changes
 * re-apply the app bar padding and the injected toolbar layout.
 */
package com.coloros.filemanager.export

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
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
import androidx.core.net.toUri
import androidx.core.text.parseAsHtml
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.base.edge.EdgeToEdgeActivity
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.DeviceStatusUtils as NetworkUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.DensityUtil as DimenUtils
import com.velvatra.common.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import app.animation.DisplayUtils
import app.fold.FoldConfig
import appinit.AppInitHelper
import java.text.DateFormat
import java.util.Locale
import app.ui.toolbar.ToolbarListener as AgreementService
import ui.span.ColorClickableSpan as TappableSpan

/**
 * Also listens to UIConfigMonitor, so fold or window changes reach onUIConfigChanged as well as
 * the normal configuration callback.
 */
class PersonalInfoListActivity : EdgeToEdgeActivity(),
    UIConfigMonitor.UIConfigListener {

    /**
     * Black at 85% alpha, built with the float overload of Color.argb. The same colour is used for
     * every body and header TextView and for the colour spans added in applySpannedText.
     */
    private val textColor = Color.argb(0.85f,0f,0f,0f)

    private lateinit var rootView: View
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: COUIToolbar
    private lateinit var scrollView: View
    /**
     * Must be set before setupContent runs, because addBodyText reads it to decide font padding
     * for every body TextView.
     */
    private var isThai = false

    /**
     * Runs once per registration, after layout, so rootView.width is measured and not zero when
     * the margins are computed.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing first makes this a one-shot; each insets dispatch re-adds it, so each inset
            // change causes exactly one margin update.
            rootView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            // 根据窗口尺寸在合适时机应用 margin
            updateScrollMargins()
        }
    }

    /**
     * setContentView must come before initView, because initView looks up views by id and they
     * exist only once the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarStyle(this)
        AppInitHelper.getInstance().init(this)
        setContentView(getLayoutId())
        initView()
    }

    private fun getLayoutId(): Int = R.layout.activity_user_agreement

    /**
     * Each inset dispatch schedules a margin update for after the next layout. On API 30 and above
     * the insets are reported as consumed; below that they are passed on unchanged.
     */
    private val insetsListener = View.OnApplyWindowInsetsListener { _, windowInsets ->
        rootView.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        if (AndroidVersionChecks.isAtLeastApi30()) {
            WindowInsets.CONSUMED
        } else {
            windowInsets
        }
    }

    private fun initView() {
        rootView = findViewById(R.id.rootView)
        appBarLayout = findViewById(com.velvatra.common.R.id.appbar_layout)
        toolbar = findViewById(com.velvatra.common.R.id.toolbar)
        scrollView = findViewById(R.id.scrollView)
        val resources = this.resources
        // The same string resource is reused as the centred header at the top of the content.
        toolbar.title = resources.getString(R.string.collect_personal_infomation_title_copy)
        isThai = isThaiLocale()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Applied before any content is built, so the first layout already has the right top
        // padding.
        updateAppBarPadding()

        setupContent()

        rootView.setOnApplyWindowInsetsListener(insetsListener)

        // The toolbar hooks are optional: when the injector returns null, both calls are skipped
        // and the plain toolbar setup stays.
        val oemList = Injector.injectFactory<AgreementService>()
        oemList?.applyToolbarLayout(
            toolbar,
            rootView,
            window.decorView,
            this.resources.configuration,
            this
        )
        oemList?.bindToolbarView(window.decorView, this@PersonalInfoListActivity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the new configuration so the monitor can notify listeners such as
        // onUIConfigChanged.
        UIConfigMonitor.instance.updateConfiguration(newConfig)
    }

    /**
     * Re-applies only the app bar padding and the toolbar layout. Scroll margins are refreshed
     * separately through the insets and layout listeners.
     */
    override fun onUIConfigChanged(configs: Collection<FoldConfig>) {
        updateAppBarPadding()
        val oemList = Injector.injectFactory<AgreementService>()
        oemList?.applyToolbarLayout(
            toolbar,
            rootView,
            window.decorView,
            resources.configuration,
            this
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the insets listener so it cannot schedule further layout callbacks on a
        // destroyed activity.
        rootView.setOnApplyWindowInsetsListener(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow enabled in initView; it simply closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Set small text size (12sp)
     */
    private fun TextView.setSmallTextSize() {
        this.textSize = 12f
    }

    /**
     * Set large text size (16sp)
     */
    private fun TextView.setLargeTextSize() {
        this.textSize = 16f
    }

    /**
     * Set center gravity
     */
    private fun TextView.setCenterGravity() {
        this.gravity = Gravity.CENTER
    }

    /**
     * Add spacer with specified height in dp
     */
    private fun LinearLayoutCompat.addSpacer(heightDp: Float) {
        // heightDp is truncated to Int before conversion, so 12.5f is treated as 12.
        val spacerHeight = DimenUtils.dpToPx(MyApplication.getContext(), heightDp.toInt())
        val spacer = View(this.context)
        // One pixel wide; only the height matters inside the vertical container.
        spacer.layoutParams = ViewGroup.LayoutParams(
            1,
            spacerHeight.toInt()
        )
        this.addView(spacer)
    }

    /**
     * Add body text with specified styling
     */
    private fun LinearLayoutCompat.addBodyText(
        block: TextView.() -> Unit
    ) {
        val textView = TextView(this.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Set default text styling for body text
            gravity = Gravity.START
            setTextSize(14f)
            setTextColor(textColor)
            // Thai text keeps the font's extra top and bottom padding; every other language drops
            // it.
            setIncludeFontPadding(isThai)
            // Adds 5 scaled by density and font scale as extra spacing. For example, density 3 and
            // fontScale 1.0 give 15px added to each line with a multiplier of 1.0.
            setLineSpacingScaled(5f)
            // Apply custom styling
            block()
        }
        this.addView(textView)
    }

    /**
     * Add header text with specified styling
     */
    private fun LinearLayoutCompat.addHeaderText(
        block: TextView.() -> Unit
    ) {
        val textView = TextView(this.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Set default text styling for header
            gravity = Gravity.START
            setLargeTextSize()
            applyTextColor()
            setIncludeFontPadding(false)
            // Apply custom styling
            block()
        }
        this.addView(textView)
    }

    /**
     * Append formatted text to TextView
     */
    private fun TextView.appendFormattedText(
        resId: Int,
        vararg args: String
    ) {
        // String.format placeholders in the resource are filled from args; with no args the raw
        // resource string is appended.
        val text=context.resources.getString(resId, *args)
        append(text)
    }

    /**
     * Apply spanned text to TextView
     */
    private fun TextView.applySpannedText(
        resId: Int,
        args: Array<String>,
        onLinkClick: ((String) -> Unit)? = null
    ) {
        val fullText = context.resources.getString(resId, *(args))
        // Parsing the formatted string turns HTML tags into spans. The cast lets those spans be
        // edited in place before the text is appended.
        val spannable = fullText.parseAsHtml() as SpannableStringBuilder

        //修改html对应的加粗span的颜色和下划线span
        val styleSpans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
        // Only bold spans get an explicit colour here. Text outside them keeps the TextView's own
        // colour.
        styleSpans.filter { it.style == Typeface.BOLD }.forEach { span ->
            val spanStart = spannable.getSpanStart(span)
            val spanEnd = spannable.getSpanEnd(span)
            val spanFlags = spannable.getSpanFlags(span)

            val colorSpan = ForegroundColorSpan(textColor)
            // URLSpan is a ClickableSpan, so parsed links inside bold text are found here and left
            // without the colour span.
            val clickableSpan = spannable.getSpans(spanStart, spanEnd, ClickableSpan::class.java)

            // With no clickable part inside, the whole bold range is coloured with the span's
            // original flags.
            if (clickableSpan.isEmpty()) {
                spannable.setSpan(colorSpan, spanStart, spanEnd, spanFlags)
            } else {
                val clickableSpans = clickableSpan
                var start = spanStart
                var end: Int
                // Colours only the gaps between clickable spans. For bold 0..20 with a link at
                // 5..10, start 0 and end 5 colour 0..5, start becomes 10, and the tail step after
                // the loop colours 10..20.
                clickableSpans.forEach { clickSpan ->
                    val clickableStart = spannable.getSpanStart(clickSpan)
                    val clickableEnd = spannable.getSpanEnd(clickSpan)
                    // 处理普通文字部分（有颜色样式，无可点击）
                    end = clickableStart
                    if (end > start) spannable.setSpan(ForegroundColorSpan(textColor), start, end, spanFlags)
                    // 记录可点击部分范围
                    start = maxOf(start, clickableEnd)
                }
                // 处理剩余文字部分，添加颜色span
                end = spanEnd
                if (end > start) spannable.setSpan(ForegroundColorSpan(textColor), start, end, spanFlags)
            }
        }

        // 处理URL点击属性
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        // Each parsed link is swapped for a TappableSpan on the same range and with the same
        // flags. A tap passes the link's href string to onLinkClick, or does nothing when no
        // callback was given.
        urlSpans.forEach { span ->
            val spanStart = spannable.getSpanStart(span)
            val spanEnd = spannable.getSpanEnd(span)
            val spanFlags = spannable.getSpanFlags(span)
            val customClickableSpan = TappableSpan(context).apply {
                setClickListener {
                    onLinkClick?.invoke(span.url)
                }
            }
            spannable.removeSpan(span)
            spannable.setSpan(customClickableSpan, spanStart, spanEnd, spanFlags)
        }

        append(spannable)
        // Without LinkMovementMethod, taps on the clickable spans are never delivered.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Set text color
     */
    private fun TextView.applyTextColor() {
        this.setTextColor(textColor)
    }

    /**
     * Set bold style
     */
    private fun TextView.setBoldStyle() {
        this.typeface = Typeface.create(this.typeface, Typeface.BOLD)
    }

    /**
     * Apply size-specific margins
     */
    private fun updateScrollMargins() {
        // Converts the measured width to dp and maps the window type to a margin resource: type 2
        // uses the middle margin, type 3 the large one, and type 1 or any other value the default
        // margin.
        val widthDp = DisplayUtils.pxToDp(this, rootView.width)
        val columnType = WindowUtils.getWindowTypeByDp(widthDp, 0)
        val marginResId = when (columnType) {
            1 -> R.dimen.user_info_horizontal_margin
            2 -> R.dimen.user_info_horizontal_margin_middle
            3 -> R.dimen.user_info_horizontal_margin_large
            else -> R.dimen.user_info_horizontal_margin
        }
        val margin = resources.getDimensionPixelSize(marginResId)
        // If the scroll view's params are not MarginLayoutParams, nothing changes. Setting the
        // params back makes the new margins take effect.
        val params = scrollView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.let {
            it.marginStart = margin
            it.marginEnd = margin
            scrollView.layoutParams = it
        }
    }

    /**
     * Check if locale is Thai
     */
    private fun isThaiLocale(): Boolean {
        var isTh = false
        runCatching {
            // Matches on the language prefix only, so any locale whose language starts with th
            // counts. On any exception it logs and returns false.
            val locale = resources.configuration.locale
            val language = locale.language
            isTh = language.startsWith("th")
            FileLog.i("PersonalInfoListActivity", "checkLocalTh language ${locale.language}, isTh ${isTh}")
        }.onFailure {
            FileLog.logError("PersonalInfoListActivity", "checkLocalTh error", it)
        }
        return isTh
    }

    /**
     * Handle link clicks
     */
    private fun onLinkClick(clickTag: String) {
        // Without a network connection a toast is shown and no tag is handled.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showShortToast(com.velvatra.common.R.string.no_internet_connection)
            return
        }
        // The tag is the href text from the HTML string resource. Only personalInfoProtectPolicy
        // does anything; any other tag is ignored.
        when (clickTag) {
            "personalInfoProtectPolicy" -> PermissionUtils.showPrivacyStatement(this)
        }
    }

    /**
     * Parse the fixed update date into milliseconds
     */
    private fun getUpdateTimeMillis(): Long {
        val timeString = "2024年10月17日"
        // Parses a fixed date string with a Chinese-locale pattern. A null parse result becomes
        // 0L.
        val formatter = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        return formatter.parse(timeString)?.time ?: 0L
    }

    private fun formatEnglishDate(): String{
        return try {
            // This pattern uses the default locale. Any parse or format exception is logged, and
            // the unparsed source string is returned instead.
            val originalFormat = SimpleDateFormat("yyyy年M月d日")
            val parsedDate = originalFormat.parse("2024年10月17日")
            FileLog.i("PersonalInfoListActivity", parsedDate.toString())
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(parsedDate)
        } catch (e: Exception) {
            FileLog.logException("PersonalInfoListActivity", e)
            "2024年10月17日"
        }
    }

    /**
     * Format update time
     */
    private fun formatUpdateTime(): String {
        // Produces a date with the year in the formatting conventions of the application context's
        // locale. It is inserted into the update-time string resource.
        return DateUtils.formatDateTime(
            MyApplication.getContext(),
            getUpdateTimeMillis(),
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )
    }

    /**
     * Update AppBar padding
     */
    private fun updateAppBarPadding() {
        // The status bar height is the usual top padding. A tablet in multi-window mode uses a
        // fixed 16dp dimension instead.
        var toolbarPaddingTop = DeviceUtils.statusBarHeight()
        if (ModelUtils.isTablet() && isInMultiWindowMode) {
            toolbarPaddingTop = MyApplication.getContext().resources.getDimensionPixelOffset(
                com.velvatra.common.R.dimen.dimen_16dp
            )
        }
        appBarLayout.setPadding(0, toolbarPaddingTop, 0, 0)
    }

    /**
     * Set line spacing based on screen density and font scale
     */
    private fun TextView.setLineSpacingScaled(iosStandardSpacing: Float) {
        val fontScale = resources.configuration.fontScale
        val density = resources.displayMetrics.density
        // The result is in pixels, because setLineSpacing takes an additive pixel amount.
        val adjustedLineSpacing = iosStandardSpacing * density * fontScale
        setLineSpacing(adjustedLineSpacing, 1.0f)
    }

    /**
     * Fill the container with the policy content
     */
    private fun setupContent() {
        intent.getIntExtra("pageType", 1)
        val container = findViewById<LinearLayoutCompat>(R.id.container)
        // Clears the container first, so building again does not duplicate the content.
        container.removeAllViews()
        container.buildContent()
    }

    /**
     * Open the URL with an ACTION_VIEW intent
     */
    private fun openUrl(url: String) {
        val webPage: Uri = url.toUri()
        val webIntent = Intent(Intent.ACTION_VIEW, webPage)
        // If no app can handle the URL, the failure is only logged and the tap has no visible
        // effect.
        try {
            startActivity(webIntent)
        } catch (e: ActivityNotFoundException) {
            FileLog.e("PersonalInfoListActivity", "openUrl no activity for link", e)
        }
    }

    /**
     * Build the policy content
     */
    private fun LinearLayoutCompat.buildContent() {
        // Sections are separated by 24dp spacers, and a bold heading is separated from its own
        // content by 12dp spacers.
        addSpacer(8f)

        addHeaderText {
            setCenterGravity()
            setBoldStyle()
            appendFormattedText(R.string.collect_personal_infomation_title_copy)
        }

        addSpacer(24f)

        addBodyText {
            val currentLocale = Locale.getDefault()
            if (currentLocale == Locale.getDefault()) {
                applySpannedText(R.string.collect_personal_infomation_update_time, arrayOf(formatUpdateTime()))
            } else if (currentLocale == Locale.ENGLISH) {
                applySpannedText(R.string.collect_personal_infomation_update_time, arrayOf(formatEnglishDate()))
            }
            // Applied after appending; the size covers the whole TextView, so the update-time line
            // is 12sp.
            setSmallTextSize()
        }

        addSpacer(24f)

        // The intro text is chosen by brand checks from FileManagerUtils, falling back to the last
        // resource.
        addBodyText {
            if (FileManagerUtils.isRealme()) {
                applySpannedText(R.string.collect_personal_infomation_content_realme, emptyArray())
            } else if (FileManagerUtils.isOnePlusBrand()) {
                applySpannedText(R.string.collect_personal_infomation_content_1plus, emptyArray())
            } else {
                applySpannedText(R.string.collect_personal_infomation_content_oppo, emptyArray())
            }
        }

        addSpacer(24f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_content_1, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_content_2, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            // The bold typeface is set on the view before appending, so the entire heading renders
            // bold, not just the tagged spans.
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_1, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_1_content, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_2, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_2_content_1, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_2_content_1_1, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_3, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_3_content, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_3_content_1, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_4, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_4_content, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_5, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_5_content, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_5_content_list_1, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_5_content_list_2, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_5_content_list_3, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            setBoldStyle()
            applySpannedText(R.string.collect_personal_infomation_title_6, emptyArray())
        }

        addSpacer(12f)

        addBodyText {
            // Links in this text are routed by their href tag to onLinkClick and not opened as
            // URLs.
            applySpannedText(R.string.collect_personal_infomation_title_6_content_1, emptyArray()) { onLinkClick(it) }
        }

        addSpacer(24f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_6_content_2, emptyArray())
        }

        addSpacer(24f)

        addBodyText {
            applySpannedText(R.string.collect_personal_infomation_title_6_content_3, emptyArray()) { onLinkClick(it) }
        }

        addSpacer(24f)

        // Here hrefs are opened directly as URLs. In the two-string branch, only the second string
        // passes a callback, so links in the first string do nothing when tapped.
        addBodyText {
            if (FileManagerUtils.isRealme()) {
                applySpannedText(R.string.collect_personal_infomation_title_6_content_3_realme, emptyArray()) { openUrl(it) }
            } else if (FileManagerUtils.isOnePlusBrand()) {
                applySpannedText(R.string.collect_personal_infomation_title_6_content_3_1plus_1, emptyArray())
                // The blank line separates the two appended strings inside the same TextView.
                append("\n\n")
                applySpannedText(R.string.collect_personal_infomation_title_6_content_3_1plus_2, emptyArray()) { openUrl(it) }
            } else {
                applySpannedText(R.string.collect_personal_infomation_title_6_content_3_oppo, emptyArray()) { openUrl(it) }
            }
        }
    }

    companion object
}
