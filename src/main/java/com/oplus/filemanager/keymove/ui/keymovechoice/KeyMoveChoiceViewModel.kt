package com.oplus.filemanager.keymove.ui.keymovechoice

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import resources.R
import com.velvatra.common.AppContext
import com.velvatra.common.base.BaseVMActivity
import app.base.BaseViewModel
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import loader.LoaderCallBack
import datasource.MediaDataSource
import bean.AlbumItem
import bean.CheckableItem
import bean.FileItem
import bean.GroupItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import callback.LoadCallback

/**
 * Holds the checkable tree of groups and their children for the key-move choice screen; the loader
 * feeds results in through handleResult, and each click handler toggles a check state and
 * republishes the tree through updateUiState.
 */
class KeyMoveChoiceViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "KeyMoveChoiceViewModel"
        /**
         * Content provider URI that queryCloudSwitchStatus reaches through ContentResolver.call
         * rather than a query.
         */
        const val CLOUD_URI = "content://ocloudstatus/cloud_status"
        const val ALBUM_MODULE = "album"
        const val ALBUM_SLIMMING_KEY = "key_gallery_slimming"
    }

    /**
     * mChildItems runs parallel to mGroupItems: updateUiState fills index i with the items list of
     * group i, so both sides share the same item objects.
     */
    data class KeyMoveUiModel(val mGroupItems: ArrayList<GroupItem>, val mChildItems: ArrayList<ArrayList<out CheckableItem>>)

    /**
     * Binds the view model's loadingState to the loader and hands each finished load to
     * handleResult.
     */
    class KeyMoveLoader(viewModel: KeyMoveChoiceViewModel) :
        LoaderCallBack<KeyMoveChoiceViewModel, MediaDataSource, MediaDataSource.LoadResult>(viewModel, viewModel.getLoadingState()) {
        override fun createDataSource(model: KeyMoveChoiceViewModel?): MediaDataSource {
            return provider.MediaDataSourceProvider.obtainDataSource()
        }

        /**
         * A null result is only logged, so the previous UI state stays in place.
         */
        override fun onLoadFinished(model: KeyMoveChoiceViewModel?, data: MediaDataSource.LoadResult?) {
            Logger.d(TAG, "onLoadFinished size" + data?.totalCount())
            if (data != null) {
                model?.handleResult(data)
            }
        }
    }

    /**
     * Written only through updateUiState, and the click handlers read its current value to find
     * the item at a position.
     */
    private val mUiState = MutableLiveData<KeyMoveUiModel>()
    private val loadingState = MutableLiveData<Int>()
    private val loader = KeyMoveLoader(this)

    /**
     * Set on each handleResult; when true, the photos group is left out, so videos become group 0.
     */
    private var photosSlimming = false
    fun getLoadingState(): MutableLiveData<Int> {
        return loadingState
    }

    fun getUiState(): MutableLiveData<KeyMoveUiModel> {
        return mUiState
    }

    /**
     * Builds the group list off the main thread: an optional photos group made of age-bucket
     * albums, then videos, audio, documents, APKs and an empty-named group with no items, then
     * publishes it.
     */
    fun handleResult(data: MediaDataSource.LoadResult) {
        val tempGroupList = ArrayList<GroupItem>()
        val tempAlbumList = ArrayList<AlbumItem>()
        val context = AppContext.getContext()

        data.let {
            launch {
                withContext(Dispatchers.IO) {
                    // 0 while loading, 1 once the groups are built
                    loadingState.postValue(0)
                    // Runs inside the IO block because it makes a blocking provider call.
                    photosSlimming = queryPhotosSlimming()
                    if (!photosSlimming) {
                        // Buckets are added from index 3 down to 0, so the album list reads from
                        // the "six months ago" label to the "one month" label; a null bucket adds
                        // no album.
                        data.ageGroups[3]?.run {
                            tempAlbumList.add(AlbumItem(context.getString(R.string.string_six_months_ago), this))
                        }
                        data.ageGroups[2]?.run {
                            tempAlbumList.add(AlbumItem(context.getString(R.string.string_three_to_six_months), this))
                        }
                        data.ageGroups[1]?.run {
                            tempAlbumList.add(AlbumItem(context.getString(R.string.string_one_to_three_months), this))
                        }
                        data.ageGroups[0]?.run {
                            tempAlbumList.add(AlbumItem(context.getString(R.string.string_one_month), this))
                        }
                        tempGroupList.add(GroupItem(context.getString(R.string.string_photos), tempAlbumList))
                    }
                    tempGroupList.add(GroupItem(context.getString(R.string.string_videos), data.videos))
                    tempGroupList.add(GroupItem(context.getString(R.string.string_audio), data.audios))
                    tempGroupList.add(GroupItem(context.getString(R.string.string_documents), data.documents))
                    tempGroupList.add(GroupItem(context.getString(R.string.string_apk), data.apks))
                    tempGroupList.add(GroupItem("", ArrayList()))
                    updateUiState(tempGroupList)
                    loadingState.postValue(1)
                }
            }
        }
    }

    /**
     * Builds a copy of the album with a new FileItem for each file and carries over each check
     * state, so changes made to the copy leave the items held in mUiState unchanged.
     */
    private fun copyAlbum(listSecond: AlbumItem): AlbumItem {
        val newCheckableItems = ArrayList<FileItem>()
        for (item in listSecond.files) {
            val newItem = item.copy(item.path).also {
                it.checkState = item.checkState
            }
            newCheckableItems.add(newItem)
        }
        return listSecond.copy(listSecond.name, newCheckableItems)
    }

    /**
     * Any exception from the provider maps to -1, and only a status of exactly 1 counts as on; for
     * example 0 or -1 both give false.
     */
    private fun queryPhotosSlimming(): Boolean {
        val status = try {
            queryCloudSwitchStatus(
                AppContext.getContext(), ALBUM_MODULE,
                ALBUM_SLIMMING_KEY
            )
        } catch (e: Exception) {
            Logger.e(TAG, "getPhotosSlimming(): " + e.message)
            -1
        }
        return status == 1
    }

    /**
     * 查询状态值
     */
    private fun queryCloudSwitchStatus(context: Context?, module: String?, key: String?): Int {
        // Returns -1 for a null context, an empty key, a failing call or a null reply bundle;
        // otherwise it returns Bundle.getInt(key), which is 0 when the reply lacks that key.
        Logger.d(TAG, "queryCloudSwitchStatus module : $module  key : $key")
        if (null == context || TextUtils.isEmpty(key)) {
            Logger.e(TAG, "queryCloudSwitchStatus context null or key null")
            return -1
        }
        val proUri = Uri.parse(CLOUD_URI)
        proUri ?: return -1
        val bundle = Bundle().apply {
            putString("module", module)
            putString("key", key)
        }
        var bundle1: Bundle?
        // 读取数据
        try {
            // Sends the module and key as extras to the provider's "get_cloud_status" method.
            bundle1 = context.contentResolver.call(proUri, "get_cloud_status", null, bundle)
        } catch (e: Exception) {
            Logger.e(TAG, "queryCloudSwitchStatus query error : ${e.message}")
            return -1
        }

        val value = bundle1?.getInt(key) ?: -1
        Logger.d(TAG, "queryCloudSwitchStatus value : $value")
        return value
    }

    /**
     * Adds up the size of every group in the current state; it returns 0 before the first result
     * is published.
     */
    fun getTotalSize(): Long {
        var totalSize = 0L
        mUiState.value?.mGroupItems?.forEach {
            totalSize += it.size
        }
        return totalSize
    }

    /**
     * Without a current data source, this reports error code 1 to the callback together with the
     * loader; with one, it refreshes only when forceReload is set, and otherwise does nothing.
     */
    fun loadData(callback: LoadCallback?, forceReload: Boolean) {
        if (loader.currentDataSource == null) {
            callback?.onError(1, loader)
        } else if (forceReload) {
            (loader.currentDataSource as MediaDataSource).refresh()
        }
    }

    /**
     * Rebuilds the child list of group 0, putting the given album in place of the one with the
     * same name and dropping children that are not AlbumItem; nothing happens if there is no state
     * yet.
     */
    fun setListSecond(listSecond: AlbumItem) {
        val tempSub = ArrayList<AlbumItem>()
        mUiState.value?.mChildItems?.get(0)?.let {
            launch {
                withContext(Dispatchers.IO) {
                    it.forEach {
                        if (it is AlbumItem) {
                            if (it.name == listSecond.name) {
                                tempSub.add(listSecond)
                            } else {
                                tempSub.add(it)
                            }
                        }
                    }
                    // The new group takes group 0's current name, so the name match in
                    // updateUiState puts it in place of that group.
                    updateUiState(group = GroupItem(mUiState.value!!.mGroupItems[0].name, tempSub))
                }
            }
        }
    }

    /**
     * Toggles the group's check state (2 becomes 0, any other value becomes 2) in a coroutine and
     * republishes the same group list; it returns true as soon as the item is found, before the
     * toggle has run.
     */
    fun onGroupCheckBoxClick(position: Int): Boolean {
        val item = mUiState.value?.mGroupItems?.get(position)
        item?.let {
            launch {
                withContext(Dispatchers.IO) {
                    item.checkState = if (item.checkState == 2) {
                        0
                    } else {
                        2
                    }
                    updateUiState(mUiState.value?.mGroupItems)
                }
            }
            return true
        }
        return false
    }

    /**
     * Toggles one child the same way, then republishes its group by name so that mChildItems is
     * rebuilt from the group's items.
     */
    fun onChildCheckBoxClick(groupPosition: Int, childPosition: Int): Boolean {
        val item = mUiState.value?.mChildItems?.get(groupPosition)?.get(childPosition)
        item?.let {
            launch {
                withContext(Dispatchers.IO) {
                    item.checkState = if (item.checkState == 2) {
                        0
                    } else {
                        2
                    }
                    updateUiState(
                        group = GroupItem(
                            mUiState.value!!.mGroupItems[groupPosition].name,
                            mUiState.value!!.mChildItems[groupPosition]
                        )
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * An album with files is opened as a copy when the activity is AKeyToMoveActivity; an empty
     * album, or any other activity, toggles the album in place instead. A FileItem is toggled, and
     * any other item type returns false.
     */
    fun onItemClick(activity: BaseVMActivity, groupPosition: Int, childPosition: Int): Boolean {
        val item = mUiState.value?.mChildItems?.get(groupPosition)?.get(childPosition)
        item?.let {
            when {
                it is AlbumItem -> {
                    launch {
                        withContext(Dispatchers.IO) {
                            if (it.files.isNotEmpty() && activity is AKeyToMoveActivity) {
                                activity.openAlbum(copyAlbum(it))
                            } else {
                                it.checkState = if (it.checkState == 2) {
                                    0
                                } else {
                                    2
                                }
                                // setListSecond starts its own coroutine, so this toggle is
                                // published after that coroutine runs.
                                setListSecond(it)
                            }
                        }
                    }
                    return true
                }

                it is FileItem -> {
                    launch {
                        withContext(Dispatchers.IO) {
                            it.checkState = if (it.checkState == 2) {
                                0
                            } else {
                                2
                            }
                            updateUiState(
                                group = GroupItem(
                                    mUiState.value!!.mGroupItems[groupPosition].name,
                                    mUiState.value!!.mChildItems[groupPosition]
                                )
                            )
                        }
                    }
                    return true
                }

                else -> {
                    return false
                }
            }
        }
        return false
    }

    /**
     * Has two modes: given a full list, it rebuilds the parallel child lists and posts them; given
     * one group, it swaps in that group for every group with the same name and recurses with the
     * new list. For example, group "Audio" applied to [Videos, Audio, APK] yields [Videos,
     * newAudio, APK]. If no name matches, the list is reposted unchanged, and if there is no state
     * yet, nothing is posted.
     */
    private fun updateUiState(
        newGroupItems: ArrayList<GroupItem>? = null,
        group: GroupItem? = null
    ) {
        if (newGroupItems != null) {
            val newChildAlbums = ArrayList<ArrayList<out CheckableItem>>()
            newGroupItems.indices.forEach {
                newChildAlbums.add(newGroupItems[it].items)
            }
            // Uses postValue because callers run on IO dispatcher threads.
            mUiState.postValue(KeyMoveUiModel(newGroupItems, newChildAlbums))
        } else if (group != null) {
            mUiState.value?.mGroupItems?.run {
                val newItems = ArrayList<GroupItem>()
                this.forEach {
                    if (group.name == it.name) {
                        newItems.add(group)
                    } else {
                        newItems.add(it)
                    }
                }
                updateUiState(newItems)
            }
        }
    }
}
