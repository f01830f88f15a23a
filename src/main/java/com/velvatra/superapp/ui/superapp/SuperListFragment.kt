package com.velvatra.superapp.ui.superapp

import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileMediaHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SuperListFragment : Fragment() {

    private suspend fun handleFileClick(fileBean: BaseFileBean, imgIds: Ref.ObjectRef<ArrayList<Long?>?>, activity: FragmentActivity, event: MotionEvent?) {
        val hasImgId: Boolean = FileMediaHelper.hasMediaId(fileBean)
        if (hasImgId) {
            val baseSelectionViewModel = getViewModelOf(this)
            val fileList: List<BaseFileBean?>? = baseSelectionViewModel?.selectionLiveData?.value?.fileList
            // Stores the ids in the shared Ref so the caller sees them too; fileList is null when
            // no selection view model or list is available.
            imgIds.element = FileMediaHelper.getMediaImageIds(fileBean, fileList)
            // The controller is looked up and called on the main thread; without a controller the
            // click is ignored.
            withContext(Dispatchers.Main) {
                val pabCtrl = getPickerFileOperateController()
                if (pabCtrl != null) {
                    pabCtrl.onFileClick(activity, fileBean, event, imgIds.element)
                } else {
                    null
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                val pabCtrl2 = getPickerFileOperateController()
                if (pabCtrl2 != null) {
                    // Passes imgIds.element unchanged, as the caller set it.
                    pabCtrl2.onFileClick(activity, fileBean, event, imgIds.element)
                } else {
                    null
                }
            }
        }
    }
}
