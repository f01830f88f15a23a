/*
 * Shows a license line that opens a registry web page in an external viewer when tapped and offers
 * a one-item copy menu on long press. Setup wires both listeners on the inflated text view. The
 * first long press builds the menu object and stores it in popupWindow. Each long press then
 * positions that menu against the text, using the background padding held in tempRect. Choosing
 * the copy item puts the text on the clipboard, shows a toast and dismisses the menu.
 */
package com.oplus.filemanager

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.license.LicenseBinding
import app.ui.CouiRippleDrawable
import com.garberex.appcompat.poplist.a_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ClipboardUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import androidx.core.content.res.ResourcesCompat as ResourcesCompatHelper
import copywindow.CopyWindowDimens
import copywindow.CopyWindowIds
import copywindow.CopyWindowLayouts
import java.util.Locale
import popupwindow.PopupWindowDrawables

class ICPLicenseView @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        private const val TAG = "ICPLicenseView"
    }

    /**
     * This property is declared before the init block, so it is initialized before setupViews
     * reads it.
     */
    private val binding: LicenseBinding =
        LicenseBinding.inflate(LayoutInflater.from(context), this, true)
    private var popupWindow: a_2? = null
    /**
     * This is a reused buffer. showCopyPopup fills it with the background drawable's padding and
     * positionPopup reads it; it stays zero if no drawable is found.
     */
    private val tempRect = Rect()

    init {
        setupViews()
    }

    private fun setupViews() {
        with(binding.icpLicenseText) {
            background = CouiRippleDrawable(context)
            setOnClickListener {
                onLinkClick(it)
            }

            setOnLongClickListener { view ->
                onLinkLongClick(this, view)
            }
        }
    }

    private fun onLinkClick(view: View) {
        openIcpLicense()
    }

    private fun onLinkLongClick(textView: TextView, view: View): Boolean {
        if (popupWindow == null) {
            // The menu, and the text it will copy, are built only on the first long press; later
            // presses reuse them.
            showCopyPopup(tempRect, textView.text.toString())
        }

        // Returning true consumes the long press, so the tap action that opens the link does not
        // also fire.
        positionPopup(tempRect, textView)
        return true
    }

    fun copyText(text: String) {
        ClipboardUtils.copyToClipboard(context, text)
        ToastUtils.showShortToast(FileManagerStringIds.copied)
    }

    /**
     * The copy listener captures text here, so the copied value is fixed when the menu is created.
     * The new menu replaces whatever the field held before.
     */
    fun showCopyPopup(rect: Rect, text: String) {
        val popupWindow = a_2(context)
        popupWindow.contentView =
            LayoutInflater.from(context).inflate(CopyWindowLayouts.coui_component_popup_window_layout, null, false)
        val popupWindowBgDrawable =
            ResourcesCompatHelper.getDrawable(context.resources, PopupWindowDrawables.coui_popup_window_bg, null)
        if (popupWindowBgDrawable != null) {
            popupWindowBgDrawable.getPadding(rect)
            popupWindow.setBackgroundDrawable(popupWindowBgDrawable)
        }

        val copyView = popupWindow.contentView.findViewById<TextView>(CopyWindowIds.popup_window_copy_body)
        copyView.setText(FileManagerStringIds.menu_file_list_copy)
        copyView.setOnClickListener { view ->
            onCopyClick(text, popupWindow, view)
        }

        popupWindow.h(true)
        this.popupWindow = popupWindow
    }

    private fun onCopyClick(text: String, popupWindow: a_2, view: View) {
        copyText(text)
        popupWindow.dismiss()
    }

    fun openIcpLicense() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            val url = "https://beian.miit.gov.cn"
            data = Uri.parse(url)
        }

        // If no viewer exists or the launch fails, the error is logged instead of crashing the
        // view.
        runCatching {
            context.startActivity(intent)
        }.onFailure {
            FileLogger.error(TAG, "fail to open url!", it)
        }
    }

    fun positionPopup(rect: Rect, view: View) {
        // The menu width is centred against the view using the padding. For example, left 10,
        // right 10, menu width 200 and view width 100 give (10+10+200-100)/2 = 60.
        val xOffset =
            (rect.left + rect.right + context.resources.getDimensionPixelOffset(CopyWindowDimens.coui_component_copy_window_width) - view.measuredWidth) / 2
        // This adds padding top, menu height, bottom margin and view height, for example
        // 10+50+8+40 = 108. The value is negated below, which lifts the drop-down by that amount.
        val yOffset =
            rect.top + context.resources.getDimensionPixelOffset(CopyWindowDimens.coui_component_copy_window_height) +
                    context.resources.getDimensionPixelOffset(CopyWindowDimens.coui_component_copy_window_margin_bottom) +
                    view.measuredHeight

        // In right-to-left locales the view width is subtracted as well, so the 60 above becomes
        // -160 instead of -60.
        val xOffsetNew = when (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
            LAYOUT_DIRECTION_RTL -> -xOffset - view.measuredWidth
            else -> -xOffset
        }
        // Nothing is shown if no menu has been created yet.
        popupWindow?.showAsDropDown(view, xOffsetNew, -yOffset)
    }
}
