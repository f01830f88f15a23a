package com.velvatra.setting.ui.about

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import copywindow.CopyWindowDimens as PopupDimens
import copywindow.CopyWindowLayouts as PopupLayoutIds
import copywindow.CopyWindowIds as PopupViewIds
import com.garberex.appcompat.poplist.a_2
import com.garberex.appcompat.preference.COUIPreference
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.ClipboardUtils
import com.velvatra.common.utils.ToastUtils
import popupwindow.PopupWindowDrawables as drawable
import androidx.core.content.res.ResourcesCompat as ResourcesCompatHelper
import app.ui.resources.ViewIds
import java.util.Locale

class AppIconPreference : COUIPreference {
    var appIconView: ImageView? = null
    var versionView: TextView? = null
    var copyPopupWindow: a_2? = null
    val bounds = Rect()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : this(context, attrs, defStyleAttr, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Views are looked up again on every bind. The non-null casts throw if the layout lacks
        // either id.
        appIconView = holder.findViewById(ViewIds.about_app_icon) as ImageView
        versionView = holder.findViewById(ViewIds.about_app_version) as TextView
        appIconView?.apply {
            // If the package lookup fails, the icon is left as it was.
            try { setImageDrawable(MyApplication.appContext.packageManager.getApplicationIcon(MyApplication.appContext.packageName)) } catch (e: PackageManager.NameNotFoundException) { null }
            (parent as? ViewGroup)?.apply { setOnClickListener(null); background = null }
        }
        versionView?.apply {
            // versionName may be null and is formatted into the string as-is. A failed lookup
            // leaves the text unchanged.
            try { setText(resources.getString(FileManagerStringIds.settings_about_app_version, (MyApplication.appContext.packageManager?.getPackageInfo(MyApplication.appContext.packageName, 0))?.versionName)) } catch (e: PackageManager.NameNotFoundException) { null }
            // The long click is always consumed.
            setOnLongClickListener { onCopyLongClick(this, it) }
        }
    }

    private fun onCopyLongClick(textView: TextView, view: View): Boolean {
        // The popup is built once, so the copied text is fixed from the first long press. Creation
        // fills bounds with the background padding, which showCopyPopup then reads.
        if (copyPopupWindow == null) { createCopyPopup(bounds, textView.text.toString()) }
        showCopyPopup(bounds, textView)
        return true
    }

    fun createCopyPopup(bounds: Rect, copyText: String) {
        val popupWindow = a_2(context)
        popupWindow.contentView =
            LayoutInflater.from(context)
                .inflate(PopupLayoutIds.coui_component_popup_window_layout, null, false)
        val popupBackground = ResourcesCompatHelper.getDrawable(context.resources, drawable.coui_popup_window_bg, null)
        popupBackground?.let {
            // Writes the drawable's padding into the shared bounds. Without a background, bounds
            // stays at its previous values.
            it.getPadding(bounds)
            popupWindow.setBackgroundDrawable(it)
        }
        popupWindow.contentView
            .findViewById<TextView>(PopupViewIds.popup_window_copy_body)
            .also {
                it.setText(FileManagerStringIds.menu_file_list_copy)
                it.setOnClickListener { onCopyClick(copyText, popupWindow, it) }
            }
        popupWindow.h(true)
        this.copyPopupWindow = popupWindow
    }

    private fun onCopyClick(copyText: String, popupWindow: a_2, view: View) {
        copyToClipboard(copyText)
        popupWindow.dismiss()
    }

    fun copyToClipboard(text: String) {
        ClipboardUtils.copyToClipboard(context, text)
        ToastUtils.showShortToast(FileManagerStringIds.copied)
    }

    private fun showCopyPopup(bounds: Rect, anchorView: View) {
        val defWidth = context.resources.getDimensionPixelOffset(PopupDimens.coui_component_copy_window_width)
        val defHeight = context.resources.getDimensionPixelOffset(PopupDimens.coui_component_copy_window_height)
        val marginBottom = context.resources.getDimensionPixelOffset(PopupDimens.coui_component_copy_window_margin_bottom)
        // Centres the popup over the anchor. For example, padding 10 and 10, width 200 and anchor
        // 100 give (10+10+200-100)/2 = 60, so the x offset is -60.
        val horizontalOffset = (bounds.left + bounds.right + defWidth - anchorView.measuredWidth) / 2
        // The negated value lifts the popup above the anchor by the anchor height, popup height,
        // margin and top padding.
        val verticalOffset = anchorView.measuredHeight + defHeight + marginBottom + bounds.top
        // In RTL the anchor width is also subtracted. With the numbers above, that gives -100-60 =
        // -160.
        val rtlOffset = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL) -anchorView.measuredWidth - horizontalOffset else -horizontalOffset
        copyPopupWindow?.showAsDropDown(anchorView, rtlOffset, -verticalOffset)
    }
}
