package theme

/**
 * The resources the path bar draws with: its separator arrow, text sizes and colour, and the size
 * of each path item. The bar fades its edges when the path is wider than it.
 */
class ThemeHelper private constructor() {

    fun isGradientEnabled(): Boolean = true

    fun getArrowDrawableRes(): Int = R.drawable.pathbar_middle_img

    fun getRootTextSizeRes(): Int = R.dimen.path_bar_root_text_size

    fun getButtonTextSizeRes(): Int = R.dimen.path_bar_item_text_size

    fun getButtonHorizontalPaddingRes(): Int = R.dimen.path_bar_item_padding_horizontal

    fun getButtonMinWidthRes(): Int = R.dimen.path_bar_item_min_width

    fun getTextColorRes(): Int = R.color.path_bar_text_color

    fun getButtonBackgroundColorRes(): Int = R.color.coui_transparence

    fun getLeftGradientRes(): Int = R.drawable.path_bar_left_gradient

    fun getRightGradientRes(): Int = R.drawable.path_bar_right_gradient

    /** The fades of a path bar shown in a popup panel. */
    fun getPopLeftGradientRes(): Int = R.drawable.path_bar_left_gradient_pop_night

    fun getPopRightGradientRes(): Int = R.drawable.path_bar_right_gradient_pop_night

    companion object {
        @JvmStatic
        fun init(): ThemeHelper = ThemeHelper()
    }
}
