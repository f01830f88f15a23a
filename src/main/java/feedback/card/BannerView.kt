/*
 * Builds and drives a feedback banner card whose content, colors and layout come from a CdpEngine
 * space entry and from CdpConfig. bind must run first: it inflates the layout, fills the lateinit
 * view fields and applies the size and margin style. show then reads the entity, caches its colors
 * and image, picks the Banner1 full-image layout or the icon-with-text layout, and wires the
 * clicks. dismiss and refreshImage later recompute colors, background and image from those cached
 * values for the current dark or light mode.
 */
package feedback.card

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.customer.feedback.sdk.R
import com.oplus.questionnaire.CdpConfig
import com.oplus.questionnaire.core.CdpEngine
import com.oplus.questionnaire.data.bean.BannerColorInfo
import com.oplus.questionnaire.data.bean.BannerStyleInfo
import com.oplus.questionnaire.data.bean.ImageInfo
import com.oplus.questionnaire.data.bean.TextInfo
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2

/**
 * Banner
 */
class BannerView(private val context: Context, private val spaceService: CdpEngine) :
    BaseComponent(context) {

    /**
     * All view fields are lateinit and set only in bind, so calling getView, show, dismiss or
     * refreshImage before bind throws.
     */
    private lateinit var view: View
    private lateinit var container: View
    private lateinit var closeContainer: ViewGroup
    /**
     * Close button A belongs to the icon-with-text layout and close button B to the full-image
     * layout; refreshImage shows exactly one of them.
     */
    private lateinit var closeAButton: ImageView
    private lateinit var closeBButton: View
    private lateinit var imageBannerView: ImageView
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var textContainerView: RelativeLayout
    private lateinit var contentTextView: LinearLayout

    /**
     * Filled by show and kept so that dismiss can reapply colors without the entity; titleColor
     * and descColor hold the entity's own color strings.
     */
    private var colorInfo: BannerColorInfo? = null
    private var styleInfo: BannerStyleInfo? = null
    /**
     * True only when the entity type is exactly "Banner1"; it selects the full-image layout in
     * refreshImage and skips the background and close-icon reset in dismiss.
     */
    private var isBanner1: Boolean = false
    private var titleColor: String? = null
    private var descColor: String? = null
    private var imageInfo: ImageInfo? = null

    /**
     * The listener is stored before anything else because loadImage's callbacks report to it.
     */
    override fun bind(listener: CardCallback) {
        this.listener = listener
        Logger2.info("BannerView", "initView")
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a parent, so the root layout params from the XML are not applied until
        // the caller attaches the view.
        view = layoutInflater.inflate(R.layout.banner_layout, null)
        container = view.findViewById(R.id.banner_container)
        closeContainer = view.findViewById(R.id.close_container)
        closeAButton = view.findViewById(R.id.banner_A_close)
        closeBButton = view.findViewById(R.id.banner_B_close)
        imageBannerView = view.findViewById(R.id.img_banner)
        iconView = view.findViewById(R.id.banner_icon)
        titleView = view.findViewById(R.id.banner_title)
        descView = view.findViewById(R.id.banner_content)
        textContainerView = view.findViewById(R.id.banner_text_container)
        contentTextView = view.findViewById(R.id.banner_text)

        // applyStyle casts layout params to specific types and converts config values; a failure
        // is logged here and leaves the remaining style steps unapplied, while the inflated view
        // stays usable.
        try {
            applyStyle()
        } catch (t: Throwable) {
            Logger2.error("BannerView", "initView, e:$t")
        }
    }

    override fun getView(): View = view

    override fun show(entity: SpaceDataEntity?) {
        Logger2.info("BannerView", "bindData")
        // A null entity, or one whose content cannot be converted, leaves the view untouched,
        // including its old click listeners.
        if (entity == null) {
            return
        }
        val bannerInfo = entity.convertContent() ?: return
        val imageInfo = bannerInfo.getImageInfo("image_bg")
        val titleInfo = bannerInfo.getTextInfo("title")
        val descInfo: TextInfo? = bannerInfo.getTextInfo("desc")
        // The config colors are read from CdpConfig again on each show, so a change there is
        // picked up by the next show.
        colorInfo = CdpConfig.bannerColorInfo
        isBanner1 = bannerInfo.type == "Banner1"
        this.imageInfo = imageInfo
        // refreshImage reads the imageInfo and isBanner1 fields rather than parameters, so both
        // must be set before this call.
        refreshImage()
        // setLocalizedText is called within spaceService's scope, so it resolves through the
        // engine.
        with(spaceService) {
            titleView.setLocalizedText(titleInfo?.text)
            descView.setLocalizedText(descInfo?.text)
        }
        // The close area is shown only when the entity asks for a close button.
        closeContainer.visibility = if (bannerInfo.isCloseBtn) View.VISIBLE else View.GONE
        titleColor = titleInfo?.color
        descColor = descInfo?.color
        // Text colors follow applyTextColor's order of precedence: the mode's config color, then
        // the entity's color string, then a default.
        applyTextColor(
            titleView,
            colorInfo?.bannerTitleLightColor,
            colorInfo?.bannerTitleDarkColor,
            titleColor
        )
        applyTextColor(
            descView, colorInfo?.bannerDescLightColor,
            colorInfo?.bannerDescDarkColor,
            descColor
        )
        // Both listeners capture this entity, so a later show replaces them; close reports an
        // ignore and the rest of the banner a jump through the engine.
        closeContainer.setOnClickListener { onCloseClick(this, entity, it) }
        container.setOnClickListener { onContainerClick(this, entity, it) }
    }

    /**
     * Reapplies colors, background and image for the current dark or light mode using only values
     * cached by the last show; before any show it falls back to default text colors and loads no
     * image.
     */
    override fun dismiss() {
        applyTextColor(
            titleView,
            colorInfo?.bannerTitleLightColor,
            colorInfo?.bannerTitleDarkColor,
            titleColor
        )
        applyTextColor(
            descView,
            colorInfo?.bannerDescLightColor,
            colorInfo?.bannerDescDarkColor,
            descColor
        )
        if (!isBanner1) {
            val styleColorInfo = CdpConfig.bannerColorInfo
            val isDark = DarkModeUtils.isDarkMode()
            // Same background choice as refreshImage: the config color for the current mode, else
            // the default background resource; the other mode's color is never used.
            val bgColor = if (isDark &&
                styleColorInfo?.bannerBgDarkColor != null
            ) styleColorInfo.bannerBgDarkColor
            else if (!isDark &&
                styleColorInfo?.bannerBgLightColor != null
            ) styleColorInfo.bannerBgLightColor
            else
                context.getColor(R.color.fb_questionnaire_background_color)
            bgColor?.let {
                view.setBackgroundColor(it)
            }
            // Resets close button A to the built-in icon; setCloseDrawable then replaces it only
            // if the style supplies a drawable.
            closeAButton.setImageDrawable(
                context.applicationContext.getDrawable(
                    R.drawable.banner_a_close
                )
            )
            setCloseDrawable()
        }
        refreshImage()
    }

    override fun getContext(): Context = context

    private fun onCloseClick(bannerView: BannerView, entity: SpaceDataEntity, view: View) {
        bannerView.spaceService.performIgnoreClick(bannerView.context, entity)
    }

    private fun onContainerClick(bannerView: BannerView, entity: SpaceDataEntity, view: View) {
        bannerView.spaceService.performJumpClick(bannerView.context, entity)
    }

    /**
     * Picks a text color in this order: the config color for the current mode, then the entity's
     * color string parsed by Color.parseColor, then a neutral default resource. For example, in
     * dark mode with darkColor null, lightColor set and configColor "#FF0000", the light color is
     * skipped and the text turns red; an unparseable string makes parseColor throw, which is
     * caught and leads to the default.
     */
    fun applyTextColor(view: TextView, lightColor: Int?, darkColor: Int?, configColor: String?) {
        var textColor: Int? = null
        val isDark = DarkModeUtils.isDarkMode()
        if (isDark && darkColor != null) {
            textColor = darkColor
        } else if (!isDark && lightColor != null) {
            textColor = lightColor
        } else if (configColor != null) {
            textColor = try {
                Color.parseColor(configColor)
            } catch (throwable: Throwable) {
                null
            }
        }
        if (textColor != null) {
            view.setTextColor(textColor)
        } else {
            // No usable color: fall back to the default color for this text view only
            if (view === titleView) {
                titleView.setTextColor(context.getColor(R.color.cdp_banner_primary_neutral))
            }
            // Any TextView other than these two keeps its current color in this fallback.
            if (view === descView) {
                descView.setTextColor(context.getColor(R.color.cdp_banner_secondary_neutral))
            }
        }
    }

    /**
     * Applies CdpConfig.bannerStyleInfo to the inflated layout; each setting is optional and
     * skipped when null.
     */
    fun applyStyle() {
        styleInfo = CdpConfig.bannerStyleInfo
        styleInfo?.contentGravity?.let {
            // The value is used as a RelativeLayout rule verb, not a Gravity flag; only
            // CENTER_HORIZONTAL and CENTER_IN_PARENT also set the inner gravity so the text lines
            // center, while any other rule only positions the container.
            val contentGravity = it.toInt()
            val layoutParams = textContainerView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(contentGravity)
            textContainerView.layoutParams = layoutParams
            when (contentGravity) {
                RelativeLayout.CENTER_HORIZONTAL -> {
                    textContainerView.gravity = Gravity.CENTER_HORIZONTAL
                }

                RelativeLayout.CENTER_IN_PARENT -> {
                    textContainerView.gravity = Gravity.CENTER
                }
            }
        }

        // The height is applied as raw pixels, with no dp conversion.
        styleInfo?.bgImgHeight?.let {
            val height = it.toInt()
            val layoutParams = imageBannerView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = height
            imageBannerView.layoutParams = layoutParams
        }

        // The icon params are written back once after both optional sizes, so giving only a width
        // keeps the layout's height.
        val iconViewParams = iconView.layoutParams
        styleInfo?.iconWidth?.let {
            iconViewParams.width = it.toInt()
        }
        styleInfo?.iconHeight?.let {
            iconViewParams.height = it.toInt()
        }
        iconView.layoutParams = iconViewParams
        setCloseDrawable()
        styleInfo?.textMargin?.let {
            val textMargin = it.toInt()
            // This cast assumes descView sits in a LinearLayout, and the next one assumes
            // contentTextView's params support margins; a mismatch throws and is caught in bind.
            val layoutParams = descView.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = textMargin
            descView.layoutParams = layoutParams
        }
        styleInfo?.textContentMarginStart?.let {
            val textContentMarginStart = it.toInt()
            val marginLayoutParams = contentTextView.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.marginStart = textContentMarginStart
            contentTextView.layoutParams = marginLayoutParams
        }
    }

    /**
     * Uses the dark image only in dark mode when darkPicUrl is non-empty, otherwise picUrl; with
     * no imageInfo the url is empty and loadImage returns without loading, so the previous image
     * stays.
     */
    fun refreshImage() {
        Logger2.info("BannerView", "refreshImageViewIcon")
        val url =
            if (DarkModeUtils.isDarkMode() && !imageInfo?.darkPicUrl.isNullOrEmpty()) {
                imageInfo?.darkPicUrl
            } else {
                imageInfo?.picUrl ?: ""
            }
        // "Banner1" shows a full image; other types show an icon with text
        if (isBanner1) {
            imageBannerView.visibility = View.VISIBLE
            textContainerView.visibility = View.GONE
            closeBButton.visibility = View.VISIBLE
            closeAButton.visibility = View.GONE
            // The full-image layout leaves the background color unchanged.
            loadImage(imageBannerView, url)
        } else {
            imageBannerView.visibility = View.GONE
            textContainerView.visibility = View.VISIBLE
            closeAButton.visibility = View.VISIBLE
            closeBButton.visibility = View.GONE
            // Icon layout: the background follows the current mode's config color, else the
            // default resource.
            loadImage(iconView, url)
            val styleBgColorInfo = CdpConfig.bannerColorInfo
            val isDark = DarkModeUtils.isDarkMode()
            val bgColor = if (isDark && styleBgColorInfo?.bannerBgDarkColor != null) {
                styleBgColorInfo.bannerBgDarkColor
            } else if (!isDark && styleBgColorInfo?.bannerBgLightColor != null) {
                styleBgColorInfo.bannerBgLightColor
            } else {
                context.getColor(R.color.fb_questionnaire_background_color)
            }
            bgColor?.let {
                view.setBackgroundColor(it)
            }
        }
    }

    /**
     * Only close button A receives the style's drawable; errors from reading or setting it are
     * logged and ignored.
     */
    fun setCloseDrawable() {
        try {
            styleInfo?.closeDrawable?.apply {
                closeAButton.setImageDrawable(this)
            }
        } catch (t: Throwable) {
            Logger2.error("BannerView", "setCloseAButtonDrawable, e:$t")
        }
    }

}
