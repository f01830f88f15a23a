/*
 * Drives a folder picker: a loader callback lists the current folder and posts the result to
 * fileList, while pathState holds the folder path and the scroll position to show. navigateTo must
 * run first, because it sets pathState before the loader is created, and the loader reads its
 * start path from pathState. Item clicks push a record with the scroll position onto browser and
 * reload the new path, and restorePath reloads a saved record. The chosen folder goes back to the
 * calling activity through setSaveResult, and confirmFolder runs a file action on it and reloads
 * the list on success.
 */
package com.oplus.filemanager.filechoose.ui.folderpicker

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import com.velvatra.common.base.BaseVMActivity
import app.base.BaseViewModel
import com.velvatra.common.base.PageResult
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.ToastUtil
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import fileaction.ActionCallback
import fileaction.FileAction
import filebean.LocalFileBean
import com.velvatra.common.utils.IntentUtils
import loading.LoaderCallBack
import loadmanager.LoadCallback
import pathstack.PathStack
import pathstack.RootPathStack
import provider.FolderLoaderProvider
import res.Strings
import java.io.File

class FolderPickerFragmentViewModel : BaseViewModel() {

    /**
     * Result wrapper posted to fileList; complete is set to true when a load finishes.
     */
    open class FileListState(val files: MutableList<BaseFileBean>, var complete: Boolean)

    /**
     * Bridges the loader to the view model; it is built with positionData and creates its
     * FolderLoader from the path held in pathState.
     */
    class FolderPickerLoader(viewModel: FolderPickerFragmentViewModel) :
        LoaderCallBack<FolderPickerFragmentViewModel, FolderLoader, PageResult<Int, BaseFileBean>>(
            viewModel,
            viewModel.positionData,
        ) {

        var refreshing: Boolean = true
            private set

        /**
         * Records whether the next result comes from a forced reload, then points the loader at
         * path when one is given and restarts it; with no path the same folder is reloaded, and
         * before the loader exists the call does nothing.
         */
        fun loadPath(path: String? = null, forceRefresh: Boolean = false) {
            refreshing = forceRefresh

            loader?.let {
                if (!path.isNullOrEmpty()) it.setPath(path)
                it.forceLoad()
            }
        }

        override fun createLoader(model: FolderPickerFragmentViewModel?): FolderLoader {
            // An unset pathState gives an empty path, so pathState has to be set before initLoader
            // runs, as navigateTo does.
            val path = model?.pathState?.value?.path ?: ""
            return FolderLoaderProvider.create(path)
        }

        override fun onLoadFinished(
            model: FolderPickerFragmentViewModel?,
            data: PageResult<Int, BaseFileBean>?
        ) {
            val size = data?.list?.size
            Logger.d("FolderPickerFragmentViewModel", "onLoadFinished size$size")

            if (model != null) {
                data?.let {
                    model.fileList.postValue(FileListState(it.list as MutableList<BaseFileBean>, true))
                }
                // Reassigning the same object re-notifies pathState observers with the saved
                // scroll position; position and offset are zeroed only after that dispatch, so
                // later reads see the top of the list.
                model.pathState.value = model.pathState.value
                model.pathState.value?.position = 0
                model.pathState.value?.offset = 0
            }
        }

    }

    val fileList = MutableLiveData<FileListState>()
    val pathState = MutableLiveData<SelectFileBrowserViewModel.PositionModel>()
    val positionData = MutableLiveData<Int>()

    /**
     * Stack of visited folders with their scroll positions; it stays null until initBrowser runs,
     * and calls made on it with ?. are skipped while it is null.
     */
    var browser: RootPathStack? = null

    // Created after the LiveData fields, since the constructor reads positionData
    val loader = FolderPickerLoader(this)

    fun navigateTo(callback: LoadCallback?, path: String) {
        // On the first call the start folder is set with no scroll offset, browser is reset to it
        // and loader id 1 is created; once the loader exists, the path argument is ignored and the
        // current folder is just reloaded.
        if (loader.loader == null) {
            pathState.value = SelectFileBrowserViewModel.PositionModel(path, 0, 0)
            browser?.reset(path)
            callback?.initLoader(1, loader)
        } else {
            loader.loadPath()
        }
    }

