/*
 * Builds and fills a feedback card view. bind inflates the layout, caches its child views, styles
 * both buttons and applies icon size, margin and gravity from CdpConfig.cardStyleInfo. show reads
 * the description, button labels and image from a SpaceDataEntity, wires both buttons to CdpEngine
 * and colors everything. dismiss reapplies colors and the icon for the current dark-mode state.
 * bind must run before getView, show or dismiss, because they use lateinit views that only bind
 * assigns.
 */
package feedback.card

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.customer.feedback.sdk.R
import com.oplus.questionnaire.CdpConfig
import com.oplus.questionnaire.core.CdpEngine
import com.oplus.questionnaire.data.bean.CardColorInfo
import com.oplus.questionnaire.data.bean.CardStyleInfo
import com.oplus.questionnaire.data.bean.ImageInfo
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import widget.ButtonStyles
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2

class CardView2(
    private val context: Context,
    private val cdpEngine: CdpEngine
) : BaseComponent(context) {

    private lateinit var componentView: View
    private lateinit var contentContainer: RelativeLayout
    private lateinit var iconView: ImageView
    private lateinit var contentView: TextView
    private lateinit var ignoreView: TextView
    private lateinit var actionView: TextView
    /**
     * Set from CdpConfig only inside show, so a dismiss before any show finds null here and every
     * color falls back to its resource color.
     */
    private var cardColorInfo: CardColorInfo? = null
    private var cardStyleInfo: CardStyleInfo? = null
    /**
     * Assigned in show, and read by refreshImageViewIcon to choose the light or dark picture URL.
     */
    private var imageInfo: ImageInfo? = null

    override fun bind(componentListener: CardCallback) {
        Logger2.debug(TAG, "initView")
        this.listener = componentListener
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent, so the root's XML layout params are not applied here; the
        // caller attaches the view it gets from getView.
        componentView = layoutInflater.inflate(R.layout.questionnaire_card_layout, null)
        contentContainer = componentView.findViewById(R.id.icon_and_content_container)
        iconView = componentView.findViewById(R.id.icon)
        contentView = componentView.findViewById(R.id.content)
        ignoreView = componentView.findViewById(R.id.ignore)
        actionView = componentView.findViewById(R.id.action)
        ButtonStyles.apply {
            applyStyle(ignoreView)
            applyStyle(actionView)
        }
        // Style errors are logged and not rethrown, so a bad style config leaves a card with
        // layout defaults rather than failing bind; this also covers the margin cast in
        // applyCardStyle.
        try {
            applyCardStyle()
        } catch (e: Throwable) {
            Logger2.error(TAG, "initView, e:$e")
        }
    }

    override fun getView(): View {
        return componentView
    }

    override fun show(spaceDataEntity: SpaceDataEntity?) {
        Logger2.debug(TAG, "bindData")
        // If the entity is null or its content does not convert, nothing is changed and the views
        // keep any earlier text and listeners.
        if (spaceDataEntity != null) {
            val contentInfo = spaceDataEntity.convertContent()
            if (contentInfo != null) {
                val imageInfo = contentInfo.getImageInfo("image_bg")
                val descInfo = contentInfo.getTextInfo("desc")
                val btnCloseInfo = contentInfo.getTextInfo("btnClose")
                val btnJumpInfo = contentInfo.getTextInfo("btnJump")
                // Colors are read from the global config at each show, not at bind.
                this.cardColorInfo = CdpConfig.cardColorInfo

                with(cdpEngine) {
                    contentView.setLocalizedText(descInfo?.getText())
                    actionView.setLocalizedText(btnJumpInfo?.getText())
                    ignoreView.setLocalizedText(btnCloseInfo?.getText())
                }
                this.imageInfo = imageInfo
                refreshImageViewIcon()
                // The listener captures the entity from this call, so each show replaces the
                // previous jump target.
                actionView.setOnClickListener {
                    cdpEngine.performJumpClick(actionView.context, spaceDataEntity)
                }
                applyButtonTextColor(
                    actionView,
                    cardColorInfo?.getCardActionLightColor(),
                    cardColorInfo?.getCardActionDarkColor()
                )
                ignoreView.setOnClickListener {
                    cdpEngine.performIgnoreClick(ignoreView.context, spaceDataEntity)
                }
                applyButtonTextColor(
                    ignoreView,
                    cardColorInfo?.getCardIgnoreLightColor(),
                    cardColorInfo?.getCardIgnoreDarkColor()
                )
                applyContentAndBackgroundColor()
            }
        }
    }

    /**
     * Recomputes button colors, content and background colors and the icon from the stored color
     * and image info, using the current dark-mode state.
     */
    override fun dismiss() {
        applyButtonTextColor(
            actionView,
            cardColorInfo?.getCardActionLightColor(),
            cardColorInfo?.getCardActionDarkColor()
        )
        applyButtonTextColor(
            ignoreView,
            cardColorInfo?.getCardIgnoreLightColor(),
            cardColorInfo?.getCardIgnoreDarkColor()
        )
        applyContentAndBackgroundColor()
        refreshImageViewIcon()
    }

    override fun getContext(): Context {
        return context
    }

    /**
     * Content and background check dark mode separately. Example: in dark mode with only a light
     * content color set, the content falls back to cdp_card_content_neutral.
     */
    private fun applyContentAndBackgroundColor() {
        val cardContentLightColor = cardColorInfo?.getCardContentLightColor()
        val cardContentDarkColor = cardColorInfo?.getCardContentDarkColor()
        val isContentDarkMode = DarkModeUtils.isDarkMode()
        val contentColor =
            if (isContentDarkMode && cardContentDarkColor != null) {
                cardContentDarkColor
            } else if (!isContentDarkMode && cardContentLightColor != null) {
                cardContentLightColor
            } else {
                context.getColor(R.color.cdp_card_content_neutral)
            }
        contentView.setTextColor(contentColor)

        // A local copy lets the compiler smart-cast the nullable property in the branches below.
        val cardColorInfo = this.cardColorInfo
        val isBackgroundDarkMode = DarkModeUtils.isDarkMode()
        val backgroundColor =
            if (isBackgroundDarkMode && cardColorInfo?.getCardBgDarkColor() != null) {
                cardColorInfo.getCardBgDarkColor()
            } else if (!isBackgroundDarkMode && cardColorInfo?.getCardBgLightColor() != null) {
                cardColorInfo.getCardBgLightColor()
            } else {
                context.getColor(R.color.fb_questionnaire_background_color)
            }
        // The getter is called a second time in the chosen branch, so the result is checked for
        // null before it is applied.
        if (backgroundColor != null) {
            componentView.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * Example: in light mode with lightColor null and darkColor set, textColor becomes null and
     * the text gets cdp_banner_secondary_neutral.
     */
    private fun applyButtonTextColor(textView: TextView, lightColor: Int?, darkColor: Int?) {
        val isDarkMode = DarkModeUtils.isDarkMode()
        val textColor =
            if (isDarkMode && darkColor != null) {
                darkColor
            } else if (!isDarkMode && lightColor != null) {
                lightColor
            } else {
                null
            }
        // null marks an unset color; use the neutral resource instead
        if (textColor != null) {
            textView.setTextColor(textColor)
        } else {
            textView.setTextColor(context.getColor(R.color.cdp_banner_secondary_neutral))
        }
    }

    private fun applyCardStyle() {
        cardStyleInfo = CdpConfig.cardStyleInfo
        if (cardStyleInfo != null) {
            val contentGravity = cardStyleInfo?.getContentGravity()
            if (contentGravity != null) {
                // Only codes 13, 14 and 15 change gravity; any other value leaves the layout's own
                // gravity in place.
                when (contentGravity.toInt()) {
                    13 -> contentContainer.gravity = Gravity.CENTER
                    14 -> contentContainer.gravity = Gravity.CENTER_HORIZONTAL
                    15 -> contentContainer.gravity = Gravity.CENTER_VERTICAL
                }
            }
        }
        // Width and height are each overridden only when the style supplies them. toInt drops any
        // fraction, so 24.7 becomes 24.
        val layoutParams = iconView.layoutParams
        val iconWidth = cardStyleInfo?.getIconWidth()
        if (iconWidth != null) {
            layoutParams.width = iconWidth.toInt()
        }
        val iconHeight = cardStyleInfo?.getIconHeight()
        if (iconHeight != null) {
            layoutParams.height = iconHeight.toInt()
        }
        iconView.setLayoutParams(layoutParams)

        val textContentMarginStart = cardStyleInfo?.getTextContentMarginStart()
        if (textContentMarginStart != null) {
            val margin = textContentMarginStart.toInt()
            // This cast assumes the content view has margin layout params; a mismatch throws, and
            // bind catches it.
            val marginLayoutParams = contentView.getLayoutParams() as ViewGroup.MarginLayoutParams
            marginLayoutParams.marginStart = margin
            contentView.setLayoutParams(marginLayoutParams)
        }
    }

    /**
     * In dark mode, darkPicUrl is used unless it is null or empty, and then picUrl is used. Light
     * mode always uses picUrl. A null imageInfo passes a null URL to loadImage.
     */
    private fun refreshImageViewIcon() {
        Logger2.debug(TAG, "refreshImageViewIcon")
        var imageUrl: String? = null
        if (DarkModeUtils.isDarkMode()) {
            imageUrl = imageInfo?.darkPicUrl
            if (imageUrl == null || imageUrl.length <= 0) {
                imageUrl = imageInfo?.picUrl
            }
        } else {
            imageUrl = imageInfo?.picUrl
        }
        loadImage(iconView, imageUrl)
    }

    companion object {
        private const val TAG = "CardView"
    }

}
