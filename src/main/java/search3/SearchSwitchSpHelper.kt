/*
 * Keeps the third-app search switch in the provider matching the locally stored preference, with
 * the preference as the source of truth. syncSwitchToDmpIfNeeded reads the provider's value
 * through SearchProcessor and writes the local one only when they differ.
 */
package search3

import android.util.Log

import com.velvatra.common.utils.PreferenceUtils

object SearchSwitchSpHelper {
    private const val TAG = "SearchSwitchSpHelper"

    /**同步SP到DMP*/
    @JvmStatic
    fun syncSwitchToDmpIfNeeded() {
        if (needUpdateSpToDmp()) {
            updateSwitchToDmp()
        }
    }

    /**判断SP和DMP中的开关值是否不一致*/
    @JvmStatic
    fun needUpdateSpToDmp(): Boolean {
        // A preference never written counts as off.
        val localSp = PreferenceUtils.getBoolean(key = "third_app_search_function_show", default = false)
        val switchBean = SearchProcessor.getSwitchStateFromDmp()
        // When the provider's state cannot be read, no write is attempted.
        if (switchBean.isLowerDmpNotSupported() || switchBean.isFailed()) {
            Log.w(TAG, "checkNeedUpdateSpToDmp get switchBean error, $switchBean, return")
            return false
        }
        val equals = switchBean.switchValue == localSp
        Log.d(TAG, "checkNeedUpdateSpToDmp localSp $localSp, dmpSwitch ${switchBean.switchValue}," +
                " equal $equals")

        return !equals
    }

    /**同步SP中的开关状态到DMP中*/
    @JvmStatic
    fun updateSwitchToDmp() {
        // The preference is read again, so a direct call writes its current value without any
        // comparison; the outcome is only logged.
        val sp = PreferenceUtils.getBoolean(key = "third_app_search_function_show", default = false)
        val setResult = SearchProcessor.setSwitchStateToDmp(sp)
        Log.i(TAG, "updateThirdAppSwitchToDmp sp $sp, setResult $setResult")
    }
}
