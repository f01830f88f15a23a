/*
 * Acts on the single picker screen only when the given context is a SinglePickerActivity; any
 * other or null context is ignored.
 */
package app.resources

import android.content.Context
import api.ExportedApi
import com.oplus.filemanager.filechoose.ui.singlepicker.SinglePickerActivity
import dfm.SecondaryDfmApi

object SinglePickerNavigator : SecondaryDfmApi {
    override fun isSinglePickerActivity(context: Context?): Boolean =
        context is SinglePickerActivity

    @ExportedApi("singlePickerOnBackPressed")
    override fun goBack(context: Context?) {
        (context as? SinglePickerActivity)?.onBackPressed()
    }

    @ExportedApi("singlePickerTransformToPickerFragment")
    override fun openPath(context: Context?, path: String) {
        (context as? SinglePickerActivity)?.navigateTo(path)
    }
}
