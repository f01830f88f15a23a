/*
 * Holds a card offering to grant access for third-party app search, with ignore and grant buttons.
 * init looks up the views, styles the ignore button and wires grant once, while bindIgnoreButton
 * wires ignore on each bind. Ignore stores a preference flag, sends an event carrying the bound
 * bean and reports statistic 0. Grant gets a ToolbarListener from Injector, calls onCreate with
 * the hosting Activity and reports 1. The card draws no divider and treats every touch as a drag
 * area.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.base.BaseSelectionViewHolder
import com.garberex.appcompat.button.COUIButton
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.category.globalsearch.GlobalSearchLayouts
import com.oplus.filemanager.category.globalsearch.GlobalSearchViewIds
import com.oplus.filemanager.category.globalsearch.bean.SearchResultBean2
import app.eventbus.LiteEventBus
import app.ui.toolbar.ToolbarListener
import widget.ErrorBarUtil

class ThirdAppCardVH(convertView: View) : BaseSelectionViewHolder(convertView, false) {

    companion object {
        fun getLayoutId(): Int {
            return GlobalSearchLayouts.third_app_permission_card_item
        }
    }

    /**
     * Declared nullable, so every later use goes through ?. and is skipped when a view is absent.
     */
    @JvmField
    var cardDescription: TextView? = null

    @JvmField
    var ignoreButton: TextView? = null

    @JvmField
    var grantButton: COUIButton? = null

    init {
        cardDescription = convertView.findViewById(GlobalSearchViewIds.card_discription)
        ignoreButton = convertView.findViewById(GlobalSearchViewIds.button_ignore)
        grantButton = convertView.findViewById(GlobalSearchViewIds.button_grant)

        ErrorBarUtil.setOptBorderStyleTextView(ignoreButton)
        // Grant is wired here because its action does not depend on the bound item.
        grantButton?.setOnClickListener { onGrantClick() }
    }

    override fun drawDivider(): Boolean {
        return false
    }

    override fun isDragArea(event: MotionEvent): Boolean {
        return true
    }

    override fun getDividerStartInset(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
    }

    /**
     * The listener is replaced on every bind, so it always captures the current bean.
     */
    fun bindIgnoreButton(data: SearchResultBean2, adapter: BaseSelectionRecycleAdapter, position: Int) {
        ignoreButton?.setOnClickListener { onIgnoreClick(data) }
    }

    private fun onIgnoreClick(searchResultBean2: SearchResultBean2) {
        FileLogger.infoWithTag("ThirdAppCardVH", "ignoreBotton onClick ")
        // The flag is written under "third_app_card_ignore", so the choice is kept beyond this
        // view. The event then hands the bean to subscribers of "third_app_search_ignore".
        PreferenceUtils.putValue(key = "third_app_card_ignore", value = true)
        LiteEventBus.getLazyInstance().sendEvent("third_app_search_ignore", searchResultBean2)
        StatisticsUtils.reportThirdFileCardClick(ignoreButton?.context, 0)
    }

    private fun onGrantClick() {
        FileLogger.infoWithTag("ThirdAppCardVH", "grantBotton onClick jumpToSettingFunctionActivity")
        val toolbarListener = Injector.injectFactory<ToolbarListener>()
        (grantButton?.context as? Activity)?.let {
            toolbarListener?.onCreate(it)
        }
        StatisticsUtils.reportThirdFileCardClick(grantButton?.context, 1)
    }
}
