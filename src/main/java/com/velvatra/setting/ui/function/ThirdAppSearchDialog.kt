/*
 * Introduction dialog for third-party app search; back press runs the base handling, then
 * dismisses it.
 */
package com.velvatra.setting.ui.function

import androidx.fragment.app.FragmentActivity
import com.garberex.appcompat.statement.a_2

class ThirdAppSearchDialog(activity: FragmentActivity) : a_2(activity) {

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

}
