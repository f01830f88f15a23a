package com.oplus.filemanager.cardwidget.recent.setting

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import app.recentcard.ui.RecentCardSettingViewModel
import com.oplus.filemanager.category.remotedevice.Drawables

import com.garberex.appcompat.panel.f_2
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils

/**
 * 桌面微件文件相关设置入口
 */
class RecentCardSettingActivity : AppCompatActivity() {

    var viewModel: RecentCardSettingViewModel? = null
    var widgetCode: String? = null
    /**
     * Created once on first use and reused on every later showSettingsDialog call.
     */
    private val settingPanel by lazy { f_2() }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(RecentCardSettingViewModel::class.java)
        initCardFromIntent(intent)
    }

    private fun showSettingsDialog() {
        val recentSettingsPanel = supportFragmentManager.findFragmentByTag(TAG_RECENT_SETTING) as? f_2

        // A visible panel under the same tag means nothing new is shown, so panels never stack.
        if (recentSettingsPanel != null && recentSettingsPanel.isVisible) {
            // 已经存在，不做任何处理
            FileLogger.debugWithTag(TAG, "showSettingsDialog had exist")
            return;
        }

        // 不存在时创建新的实例进行展示
        val panel = RecentCardSettingPanelFragment()

        settingPanel.apply {
            P1(panel)
            O1(true)
        }
        FileLogger.debugWithTag(TAG, "showSettingsDialog -> stateSaved = ${supportFragmentManager.isStateSaved}")
        // Committing a fragment after state is saved throws, so the panel is skipped instead.
        if (!supportFragmentManager.isStateSaved) {
            settingPanel.show(supportFragmentManager, TAG_RECENT_SETTING)
        }
    }

    fun initCardFromIntent(intent: Intent?) {
        val serviceId = IntentExtrasUtil.getIntExtra(intent, "serviceId", 0)
        var isBigCard = true
        var cardType = IntentExtrasUtil.getIntExtra(intent, "cardType", 0)
        var cardId =  IntentExtrasUtil.getIntExtra(intent, "cardId", 0)
        // An int cardType of 0 means the extras arrived as strings; that path counts as not a big
        // card, and toInt() throws on non-numeric text.
        if (cardType == 0) {
            isBigCard = false
            cardType = IntentExtrasUtil.getStringExtra(intent, "cardType")?.toInt() ?: 0
            cardId =  IntentExtrasUtil.getStringExtra(intent, "cardId")?.toInt() ?: 0
        }
        reportEditEntrance(isBigCard)
        // For example, cardType 5 and cardId 12 give "5&12".
        widgetCode = "$cardType&$cardId"
        FileLogger.debugWithTag(TAG, "initCardId -> widgetCode = $widgetCode ; serviceId = $serviceId")
        widgetCode?.let {
            viewModel?.loadRecentCard(it)
        }
    }

    fun reportEditEntrance(isBigCard: Boolean) {
        val paramMap = mutableMapOf<String, String>()
        // "1" marks int extras, "2" marks string extras.
        paramMap[ENTRANCE] = if (isBigCard) "1" else "2"
        StatisticsUtils.reportMapEvent(
            MyApplication.getAppContext(),
            "recent_file_card_edit",
            paramMap
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(Drawables.card_label_setting_window_bg)
        initViewModel()
        // Posted so the panel is shown after onCreate returns.
        window.decorView.post { showSettingsDialog() }
    }

    override fun onNewIntent(intent: Intent) {
        FileLogger.debugWithTag(TAG, "onNewIntent")
        super.onNewIntent(intent)
        // The card is reloaded for the new intent, but the panel is not shown again here.
        initCardFromIntent(intent)
    }

    companion object {
        private const val TAG = "RecentCardSettingActivity"
        private const val TAG_RECENT_SETTING = "recent_settings"
        private const val ENTRANCE = "entrance"
    }
}
