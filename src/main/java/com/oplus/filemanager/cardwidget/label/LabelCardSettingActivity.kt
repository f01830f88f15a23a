/*
 * Hosts the label card settings panel over a transparent window. On creation it reads the card
 * identifiers and an optional JSON payload from the intent, then gives the view model a widget
 * code. Once the decor view runs its posted task, it reports a statistics event and shows the
 * panel. The parsed cardTitle decides both which view model setter runs and which event is
 * reported, so parseLabelCardData must run before either check.
 */
package com.oplus.filemanager.cardwidget.label

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StatusBarUtils
import com.oplus.filemanager.cardwidget.label.dialog.LabelCardSettingPanelFragment
import com.oplus.filemanager.cardwidget.label.dialog.LabelCardSettingViewModel
import org.json.JSONException
import org.json.JSONObject
import app.resources2.ColorRes
import app.resources2.DimenRes

class LabelCardSettingActivity : AppCompatActivity() {
    /**
     * Holds the "TITLE" field of the JSON extra; stays null when the extra is missing or empty, or
     * when parsing throws.
     */
    private var cardTitle : String? = null

    val settingsPanel by lazy { f_2() } // 面板
    var viewModel: LabelCardSettingViewModel? = null

    companion object {}

    private fun parseLabelCardData() {
        val paramsFromLabelCard = IntentExtrasUtil.getStringExtra(intent,"title_and_label_id")
        if (!paramsFromLabelCard.isNullOrEmpty()) {
            // For a payload such as {"TITLE":"abc"} this sets cardTitle to "abc"; malformed JSON
            // or a missing TITLE key throws JSONException, which is only logged and leaves
            // cardTitle unchanged.
            try {
                cardTitle = JSONObject(paramsFromLabelCard).getString("TITLE")
            } catch (e : JSONException) {
                FileLogger.debugWithTag("LabelCardSettingActivity", "fromLabelCardData json $e")
            }
        }
        FileLogger.debugWithTag("LabelCardSettingActivity", "fromLabelCardData widgetCode:${cardTitle} paramsFromLabelCard:$paramsFromLabelCard")

    }

    fun initViewModel() {
        // Missing extras fall back to 0 for type and id and -1 for host; these three values only
        // matter when no title was parsed.
        val cardType = IntentExtrasUtil.getIntExtra(intent,"cardType",0)
        val cardId = IntentExtrasUtil.getIntExtra(intent,"cardId",0)
        val hostId = IntentExtrasUtil.getIntExtra(intent,"hostId",-1)
        FileLogger.errorWithTag("LabelCardSettingActivity", "initViewModel cardType:$cardType cardId:$cardId hostId:$hostId")

        parseLabelCardData()

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so the panel fragment can share it.
        viewModel = ViewModelProvider(this).get(LabelCardSettingViewModel::class.java)

        // Without a title the widget code is built from type, id and host; with a title, the title
        // itself is used as the widget code.
        if (cardTitle.isNullOrEmpty()) {
            viewModel?.setCardWidgetCode(cardType,cardId,hostId)
        } else {
            // The non-null assertion holds because the branch is only reached after the
            // isNullOrEmpty check fails.
            viewModel?.setWidgetCode(cardTitle!!)
        }
    }


    // 显示配置弹窗
    fun showSettingsDialog() {
        // Looks up a panel already added under the "settings" tag so a repeated call does not
        // stack a second one while the first is visible.
        val fragment = supportFragmentManager.findFragmentByTag("settings") as? f_2
        if (fragment?.isVisible == true) {
            FileLogger.debugWithTag("LabelCardSettingActivity", "showSettingsDialog had exist")
            return
        }
        val dialogFragment = LabelCardSettingPanelFragment()
        settingsPanel.P1(dialogFragment)
        settingsPanel.O1(false)
        settingsPanel.M1(resources.getDimensionPixelSize(DimenRes.card_label_dialog_height))
        // Skips showing once the fragment manager has saved its state, since a fragment
        // transaction committed after that point is rejected.
        if (supportFragmentManager.isStateSaved) return
        settingsPanel.show(supportFragmentManager, "settings")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background leaves only the panel visible over whatever lies beneath
        // the activity.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        StatusBarUtils.applyNavigationBarColor(this, ColorRes.card_setting_bg_color)
        initViewModel()
        // Posting defers the event report and the panel until after onCreate returns and the decor
        // view's message queue runs this task.
        window.decorView.post {
            // 显示编辑
            if (cardTitle.isNullOrEmpty()) {
                // 打开卡片编辑
                StatisticsUtils.reportSimpleEvent(MyApplication.getAppContext(), "long_press_card_to_enter_edit_mode")
            } else {
                StatisticsUtils.reportSimpleEvent(MyApplication.getAppContext(), "click_card_upper_left_corner_to_enter_edit_mode")
            }
            showSettingsDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.errorWithTag("LabelCardSettingActivity","onDestroy")
    }
}
