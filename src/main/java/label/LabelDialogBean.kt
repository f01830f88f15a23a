/*
 * Carries a label dialog's type, optional old name and a result listener that can be dropped.
 */
package label

import com.velvatra.fileoperate.base.BaseFileNameDialog

data class LabelDialogBean(
    val type: Int = 1,
    var resultListener: BaseFileNameDialog.DialogClickListener?,
    val oldName: String? = null
) {
    fun clearResultListener() {
        resultListener = null
    }

    companion object
}
