/*
 * Drives a single-file picker: a loader callback lists the folder at the top of browser,
 * updateFileList publishes each result, and selectedFile holds the chosen file. Clicking a folder
 * pushes it onto browser, stores its path and scroll position in pendingState and reloads.
 * pendingState reaches pathState only when the new list arrives, so the path and the list change
 * together. navigateUp goes back to the parent at its saved scroll position. returnSelectedFile
 * hands the selection to the calling activity as an ACTION_SEND result and finishes it.
 */
package com.oplus.filemanager.filechoose.ui.singlepicker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.base.BaseVMActivity
import app.base.BaseViewModel
import com.velvatra.common.base.PageResult
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ToastUtil
import com.oplus.selectdir.filebrowser.FileBrowserLoader
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import loading.LoaderCallBack
import loadmanager.LoadCallback
import pathstack.PathStack
import pathstack.RootPathStack
import res.Strings
import java.io.File

class SinglePickerFragmentViewModel : BaseViewModel() {

    /**
     * Bridges the loader to the view model; it is built with positionData and forwards each
     * finished page to updateFileList.
     */
    class SinglePickerLoader(viewModel: SinglePickerFragmentViewModel) :
        LoaderCallBack<SinglePickerFragmentViewModel, FileBrowserLoader, PageResult<Int, BaseFileBean>>(
            viewModel,
            viewModel.positionData,
        ) {

        var refreshing: Boolean = true
            private set

        /**
         * Records whether the next result comes from a forced reload, then retargets the loader
         * when a path is given and restarts it; before the loader exists nothing happens.
         */
        fun loadPath(path: String? = null, forceRefresh: Boolean = false) {
            refreshing = forceRefresh

            loader?.let {
                if (!path.isNullOrEmpty()) it.setPath(path)
                it.forceLoad()
            }
        }

        override fun createLoader(model: SinglePickerFragmentViewModel?): FileBrowserLoader {
            // Starts at the path of the last record in browser, or at an empty path when browser
            // is null.
            return FileBrowserLoader(AppContext.appContext, model?.browser?.let { it.get(it.size - 1) }?.path ?: "").apply {
                setLoadFiles(true)
            }
        }

        override fun onLoadFinished(
            model: SinglePickerFragmentViewModel?,
            data: PageResult<Int, BaseFileBean>?
        ) {
            val size = data?.list?.size
            Logger.d("SinglePickerFragmentViewModel", "onLoadFinished size$size")

            if (model != null) {
                data?.let {
                    model.updateFileList(it.list)
                }
            }
        }

    }

    val fileList = MutableLiveData<List<BaseFileBean>>()
    val selectedFile = MutableLiveData<BaseFileBean>()

    val pathState = MutableLiveData<SelectFileBrowserViewModel.PositionModel>()
    val positionData = MutableLiveData<Int>()

    var browser: RootPathStack? = null
    /**
     * Set by onItemClick and navigateUp, and read only in updateFileList.
     */
    private var pendingState : SelectFileBrowserViewModel.PositionModel? = null // 存储待设置的 pathState

    // Created after the LiveData fields, since the constructor reads positionData
    val loader = SinglePickerLoader(this)

    /**
     * Without a selection nothing is returned and the activity stays open; otherwise the file URI
     * becomes both the intent data and EXTRA_STREAM with read and write grants, and SELECT_PATH
     * also carries a file URI built from the path.
     */
    fun returnSelectedFile(mActivity: BaseVMActivity) {
        selectedFile.value?.let { targetFile ->
            val uri = UriHelper.getFileUri(targetFile)
            val shareIntent = Intent(Intent.ACTION_SEND, uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            Logger.d("SinglePickerFragmentViewModel","clickOkButton targetPath = ${targetFile.data}  uri = $uri")
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            targetFile.data?.let { shareIntent.putExtra("SELECT_PATH",
                Uri.fromFile(File(it)).toString())}
            mActivity.setResult(Activity.RESULT_OK, shareIntent)
            mActivity.finish()
        }

    }

    @SuppressLint("NullSafeMutableLiveData")
    private fun updateFileList(newList: List<BaseFileBean>) {
        // The selection is swapped for the bean with the same data path in the new list, so it
        // follows the fresh object; when nothing matches, the old bean is kept.
        selectedFile.value?.let { currentSelected -> // 使用 let 简化非空检查
            newList.firstOrNull { newFile -> newFile.data == currentSelected.data }?.let { newFile ->
                selectedFile.postValue(newFile)
            }
        }

        // 更新文件列表
        fileList.postValue(newList)

        // 更新 pathState
        pendingState?.let {
            // Posted after the list, so the pending path is queued after its folder's contents.
            pathState.postValue(it)
            pendingState = null // 清除待设置状态
        }
    }


    fun navigateTo(callback: LoadCallback?, path: String, restore: Boolean) {
        // A plain navigation with an existing loader only reloads the current folder; a restore or
        // a first call clears the selection, resets browser to path and initialises loader id 1.
        if (!restore && loader.loader != null) {
            loader.loadPath()
        } else {
            selectedFile.value = null
            browser?.reset(path)
            callback?.initLoader(1, loader)
        }
    }

    fun initBrowser(rootPath: String) {
        browser = RootPathStack(rootPath)
    }

    fun onItemClick(mActivity: BaseVMActivity?, position: Int, firstVisibleItemPosition: Int, offset: Int) {
        // Negative indexes and clicks before the first list arrives (a null list counts as size 0)
        // are dropped.
        if (position < 0 || position >= (fileList.value?.size ?: 0)) {
            Logger.d("SinglePickerFragmentViewModel", "onItemClick: position index out of bounds")
            return
        }

        if (FileSizeUtils.isQuickClick(101)) return // 如果点击过快则直接返回

        val baseFile = fileList.value?.get(position)
        launch {
            if (mActivity == null) return@launch

            // 检查文件是否存在
            val fileIsExist = baseFile?.checkExist() ?: false
            if (!fileIsExist) {
                ToastUtil.show(Strings.toast_file_not_exist)
                return@launch
            }

            // These beans are entered: the selection is cleared and the new folder opens at the
            // top, while the pushed record keeps the scroll position of the list that was clicked
            // in; all other beans just become the selection.
            if (baseFile!!.isSpecialFile) { // 当前是文件夹
                selectedFile.postValue(null)
                val targetPath = baseFile.data ?: return@launch
                pendingState = SelectFileBrowserViewModel.PositionModel(targetPath, 0, 0)

                browser?.push(PathStack.PathInfo(targetPath, firstVisibleItemPosition, offset))
                loader.loadPath(targetPath, true)
            } else { // 不是文件夹
                selectedFile.postValue(baseFile)
            }
        }
    }

    fun navigateUp() : Boolean {
        selectedFile.postValue(null)
        // pop drops the current folder, whose record holds the parent's saved position, and peek
        // gives the parent. With nothing to pop, an empty list is shown and false is returned.
        val popped = browser?.pop()
        // Example: with records for /a and /a/b, where /a/b was opened by a click in /a at
        // position 12 and offset 30, pop returns the /a/b record holding 12 and 30, peek gives /a,
        // and /a is reloaded at that position.
        if (popped != null) {
            browser?.peek()?.let { record ->
                record.path?.let { targetPath ->
                    pendingState = SelectFileBrowserViewModel.PositionModel(targetPath, popped.position, popped.offset)
                    loader.loadPath(targetPath, true)
                    return true
                }
            }
        }else {
            updateFileList(ArrayList())
        }
        // False is also returned when the parent record or its path is null, and then nothing is
        // reloaded.
        return false
    }

    companion object
}
