/*
 * Shows a user agreement screen whose whole body is built at runtime from string resources rather
 * than from a layout file. onCreate runs initViews, and initViews calls populateContent, which
 * fills the container with TextViews separated by fixed-height spacers. Each paragraph string is
 * parsed as HTML by appendLinkText, which recolours bold ranges and swaps every URLSpan for a
 * clickable span that hands the href to handlePolicyLink or openUrl.
 * AgreementCompat.isNewAgreement and the FileManagerUtils brand checks choose among string
 * variants. Layout is kept current from two paths: window insets trigger a one-shot recomputation
 * of the horizontal margins from the root width, and onUIConfigChanged re-applies the top padding
 * and the toolbar layout.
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
import androidx.core.text.HtmlCompat

import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.MyApplication
import com.velvatra.common.R as CommonR
import com.velvatra.common.base.edge.EdgeToEdgeActivity
import app.fold.FoldConfig
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DensityUtil as DisplayUtils
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.DeviceStatusUtils as NetworkUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.WindowUtils
import com.google.android.material.appbar.AppBarLayout

import compat.AgreementCompat

import java.util.ArrayList
import java.util.Locale

import app.animation.DisplayUtils as ScreenSizeUtils

import app.ui.toolbar.ToolbarListener as AgreementService

import ui.span.ColorClickableSpan as LinkClickableSpan

import appinit.AppInitHelper

class UserAgreementActivity : EdgeToEdgeActivity(), UIConfigMonitor.UIConfigListener {

    /**
     * The lateinit views are assigned only in initViews, so the listeners below and
     * onUIConfigChanged rely on initViews having run first.
     */
    private lateinit var rootView: View
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: COUIToolbar
    private lateinit var scrollView: View

    /**
     * True when the configured language code starts with "th"; it must be set before
     * populateContent because addTextView reads it to decide includeFontPadding.
     */
    private var isThai: Boolean = false
    /**
     * Black at 85% alpha, built with the float overload of Color.argb. Body text, small titles and
     * the bold ranges inside parsed HTML all share this colour.
     */
    private val textColor: Int = Color.argb(0.85f, 0f, 0f, 0f)

    /**
     * Each time insets are dispatched, a global layout listener is queued so that updateMargins
     * runs after the next layout, when rootView.width is known. On API 30 and above the insets are
     * returned as CONSUMED, so children receive none; on older versions they pass through
     * unchanged.
     */
    private val insetsListener = View.OnApplyWindowInsetsListener { _, insets ->
        rootView.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        if (AndroidVersionChecks.isAtLeastApi30()) WindowInsets.CONSUMED else insets
    }

    /**
     * One-shot listener: it unregisters itself before doing any work, so each insets dispatch
     * leads to at most one margin update rather than one on every later layout pass.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            rootView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            updateMargins()
        }
    }

    /**
     * The order matters: setContentView must come before initViews, because initViews looks up
     * views by id and assigns the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarStyle(this)
        AppInitHelper.getInstance().init(this)
        setContentView(getLayoutId())
        initViews()
    }

    /**
     * Forwards the new configuration to the shared UIConfigMonitor; this activity gets its own
     * layout callback through onUIConfigChanged as a UIConfigMonitor.UIConfigListener.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UIConfigMonitor.instance.updateConfiguration(newConfig)
    }

    /**
     * Detaches the insets listener so the root view no longer holds a reference to this activity's
     * listener after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        rootView.setOnApplyWindowInsetsListener(null)
    }

    /**
     * The home item is the up arrow enabled in initViews, and it simply closes the screen; every
     * other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Re-applies the top padding, which depends on multi-window mode, and asks the injected
     * toolbar factory to lay out the toolbar again. If the injector returns null, only the padding
     * changes.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        applyTopPadding()
        val coordinator = Injector.injectFactory<AgreementService>()
        coordinator?.applyToolbarLayout(toolbar, rootView, window.decorView, resources.configuration, this)
    }

    private fun getLayoutId(): Int = R.layout.activity_user_agreement

    /**
     * Finds the views, sets up the toolbar as the support action bar, and builds the content.
     * setSupportActionBar has to precede the supportActionBar call, which is null until then. The
     * injected factory lays out and binds the toolbar only if injection returns an instance.
     */
    private fun initViews() {
        rootView = findViewById(R.id.rootView)
        appBarLayout = findViewById(CommonR.id.appbar_layout)
        toolbar = findViewById(CommonR.id.toolbar)
        scrollView = findViewById(R.id.scrollView)

        toolbar.title = resources.getString(CommonR.string.user_agreement_title_top)
        isThai = checkLocalTh()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        applyTopPadding()

        populateContent()
        rootView.setOnApplyWindowInsetsListener(insetsListener)
        val coordinator = Injector.injectFactory<AgreementService>()
        coordinator?.applyToolbarLayout(toolbar, rootView, window.decorView, resources.configuration, this)
        coordinator?.bindToolbarView(window.decorView, this)
    }

    /**
     * Pads the app bar from the top with the status bar height. On a tablet in multi-window mode,
     * the 16dp dimension from the application resources is used instead.
     */
    private fun applyTopPadding() {
        val topPadding = StatusBarUtils.getStatusBarHeight()
        val finalTopPadding = if (ModelUtils.isTablet() && isInMultiWindowMode) {
            MyApplication.appContext.resources.getDimensionPixelOffset(CommonR.dimen.dimen_16dp)
        } else {
            topPadding
        }
        appBarLayout.setPadding(0, finalTopPadding, 0, 0)
    }

    /**
     * Reads the deprecated Configuration.locale and checks whether its language code starts with
     * "th". Any Throwable is logged and yields false, so a failure only affects font padding.
     */
    private fun checkLocalTh(): Boolean {
        var isTh = false
        try {
            val locale = resources.configuration.locale
            val language = locale.language
            isTh = language.startsWith("th")
            FileLog.i("UserAgreementActivity", "checkLocalTh language ${locale.language}, isTh $isTh")
        } catch (e: Throwable) {
            FileLog.e("UserAgreementActivity", "checkLocalTh error", e)
        }
        return isTh
    }

    /**
     * Picks a horizontal margin for the scroll view from the root width converted to dp.
     * WindowUtils.getWindowTypeByDp maps that width to a type, and types 1, 2 and 3 select the
     * normal, middle and large dimension. Any other value falls back to the normal margin, so the
     * result is never left unset.
     */
    private fun updateMargins() {
        val screenType = WindowUtils.getWindowTypeByDp(
            ScreenSizeUtils.pxToDp(this, rootView.width),
            0
        )
        val resId = when (screenType) {
            1 -> R.dimen.user_info_horizontal_margin
            2 -> R.dimen.user_info_horizontal_margin_middle
            3 -> R.dimen.user_info_horizontal_margin_large
            else -> R.dimen.user_info_horizontal_margin
        }
        val margin = resources.getDimensionPixelSize(resId)
        // The safe cast skips the update if the scroll view's parent gives it layout params
        // without margins. Reassigning layoutParams is what makes the view request a new layout
        // with the changed margins.
        val params = scrollView.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.marginStart = margin
            params.marginEnd = margin
            scrollView.layoutParams = params
        }
    }

    /**
     * Creates a full-width, start-aligned TextView with the 16sp size, the shared colour and no
     * font padding. setup runs after these defaults, so a caller can override any of them. It
     * returns parent, although no caller in this class uses the return value.
     */
    private fun addSmallTitleView(parent: LinearLayoutCompat, setup: ((TextView) -> Unit)): LinearLayoutCompat {
        val textView = TextView(parent.context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = params
        textView.gravity = Gravity.START
        applyMediumTextSize(textView)
        applyTextColor(textView)
        textView.includeFontPadding = false
        setup(textView)
        parent.addView(textView)
        return parent
    }

    /**
     * Body paragraph: 14sp in the shared colour, with 5dp of extra line spacing. Font padding is
     * turned on only when isThai is true. As in addSmallTitleView, setup runs last and can
     * override any of this.
     */
    private fun addTextView(parent: LinearLayoutCompat, setup: ((TextView) -> Unit)): LinearLayoutCompat {
        val textView = TextView(parent.context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = params
        textView.gravity = Gravity.START
        textView.textSize = 14f
        textView.setTextColor(textColor)
        textView.includeFontPadding = isThai
        setLineSpacing(textView, 5f)
        setup(textView)
        parent.addView(textView)
        return parent
    }

    /**
     * Converts the dp spacing to pixels and also scales it by the user's font scale, so the gaps
     * grow with the text. For example, 5dp at density 3.0 and fontScale 1.15 gives 5 × 3 × 1.15 =
     * 17.25px added to each line, with the multiplier left at 1.0.
     */
    private fun setLineSpacing(view: TextView, spacingDp: Float) {
        val scale = view.resources.configuration.fontScale
        val metrics = view.resources.displayMetrics
        view.setLineSpacing(spacingDp * metrics.density * scale, 1.0f)
    }

    /**
     * Adds a 1px-wide empty view that only supplies vertical space. heightDp is truncated by toInt
     * before conversion, so 24f becomes 24dp but 8.9f would become 8dp. The conversion uses the
     * application context's density.
     */
    private fun addSpacer(parent: LinearLayoutCompat, heightDp: Float): LinearLayoutCompat {
        val spacer = View(parent.context)
        val params = ViewGroup.LayoutParams(
            1,
            DisplayUtils.dpToPx(MyApplication.appContext, heightDp.toInt())
        )
        spacer.layoutParams = params
        parent.addView(spacer)
        return parent
    }

    /**
     * Clearing the container first means a repeated call rebuilds the text instead of appending a
     * second copy. The title blocks must be added before the content blocks so the sections appear
     * in order.
     */
    private fun populateContent() {
        val container = findViewById<LinearLayoutCompat>(R.id.container)
        container.removeAllViews()
        addTitleViews(container)
        addContentViews(container)
    }

    /**
     * Receives the href of a link clicked in the policy paragraph. With no network it shows a
     * toast and stops. With a connection, only the exact href "personalInfoProtectPolicy" opens
     * the privacy statement; any other href is ignored without feedback.
     */
    fun handlePolicyLink(url: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(CommonR.string.no_internet_connection)
            return
        }
        when (url) {
            "personalInfoProtectPolicy" -> {
                PermissionUtils.showPrivacyStatement(this)
            }
        }
    }

    /**
     * Application context, used by formatUpdateTime for DateUtils so the date is formatted with
     * app-level resources.
     */
    private val context get() = MyApplication.appContext

    /**
     * Opens the href with an ACTION_VIEW intent. If no installed app can handle it, the
     * ActivityNotFoundException is logged and the click has no visible effect.
     */
    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            FileLog.e("UserAgreementActivity", "openUrl no activity for link", e)
        }
    }

    /**
     * Returns one of two fixed date strings, chosen by AgreementCompat.isNewAgreement. Both are
     * written in the exact pattern that parseUpdateTimeMillis expects.
     */
    fun getUpdateDateString(): String {
        return if (AgreementCompat.isNewAgreement()) {
            "2025年3月11日"
        } else "2024年10月17日"
    }

    /**
     * Parses the fixed date with the ICU formatter, using the matching pattern and Locale.CHINA so
     * the CJK year, month and day markers are recognised whatever the device locale. The result is
     * in the default time zone, and a null result becomes 0L.
     */
    private fun parseUpdateTimeMillis(): Long {
        val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        val dateStr = getUpdateDateString()
        return sdf.parse(dateStr)?.time ?: 0L
    }

    /**
     * Reformats the parsed instant as a date with a year in the user's own locale, so the
     * displayed update time follows the device language even though the source string does not.
     */
    private fun formatUpdateTime(): String {
        return DateUtils.formatDateTime(
            context,
            parseUpdateTimeMillis(),
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )
    }

    /**
     * Appends a resource string formatted with args at the end of the view's existing text, so
     * several calls build up one paragraph.
     */
    private fun appendText(textView: TextView, resId: Int, vararg args: String) {
        textView.append(textView.context.resources.getString(resId, *args))
    }

    /**
     * Formats the resource string, parses it as legacy-mode HTML, and appends the styled result to
     * the view. The cast relies on the parser returning a SpannableStringBuilder and throws
     * ClassCastException otherwise; a mutable Spannable is needed for the setSpan and removeSpan
     * calls below.
     */
    private fun appendLinkText(
        textView: TextView,
        resId: Int,
        args: Array<String>,
        onLinkClick: ((String) -> Unit)? = null
    ) {
        val link = textView.resources.getString(resId, *args)
        val htmlText = HtmlCompat.fromHtml(link, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
        val spannable = htmlText as SpannableStringBuilder

        // Only spans whose style is exactly BOLD are collected. Italic or bold-italic StyleSpans
        // are skipped and keep the view's colour.
        val styleSpans = spannable.getSpans(
            0,
            spannable.length,
            StyleSpan::class.java
        )
        val list = ArrayList<StyleSpan>()
        for (element in styleSpans) {
            if (element.style == Typeface.BOLD) {
                list.add(element)
            }
        }
        // Bold ranges get the text colour, leaving out the clickable spans inside them
        for (style in list) {
            var start = spannable.getSpanStart(style)
            val startEnd = spannable.getSpanEnd(style)
            val flags = spannable.getSpanFlags(style)
            val colorSpan = ForegroundColorSpan(textColor)
            val clickSpans = spannable.getSpans(
                start,
                startEnd,
                ClickableSpan::class.java
            )
            // With no clickable span inside, the whole bold range is coloured with the original
            // span flags and the loop moves to the next bold range.
            if (clickSpans.size == 0) {
                spannable.setSpan(colorSpan, start, startEnd, flags)
                continue
            }
            for (clickSpan in clickSpans) {
                val end2 = spannable.getSpanStart(clickSpan)
                val end = spannable.getSpanEnd(clickSpan)
                // A new ForegroundColorSpan is made for each gap, because setting the same span
                // object again on a Spannable moves it rather than adding a second range. The
                // check skips empty gaps, such as when a link starts exactly where the bold range
                // does.
                if (end2 > start) spannable.setSpan(ForegroundColorSpan(textColor), start, end2, flags)
                // maxOf keeps start from moving backwards when links are returned out of order or
                // overlap, so a later gap never recolours text that lies before an earlier link's
                // end.
                start = maxOf(start, end)
            }
            if (startEnd > start) spannable.setSpan(colorSpan, start, startEnd, flags)
        }
        // This runs after the colouring, which is why the loop above still sees the original
        // URLSpans; URLSpan is itself a ClickableSpan.
        val urlSpans = spannable.getSpans(
            0,
            spannable.length,
            URLSpan::class.java
        )
        // Each URLSpan is replaced by a LinkClickableSpan over the same range with the same flags,
        // so the default ACTION_VIEW behaviour of URLSpan is not used. The listener captures the
        // removed span only to read its url later. When onLinkClick is null, clicking the link
        // does nothing.
        for (k in urlSpans.indices) {
            val urlSpan = urlSpans[k]
            val urlStart = spannable.getSpanStart(urlSpan)
            val urlEnd = spannable.getSpanEnd(urlSpan)
            val urlFlags = spannable.getSpanFlags(urlSpan)
            val clickableSpan = LinkClickableSpan(textView.context)
            clickableSpan.setClickListener {
                onLinkClick?.invoke(urlSpan.url)
            }
            spannable.removeSpan(urlSpan)
            spannable.setSpan(clickableSpan, urlStart, urlEnd, urlFlags)
        }
        // Appending keeps any text already in the view, such as the indent from appendIndent.
        // LinkMovementMethod is what routes taps in the TextView to the clickable spans.
        textView.append(spannable)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun applyTextColor(view: TextView) {
        view.setTextColor(textColor)
    }

    /**
     * Sizes are set in sp, so they already follow the user's font scale.
     */
    private fun applySmallTextSize(view: TextView) {
        view.textSize = 12f
    }

    private fun applyMediumTextSize(view: TextView) {
        view.textSize = 16f
    }

    /**
     * Makes the whole view bold by deriving a bold face from the current typeface. This does not
     * create StyleSpans, so the bold-range colouring in appendLinkText does not apply to it.
     */
    private fun applyBoldTypeface(view: TextView) {
        view.typeface = Typeface.create(view.typeface, Typeface.BOLD)
    }

    private fun applyCenterGravity(view: TextView) {
        view.gravity = Gravity.CENTER
    }

    /**
     * Prefixes a paragraph with eight spaces. It must be called before appendLinkText, because
     * both append to the end of the text.
     */
    fun appendIndent(view: TextView) {
        view.append("        ")
    }

    /**
     * Builds the heading, the update date, the brand-specific introduction and sections 1 to 5
     * down to the section 5 heading. Every block after the first follows a 24dp spacer. Headings
     * use applyBoldTypeface, and sub-items are indented with appendIndent.
     */
    fun addTitleViews(parent: LinearLayoutCompat) {
        var title111 = R.string.user_agreement_title_1_1_1
        var title112 = R.string.user_agreement_title_1_1_2
        var title113 = R.string.user_agreement_title_1_1_3
        // With the new agreement, three sub-item strings are swapped for their variants; the third
        // maps to a resource whose name ends in "_new_1".
        if (AgreementCompat.isNewAgreement()) {
            title111 = R.string.user_agreement_title_1_1_1_new
            title112 = R.string.user_agreement_title_1_1_2_new
            title113 = R.string.user_agreement_title_1_1_3_new_1
        }

        // Only the first gap, above the centred heading, is 8dp; every later gap is 24dp.
        addSpacer(parent, 8f)
        addSmallTitleView(parent) { view ->
            applyCenterGravity(view)
            applyBoldTypeface(view)
            applyMediumTextSize(view)
            appendText(view, CommonR.string.user_agreement_title_top)
        }
        addSpacer(parent, 24f)
        // The localised date from formatUpdateTime fills the format argument of the update-time
        // string. The size is reduced to 12sp after the text is appended; this still works because
        // text size applies to the whole view.
        addTextView(parent) { view ->
            appendLinkText(
                view,
                R.string.user_agreement_update_time,
                arrayOf(formatUpdateTime())
            )
            applySmallTextSize(view)
        }
        addSpacer(parent, 24f)
        // Exactly one introduction string is chosen: the first brand check that passes wins, and
        // the last string is the fallback. The common text and its bold continuation are then
        // appended to the same view as one paragraph.
        addTextView(parent) { view ->
            when {
                FileManagerUtils.isRealme() -> {
                    appendLinkText(view, R.string.user_agreement_realme, emptyArray())
                }
                FileManagerUtils.isOnePlusBrand() -> {
                    appendLinkText(view, R.string.user_agreement_1plus, emptyArray())
                }
                else -> {
                    appendLinkText(view, R.string.user_agreement_oppo, emptyArray())
                }
            }
            appendLinkText(view, R.string.user_agreement_common, emptyArray())
            appendLinkText(view, R.string.user_agreement_common_bold, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendLinkText(view, R.string.user_agreement_content_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_content_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendLinkText(view, R.string.user_agreement_content_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_1_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, title111, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, title112, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, title113, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_1_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_2_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_2_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_3_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_3_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_3_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_5, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_6, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_7, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_8, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_9, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_10, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_11, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_12, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_13, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_14, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_15, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_16, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_17, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_18, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_19, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_1_20, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_4_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_5, emptyArray())
        }
    }

    /**
     * Continues from section 5's sub-items through the contact section, using the same spacer,
     * heading and indent pattern as addTitleViews. It must run after addTitleViews for the
     * numbering to read in order.
     */
    fun addContentViews(parent: LinearLayoutCompat) {
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_5_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_5_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_6, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_6_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_6_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_7, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            // This is the only paragraph whose links go to handlePolicyLink; the links in the
            // other paragraphs of this method and of addTitleViews get no click callback, except
            // for two of the three contact variants at the end.
            appendLinkText(view, R.string.user_agreement_title_7_1, emptyArray(), ::handlePolicyLink)
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_8, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_2_5, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_3_5, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_5, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_6, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_7, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_8_8, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_9, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_1_5, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_9_4, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_10, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_10_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_11, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_11_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_11_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_12, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_12_1, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_12_2, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            appendIndent(view)
            appendLinkText(view, R.string.user_agreement_title_12_3, emptyArray())
        }
        addSpacer(parent, 24f)
        addTextView(parent) { view ->
            applyBoldTypeface(view)
            appendLinkText(view, R.string.user_agreement_title_13_contact, emptyArray())
        }
        addSpacer(parent, 24f)
        // The contact paragraph depends on the brand check, with the first match winning. The
        // first branch passes no callback, so its links do nothing when clicked, while the other
        // two open their hrefs through openUrl.
        addTextView(parent) { view ->
            when {
                FileManagerUtils.isRealme() -> {
                    appendLinkText(view, R.string.user_agreement_title_13_contact_rm, emptyArray())
                }
                FileManagerUtils.isOnePlusBrand() -> {
                    appendLinkText(
                        view,
                        R.string.user_agreement_title_13_contact_1plus,
                        emptyArray(),
                        ::openUrl
                    )
                }
                else -> {
                    appendLinkText(
                        view,
                        R.string.user_agreement_title_13_contact_oppo,
                        emptyArray(),
                        ::openUrl
                    )
                }
            }
        }
    }
}
