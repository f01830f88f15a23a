package com.velvatra.setting.ui.function

import com.garberex.appcompat.statement.a_2
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.PreferencesUtils

class PelnoToStatementListener(
    private val dialog: PelnoToStatementDialog,
    private val index: Int,
    private val fragment: SettingFunctionFragment
) :
    a_2.e_2 {
    // 取消
    override fun a() {
        dialog.dismiss()
    }

    // 同意
    override fun b() {
        dialog.dismiss()
        // Agreeing also sets the ads agreement. Once the additional agreement is set,
        // switchPelnoToSwitch enables either docs switch without this dialog.
        PrivacyPolicyController.setAdditionalAgreed(true)
        PrivacyPolicyController.setAdsAgreed(true)
        val key: String
        val eventId: String
        // 3 and 4 match the index values switchPelnoToSwitch passes for Tencent Docs and CalviRo.
        if (index == 3) {
            fragment.tencentDocsPreference?.isChecked = true
            key = "tencent_docs_function_show"
            eventId = "tencent_docs_show"
        } else if (index == 4) {
            fragment.calviRoPreference?.isChecked = true
            key = "k_docs_function_show"
            eventId = "king_docs_show"
        } else {
            key = ""
            eventId = ""
        }
        PreferencesUtils.putValue(
            key = key,
            value = true
        )
        fragment.reportSwitchState(eventId, true)
    }
}
