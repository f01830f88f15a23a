/*
 * Turns a key-move loader result into a two-level list of file categories and tracks which entries
 * are selected. initLoader starts the loader through LoaderCallbacks, and each delivered result
 * goes to loadCategories. On the IO dispatcher, loadCategories checks a cloud switch to decide
 * whether photo groups appear, then hands the groups to updateUiModel, which posts a
 * KeyMoveUiModel. The toggle and select methods flip an item's state, then rebuild the model by
 * swapping in the group whose title matches. loadingState tells observers when a build starts and
 * when it finishes.
 */
package keymove2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.factory.ManagerHolder
import app.itemlist.DownloadItemBatch
import app.itemlist.ItemChild
import app.itemlist.ListPrimary
import app.itemlist.ListSecond
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.FileManagerStringIds as StringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import keymove.loader.KeyMoveLoader
import keymove.loader.KeyMoveLoader.KeyMoveLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KeyMoveChoiceViewModel : BaseViewModel() {

    /**
     * Current model, written only through postValue in updateUiModel; the other methods read its
     * value, so they see the last model that was posted.
     */
    var uiModelLiveData : MutableLiveData<KeyMoveUiModel?> = MutableLiveData()
    /**
     * Result of the last cloud switch check, refreshed on each loadCategories run.
     */
    private var photosSlimming : Boolean = false

    /**
     * Carries MSG_START_LOADING and MSG_LOADING_FINISH, and is also passed to BaseLoaderCallbacks.
     */
    val loadingState = MutableLiveData<Int>()

    /**
     * Bound to this view model; its loader stays null until initLoader has registered it.
     */
    private val loaderCallbacks = LoaderCallbacks(this)

    /**
     * Builds a ListSecond with the same title, where each child comes from copy(mFile) and is
     * given the original child's state; selectItem passes this to the gallery fragment.
     */
    private fun copyUiModel(listSecond : ListSecond) : ListSecond {
        val children : ArrayList<ItemChild> = arrayListOf()
        (listSecond.getChildren()).forEach {
            with(it.copy(it.mFile)) {
                setState(it.getState())
                children.add(this)
            }
        }
        return listSecond.copy(mTitle = listSecond.getTitle(), mChild = children)
    }

    /**
     * True only when the switch for module "album", key "key_gallery_slimming" equals GALLERY_OPEN
     * (1); -1, 0, any other value or an exception all give false, so photos stay listed.
     */
    private fun queryPhotosSlimming(): Boolean {
        try {
            val exp = when (queryCloudSwitchStatus(
                MyApplication.getAppContext(),
                "album",
                "key_gallery_slimming"
            )) {
                GALLERY_OPEN -> true
                else -> false
            }
            return exp
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getPhotosSlimming(): ${e.message}")
            return false
        }
    }

    /**
     * Calls the provider's SWITCH_METHOD with a bundle holding module and key, then reads the int
     * stored under the key's own name in the reply; returns -1 for a null context, an empty key, a
     * throwing call or a null reply.
     */
    private fun queryCloudSwitchStatus(
        context: Context?,
        module: String,
        key: String
    ): Int {
        FileLogger.debugWithTag(TAG, "queryCloudSwitchStatus module : $module  key : $key")
        if (context == null || TextUtils.isEmpty(key)) {
            FileLogger.errorWithTag(TAG, "queryCloudSwitchStatus context null or key null")
            return -1
        }
        val uri = Uri.parse(CONTENT_URI_CLOUD_STATUS) ?: return -1
        val bundle = Bundle()
        bundle.putString(BUNDLE_MODULE, module)
        bundle.putString(BUNDLE_KEY, key)
        var status = -1
        val bundleValue: Bundle?
        try {
            bundleValue = context.contentResolver.call(uri, SWITCH_METHOD, null, bundle)
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "queryCloudSwitchStatus query error : ${e.message}")
            return status
        }

        if (bundleValue != null) {
            // Bundle.getInt yields 0 when the key is absent, which queryPhotosSlimming treats as
            // off.
            status = bundleValue.getInt(key)
        }
        FileLogger.debugWithTag(TAG, "queryCloudSwitchStatus value : $status")
        return status
    }

    /**
     * The first call registers the callbacks under LOADER_ID, and nothing happens if the
     * controller is null; later calls reload only when forceReload is true.
     */
    fun initLoader(loaderController: LoaderController?, forceReload: Boolean) {
        if (loaderCallbacks.loader == null) {
            loaderController?.initLoader(LOADER_ID, loaderCallbacks)
        } else if (forceReload) {
            (loaderCallbacks.loader!! as KeyMoveLoader).forceLoad()
        }
    }

    /**
     * Connects the loader to the view model and shares loadingState with the base class.
     */
    class LoaderCallbacks(viewModel: KeyMoveChoiceViewModel): BaseLoaderCallbacks<KeyMoveChoiceViewModel, KeyMoveLoadResult>(viewModel, viewModel.loadingState) {

        override fun createLoader(viewModel: KeyMoveChoiceViewModel?): KeyMoveLoader {
            return ManagerHolder.create()
        }

        /**
         * A null result is logged and dropped; otherwise the categories are rebuilt from it.
         */
        override fun deliverResult(
            viewModel: KeyMoveChoiceViewModel?,
            result: KeyMoveLoadResult?
        ) {
            val data = result
            FileLogger.debugWithTag(TAG, "onLoadFinished size${data?.totalCount()}")
            data?.let { viewModel?.loadCategories(it)}
            return
        }
    }

    /**
     * With slimming off and all four album keys present, this gives six groups: Photos (six months
     * ago, three to six, one to three, one month), videos, audio, documents, apk and the empty
     * trailing group. With slimming on there are five groups, and videos becomes group 0.
     */
    fun loadCategories(data: KeyMoveLoadResult) {

        val categories = ArrayList<ListPrimary>()
        val photoCategory = ArrayList<DownloadItemBatch>()
        val context = MyApplication.getAppContext()
        launchSafe {
            withContext(Dispatchers.IO) {
                loadingState.postValue(MSG_START_LOADING)
                photosSlimming = queryPhotosSlimming()
                // Photos are listed only when gallery slimming is off
                if(!photosSlimming) {
                    // Album keys missing from the map are skipped, so the Photos group can hold
                    // fewer than four sub-lists, or none at all.
                    val album6 = data.mAlbums[UNIT_SIX_MONTHS_INDEX_ALL] as ArrayList<ItemChild>?
                    album6?.let { photoCategory.add(ListSecond(context.getString(StringIds.string_six_months_ago), it)) }
                    val album3 = data.mAlbums[UNIT_THREE_MONTHS_INDEX_ALL] as ArrayList<ItemChild>?
                    album3?.let { photoCategory.add(ListSecond(context.getString(StringIds.string_three_to_six_months), it)) }
                    val album1 = data.mAlbums[UNIT_ONE_MONTH_INDEX_ALL] as ArrayList<ItemChild>?
                    album1?.let { photoCategory.add(ListSecond(context.getString(StringIds.string_one_to_three_months), it)) }
                    val album0 = data.mAlbums[UNIT_DATE_INDEX_ALL] as ArrayList<ItemChild>?
                    album0?.let { photoCategory.add(ListSecond(context.getString(StringIds.string_one_month), it)) }
                    categories.add(ListPrimary(context.getString(StringIds.string_photos), photoCategory))
                }
                categories.add(ListPrimary(context.getString(StringIds.string_videos), ArrayList<DownloadItemBatch>(data.mVideos)))
                categories.add(ListPrimary(context.getString(StringIds.string_audio), ArrayList<DownloadItemBatch>(data.mMusics)))
                categories.add(ListPrimary(context.getString(StringIds.string_documents), ArrayList<DownloadItemBatch>(data.mDocuments)))
                categories.add(ListPrimary(context.getString(StringIds.string_apk), ArrayList<DownloadItemBatch>(data.mApplications)))
                // Trailing group with an empty title and no children
                categories.add(ListPrimary("", arrayListOf()))
                // Passing the full list makes updateUiModel derive every child list from these
                // groups.
                updateUiModel(categories)
                loadingState.postValue(MSG_LOADING_FINISH)
            }
        }
    }

    /**
     * Adds up getTimestamp() over all group items; returns 0 when no model has been posted yet.
     */
    fun getTotalSize(): Long {
        var totalSize: Long = 0
        uiModelLiveData.value?.mGroupItems?.forEach {
            totalSize += it.getTimestamp()
        }
        return totalSize
    }


    /**
     * Returns true as soon as the child is found, before the coroutine has flipped its state. Both
     * positions must be in range, since get throws otherwise.
     */
    fun toggleChildItem(groupPosition: Int, childPosition: Int) : Boolean {
        uiModelLiveData.value?.mChildItems?.get(groupPosition)
            ?.get(childPosition)?.let {
            launchSafe {
                withContext(Dispatchers.IO) {
                    // STATE_SELECT (2) becomes STATE_INIT (0), and any other value becomes
                    // STATE_SELECT.
                    it.setState(if (it.getState() == STATE_SELECT) STATE_INIT else STATE_SELECT)
                    // Wraps the group's existing title and child list so that updateUiModel
                    // replaces the group with that title.
                    updateUiModel(null, ListPrimary(uiModelLiveData.value!!.mGroupItems[groupPosition].getTitle(),
                        uiModelLiveData.value!!.mChildItems[groupPosition]))
                }
            }
            return true
        }
        return false
    }

    /**
     * Flips the group's own state, then reposts the same group list, which rebuilds each child
     * list from getChildren().
     */
    fun toggleGroupItem(groupPosition: Int) : Boolean {
        uiModelLiveData.value?.mGroupItems?.get(groupPosition)?.let {
            launchSafe {
                withContext(Dispatchers.IO) {
                    it.setState(if (it.getState() == STATE_SELECT) STATE_INIT else STATE_SELECT)
                    updateUiModel(uiModelLiveData.value?.mGroupItems)
                }
            }
            return true
        }
        return false
    }

    /**
     * For a ListSecond with children inside AKeyToMoveActivity, opens the gallery on a copy. An
     * empty ListSecond, or any other activity, flips its state and merges it into group 0. An
     * ItemChild is flipped in place. Other types return false.
     */
    fun selectItem(activity :BaseVMActivity?, groupPosition: Int, childPosition: Int) : Boolean {
        uiModelLiveData.value?.mChildItems?.get(groupPosition)
            ?.get(childPosition)?.let { item ->
                when (item) {
                    is ListSecond -> {
                        launchSafe {
                            withContext(Dispatchers.IO) {
                                if (item.getChildren().isNotEmpty() && activity is AKeyToMoveActivity) {
                                    activity.showGalleryFragment(copyUiModel(item))
                                } else {
                                    item.setState(if (item.getState() == STATE_SELECT) STATE_INIT else STATE_SELECT)
                                    applyToFirstGroup(item)
                                }
                            }
                        }
                    }
                    is ItemChild -> {
                        launchSafe {
                            withContext(Dispatchers.IO) {
                                item.setState(if (item.getState() == STATE_SELECT) STATE_INIT else STATE_SELECT)
                                updateUiModel(null, ListPrimary(uiModelLiveData.value!!.mGroupItems[groupPosition].getTitle(),
                                    uiModelLiveData.value!!.mChildItems[groupPosition]))
                            }
                        }
                    }
                    else -> return false
                }
            return true
        }
        return false
    }

    /**
     * Builds the new child list for group 0. A ListSecond whose title matches is replaced by the
     * one passed in, and children that are not ListSecond are left out. The result then replaces
     * the group titled like group 0.
     */
    fun applyToFirstGroup(listSecond : ListSecond) {
        uiModelLiveData.value?.mChildItems?.get(0)?.let {
            val itemsList = ArrayList<DownloadItemBatch>()
            launchSafe {
                withContext(Dispatchers.IO) {
                    it.forEach {
                        if (it is ListSecond) {
                            if (it.getTitle().equals(listSecond.getTitle())) {
                                itemsList.add(listSecond)
                            } else {
                                itemsList.add(it)
                            }
                        }
                    }
                    updateUiModel(null, ListPrimary(uiModelLiveData.value!!.mGroupItems[0].getTitle(), itemsList))
                }
            }
        }
    }

    /**
     * With groupItems given, posts a model whose mChildItems[i] is groupItems[i].getChildren().
     * With only item given, it copies the current groups, swaps in item for every group with an
     * equal title (for example, a "Videos" item replaces index 1 in the six-group layout) and
     * recurses. Nothing is posted when both are null or no model exists yet.
     */
    fun updateUiModel(groupItems: ArrayList<ListPrimary>? = null, item: ListPrimary? = null ) {
        if (groupItems != null) {
            val childItems = ArrayList<ArrayList<DownloadItemBatch>>()
            groupItems.indices.forEach {
                childItems.add(groupItems[it].getChildren())
            }
            uiModelLiveData.postValue(KeyMoveUiModel(groupItems, childItems))
            return
        }
        if (item != null) {
            uiModelLiveData.value?.mGroupItems?.let { children ->
                val itemArrayList = ArrayList<ListPrimary>()
                children.forEach {
                    if (item.getTitle().equals(it.getTitle())) {
                        itemArrayList.add(item)
                    } else {
                        itemArrayList.add(it)
                    }
                }
                updateUiModel(itemArrayList)
            }
        }
    }

    /**
     * Parallel lists where mChildItems[i] holds the children of mGroupItems[i].
     */
    data class KeyMoveUiModel(val mGroupItems: ArrayList<ListPrimary>, val mChildItems : ArrayList<ArrayList<DownloadItemBatch>>)

    companion object {
        private const val TAG = "KeyMoveChoiceViewModel"
        private const val LOADER_ID = 1

        // Cloud switch value meaning gallery slimming is on
        private const val GALLERY_OPEN = 1
        /**
         * Provider address and call method used by queryCloudSwitchStatus; the module and key
         * travel in the bundle under these names.
         */
        private const val CONTENT_URI_CLOUD_STATUS = "content://ocloudstatus/cloud_status"
        private const val BUNDLE_MODULE = "module"
        private const val BUNDLE_KEY = "key"
        private const val SWITCH_METHOD = "get_cloud_status"

        private const val MSG_START_LOADING = 0
        private const val MSG_LOADING_FINISH = 1

        /**
         * Only STATE_SELECT counts as selected in the toggles; every other value is treated as
         * unselected.
         */
        private const val STATE_INIT = 0
        private const val STATE_SELECT = 2

        // Keys of the album map, by photo age
        private const val UNIT_DATE_INDEX_ALL = 0
        private const val UNIT_ONE_MONTH_INDEX_ALL = 1
        private const val UNIT_THREE_MONTHS_INDEX_ALL = 2
        private const val UNIT_SIX_MONTHS_INDEX_ALL = 3
    }
}