    fun initBrowser(rootPath: String) {
        // Keeps an existing stack, so a second call with another root does not replace it.
        browser = browser ?: RootPathStack(rootPath)
    }

    fun setSaveResult(mActivity: BaseVMActivity?, fileName: String) {
        if (mActivity != null) {
            val resultIntent = Intent()

            // An empty name returns the folder itself as a file URI under SAVE_PATH; otherwise the
            // name is joined to the folder, e.g. folder /sdcard/Docs and name a.txt give
            // /sdcard/Docs/a.txt under save_file_path. With a null activity nothing is returned.
            if (fileName.isEmpty()) {
                resultIntent.putExtra("SAVE_PATH", "file://" + pathState.value?.path)
            } else {
                // 设置新的保存路径
                val newPath = pathState.value?.path + File.separator + fileName
                IntentUtils.putExtra(resultIntent, newPath, "save_file_path")
            }
            // 设置结果并关闭当前 Activity
            mActivity.setResult(Activity.RESULT_OK, resultIntent)
            mActivity.finish()
        }
    }

    fun onItemClick(mActivity: BaseVMActivity?, position: Int, firstVisibleItemPosition: Int, offset: Int) {
        val size = fileList.value?.files?.size ?: 0
        // A null list counts as size 0, so any click before the first load is dropped here.
        if (position >= size) {
            Logger.d("FolderPickerFragmentViewModel", "onItemClick: position > mFileList.size")
            return
        }
        val baseFile = fileList.value?.files?.get(position)
        Logger.d("FolderPickerFragmentViewModel", "onItemClick baseFile=$baseFile")
        baseFile?.let { bean ->
            if (FileSizeUtils.isQuickClick(101)) {
                return
            }
            launch {
                // A missing entry only shows a toast and leaves the path and the stack unchanged.
                val fileIsExist = bean.checkExist()
                if (!fileIsExist) {
                    ToastUtil.show(Strings.toast_file_not_exist)
                    return@launch
                }
                if (mActivity != null) {
                    val targetPath = bean.data ?: return@launch
                    // The exact path /storage/emulated is replaced by the browser's root path, or
                    // kept when the root is null.
                    val newPath = if (targetPath == "/storage/emulated") {
                        browser!!.rootPath ?: targetPath
                    } else {
                        targetPath
                    }
                    // The record pairs the new path with the scroll position of the list that was
                    // clicked in.
                    browser?.push(PathStack.PathInfo(newPath, firstVisibleItemPosition, offset))
                    pathState.value = SelectFileBrowserViewModel.PositionModel(newPath, firstVisibleItemPosition, offset)
                    loader.loadPath(newPath, true)
                }
            }
        }
    }

    /**
     * Shows the saved folder at its stored scroll position and force-reloads it; it returns true
     * in every case.
     */
    fun restorePath(record: PathStack.PathInfo): Boolean {
        val restoredPopPath = record.path
        pathState.value = SelectFileBrowserViewModel.PositionModel(restoredPopPath, record.position, record.offset)
        loader.loadPath(restoredPopPath, true)
        return true
    }

    fun confirmFolder(mActivity: BaseVMActivity) {
        // Nothing happens when no folder path is set; otherwise a FileAction runs on the current
        // folder.
        pathState.value?.path?.apply {
            val localFileBean = LocalFileBean(this@apply)
            FileAction(mActivity, localFileBean).execute(
                FolderActionCallback(mActivity, this@FolderPickerFragmentViewModel)
            )
        }
    }

    /**
     * Runs the base callback first, then reloads the current folder only when the action
     * succeeded.
     */
    class FolderActionCallback(activity: BaseVMActivity, val model: FolderPickerFragmentViewModel) : ActionCallback(activity) {
        override fun onActionDone(success: Boolean, obj: Any?) {
            super.onActionDone(success, obj)
            if (success) {
                model.loader.loadPath()
            }
        }
    }

    companion object
}
