/*
 * Holds the list state for the audio and video category screen. It starts a CategoryAudioLoader
 * through AudioLoaderCallbacks, and each result becomes a FileListModel posted to selectionState.
 * Selected keys that still exist survive a reload, and in category 4 a footer item is appended.
 * The grid or list layout is persisted per category and per picker flag. For category 4 it also
 * fetches a phone cleanup suggestion and fills a top-tips view from it. Set category, isPicker and
 * filterTypes before the layout mode is first read and before initialize creates the loader,
 * because both read these values only once.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.base.BaseFileBean
import android.content.Context
import android.net.Uri
import android.text.BidiFormatter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseSelectionViewModel
import app.base.BaseViewModel
import app.base.FileListModel
import app.base.InitStateModel
import formatter.FileNameFormatter
import ads.AdBase
import app.base.ContentObservers
import app.loader.BaseLoaderCallbacks
import suggest.SuggestService
import app.suggest.PhoneUseSuggestUtil
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.suggest.ScanResult
import app.base.BaseCursorItem
import app.base.MediaFileBean
import data.MediaFileWrapper
import filemanager.loader.UriLoadResult
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CategoryAudioFragmentViewModel : BaseSelectionViewModel() {

    /**
     * It holds this view model only through a WeakReference, so the loader path sees a missing
     * view model as null instead of keeping it alive.
     */
    private val loaderCallbacks: AudioLoaderCallbacks = AudioLoaderCallbacks(this)

    /**
     * uri, scanPath and autoScan are written only by initialize and are read when a new loader is
     * built.
     */
    var uri: Uri? = null
        private set
    var scanPath: String? = null
        private set
    var autoScan = false
        private set
    var category = -1

    /**
     * Starts with listModel 1. handleLoadResult drops it back to 1 when a load returns no items,
     * and onBackPressed checks it for value 2.
     */
    val selectionState4: InitStateModel = InitStateModel(MutableLiveData(1))

    /**
     * Consumed by the next delivered load: when true, scrollState gets 0 and the flag resets to
     * false.
     */
    var scrollToTop: Boolean = false
    /**
     * Keys from here that exist in a new result's resultMap are added to the selection after each
     * load.
     */
    var pickerSelectedKeys: List<Int>? = null
    var isPicker: Boolean = false
    /**
     * Gives the count of selectable items. It subtracts the AdBase.countFiles count and, when the
     * last item is the 104 footer, one more. Returns 0 when no file list has been posted.
     */
    override fun getRealFileSize(): Int {
        val nonFileCount = if (selectionState.value?.fileList != null) {
            AdBase.countFiles(selectionState.value?.fileList as ArrayList<MediaFileWrapper>)
        } else {
            0
        }

        val fileItems = selectionState.value?.fileList ?: return 0
        // 104 marks the footer item appended after the list
        val lastType = if (fileItems.isNotEmpty()) (fileItems.last() as MediaFileWrapper).fileWrapperViewType
        else null

        // Example: 12 items ending in the footer, with countFiles returning 2, gives 12 - 1 - 2 =
        // 9. Without the footer the result would be 10.
        return if (lastType != null && lastType == 104){
            FileLogger.d(tag, "getRealFileSize ${fileItems.size - 1 - nonFileCount}")
            fileItems.size - 1 - nonFileCount
        }else{
            FileLogger.d(tag, "getRealFileSize ${fileItems.size - nonFileCount}")
            fileItems.size - nonFileCount
        }
    }

    /**
     * Layout mode 2 maps to GRID, and every other value, including null, maps to LIST.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (getLayoutMode().value == 2) {
            SelectionTracker.LAYOUT_TYPE.GRID
        } else {
            SelectionTracker.LAYOUT_TYPE.LIST
        }
    }
    /**
     * Passed to CategoryAudioLoader only when the loader is constructed.
     */
    var filterTypes: Array<String>? = null

    /**
     * Does nothing until the loader exists, because the cast of a null loader yields null.
     */
    override fun reloadData() {
        (loaderCallbacks.loader as CategoryAudioLoader?)?.forceLoad()
    }


    val scrollState = MutableLiveData<Int>()

    val phoneSuggestResult: MutableLiveData<ScanResult?> = MutableLiveData()

    @get:JvmName("layoutModeLazy")
    private val layoutMode by lazy {
        val standardMode = if (isPicker) "picker_audio_scan_mode" else "audio_scan_mode"
        var temp =
            FileManagerConfig.getInt(standardMode + category, 0)
        // 0 means no mode has been saved yet
        if (temp == 0) {
            // With nothing stored, category 4 defaults to 2 (grid), and every other category
            // defaults to 1.
            temp = if (category == 4){
                2
            }else{
                1
            }
        }
        MutableLiveData(temp)
    }

    /**
     * Flips the mode between 1 and 2: any value other than 1, including null, becomes 1. It
     * reports "1" or "0" under "audio_switch" for category 2 and under "video_switch" for any
     * other category.
     */
    fun toggleSwitch(context: Context) {
        if (getLayoutMode().value != 1) {
            if (category == 2) {
                StatisticsUtils.reportMapEvent(context, "audio_switch", mapOf("audio_switch" to "1"))
            }else{
                StatisticsUtils.reportMapEvent(context, "video_switch", mapOf("video_switch" to "1"))
            }
            getLayoutMode().value =  1
        } else {
            if (category == 2) {
                StatisticsUtils.reportMapEvent(context, "audio_switch", mapOf("audio_switch" to "0"))
            }else{
                StatisticsUtils.reportMapEvent(context, "video_switch", mapOf("video_switch" to "0"))
            }
            getLayoutMode().value =  2
        }
        // Saves the new mode under the same key the lazy layoutMode reads, so the next view model
        // starts in this mode.
        getLayoutMode().value?.let {
            FileManagerConfig.putInt(
                if (isPicker) {
                    "picker_audio_scan_mode" + category
                } else {
                    "audio_scan_mode" + category
                }, it
            )
        }
    }

    fun getLayoutMode(): MutableLiveData<Int> {
        return layoutMode
    }

    //ui updating notification will be sent
    fun updateSelectionState() {
        // Toggles select-all. If every real item is already selected, the selection is cleared.
        // Otherwise it is rebuilt from items with a null view type and a non-null idValue, which
        // skips the footer. Reassigning selectionState.value to itself is what notifies observers.
        val selectionState = selectionState
        if (selectionState.value?.selectedList != null && getRealFileSize() == selectionState.value?.selectedList?.size) {
            selectionState.value?.selectedList?.clear()
            this.selectionState.value = this.selectionState.value
            return
        }
        selectionState.value?.selectedList?.clear()
        selectionState.value?.fileList?.filterIsInstance<MediaFileWrapper>()?.filter { item ->
            item.fileWrapperViewType == null && item.idValue != null
        }?.forEach { item ->
            selectionState.value?.selectedList?.add(getItemKey(item)?:0)
        }
        this.selectionState.value = this.selectionState.value
    }

    /**
     * Paths are lowercased before hashing, so "/A/b.mp3" and "/a/B.mp3" get the same key. The id
     * is used only when the path is null or empty.
     */
    fun getItemKey(item: BaseCursorItem): Int? {
        val path = item.path
        return if (path.isNullOrEmpty()) {
            item.id
        } else {
            path.lowercase(Locale.getDefault()).hashCode()
        }
    }



    // 启动加载器
    fun initialize(loaderController: LoaderController?, uri: Uri?, scanPath: String?, category: Int, autoScan: Boolean) {
        // These fields must be set before initLoader, because buildLoader reads them when it
        // creates the loader. Once a loader exists, only forceLoad is called.
        this.category = category
        this.autoScan = autoScan
        this.uri = uri
        this.scanPath = scanPath

        if (loaderCallbacks.loader == null) {
            loaderController?.initLoader(10, loaderCallbacks)
        } else {
            reloadData()
        }
    }


    /**
     * Connects loader creation and result delivery to the view model. Results are handled in
     * handleLoadResult instead of a plain LiveData post.
     */
    class AudioLoaderCallbacks(  viewModel: CategoryAudioFragmentViewModel ) : BaseLoaderCallbacks<CategoryAudioFragmentViewModel, UriLoadResult>(
        viewModel, viewModel.listLiveData){
        private val viewModelRef: WeakReference<CategoryAudioFragmentViewModel> = WeakReference(viewModel)

        override fun createLoader(viewModel: CategoryAudioFragmentViewModel?): ContentObservers? {
            return viewModel?.let { buildLoader(it) }
        }

        override fun deliverResult(viewModel: CategoryAudioFragmentViewModel?, result: UriLoadResult?) {
            handleLoadResult(viewModel, result)
        }
        /**
         * Ignores the model parameter and builds from the weakly held view model. It returns null
         * if that view model is gone.
         */
        fun buildLoader(model: CategoryAudioFragmentViewModel): CategoryAudioLoader? {
            val currentViewModel = viewModelRef.get() ?: return null
            return  CategoryAudioLoader(
                MyApplication.getAppContext(), currentViewModel.uri,
                currentViewModel.scanPath, currentViewModel.category, currentViewModel.autoScan, currentViewModel.isPicker, currentViewModel.filterTypes
            )
        }
        /**
         * A null result is ignored. A result delivered to a null view model is only logged.
         */
        fun handleLoadResult(model: CategoryAudioFragmentViewModel?,  data: UriLoadResult?) {
            FileLogger.d(tag, "CategoryAudioFragmentViewModel onLoadFinished size${data?.resultList?.size}")
            if (data != null) {
                model?.apply {
                    selectionState4.updateInitState(true)
                    launchSafe {

                        // Keeps previously selected keys that still exist in the new resultMap,
                        // checked on Dispatchers.Default, so removed files drop out of the
                        // selection.
                        val needSelected = ArrayList<Int>()
                        val selected = selectionState.value?.selectedList?.toList()
                        if (selected != null && selected.size > 0) {
                            withContext(Dispatchers.Default) {
                                selected.forEach {
                                    if (it in data.resultMap) {
                                        needSelected.add(it)
                                    }
                                }
                            }
                        }
                        // Picker keys are added only when present in the result and not already
                        // kept, so the list holds no duplicates.
                        pickerSelectedKeys?.apply {
                            FileLogger.d(tag, "onLoadComplete pickerSelectedKeyList ${this.size}")
                            forEach {
                                if (data.resultMap.containsKey(it) && !needSelected.contains(it)) {
                                    needSelected.add(it)
                                }
                            }
                        }

                        // With nothing left to act on, listModel 2 falls back to 1.
                        if (data.resultList.isEmpty() && selectionState4.listModel.value == 2) {
                            FileLogger.d(tag, "onLoadComplete mResultList is empty change to normal mode")
                            selectionState4.listModel.value = 1
                        }

                        // In category 4, grid mode (2) with a non-empty result gets the 104 footer
                        // item appended to the loader's list.
                        when(category){
                            4 -> {
                                if (getLayoutMode().value == 2 && data.resultList.isNotEmpty()) {
                                    val audioFileWrapper = MediaFileWrapper()
                                    audioFileWrapper.fileWrapperViewType = 104
                                    (data.resultList as MutableList<BaseFileBean>).add(audioFileWrapper)
                                    FileLogger.d(tag, "onLoadComplete add foot")
                                }
                            }
                        }

                        // Adds the footer only if the list does not already end with one. After
                        // both blocks, a non-empty category 4 list ends with exactly one footer in
                        // either layout.
                        when(category){
                            4 -> {
                                if (data.resultList.isNotEmpty() && (data.resultList.last() as MediaFileWrapper).fileWrapperViewType != 104){
                                    val audioFileWrapper = MediaFileWrapper()
                                    audioFileWrapper.fileWrapperViewType = 104
                                    (data.resultList as MutableList<BaseFileBean>).add(audioFileWrapper)
                                    FileLogger.d(tag, "checkFootDataAdded add foot")
                                }
                            }
                        }

                        // The selection passed here is needSelected, so the old selection is
                        // replaced by the keys that survived the reload.
                        selectionState.postValue(
                            FileListModel(
                                data.resultList, selectionState4, needSelected, data.resultMap, ""
                            )
                        )

                        if (scrollToTop) {
                            scrollState.value = 0
                            scrollToTop = false
                        }
                    }
                } ?: run {
                    FileLogger.d(tag, "onLoadComplete viewModel is null")
                }
            }
        }
    }


    /**
     * Runs only for category 4. When suggestions are not allowed for "video_page", it posts null
     * so observers can hide any tip.
     */
    fun loadPhoneSuggest(lifecycle: Lifecycle){
        if (category == 4) {
            viewModelScope.launch(Dispatchers.Main){
                val appContext = MyApplication.getContext()
                val isAllowed = PhoneUseSuggestUtil.checkSuggestAllowed(appContext, "video_page")
                if (isAllowed) {
                    FileLogger.d("CategoryAudioFragmentViewModelPhoneSuggest", "phone suggest audio request")
                    val suggestObserver = Injector.injectFactory<SuggestService>()
                    suggestObserver?.getSuggest(
                        MyApplication.getContext(),
                        lifecycle,
                        "video_page"
                    ) {
                        // A result equal to the current value is only logged, which avoids
                        // reposting and re-recording the same suggestion.
                        if (it == phoneSuggestResult.value) {
                            FileLogger.d(tag, "video data is same , scanResult: $it")
                        }else{
                            viewModelScope.launch(Dispatchers.IO){
                                // A callback value that is not a ScanResult is posted as null.
                                phoneSuggestResult.postValue(it as? ScanResult)
                                FileLogger.d(
                                    "CategoryAudioFragmentViewModelPhoneSuggest",
                                    "phoneSuggest audio $it"
                                )
                                // After one recorded request, disablePageRecording stops later
                                // results from being counted again while shouldRecordPage stays
                                // false.
                                if (PhoneSuggestCloudConfig.shouldRecordPage("video_page")) {
                                    PhoneSuggestCloudConfig.recordDailyRequest("video_page")
                                    PhoneSuggestCloudConfig.disablePageRecording("video_page")
                                }
                            }
                        }
                    }
                }else{
                    phoneSuggestResult.postValue(null)
                }
            }
        }
    }

    /**
     * Fills topTipsLayout from scanResult and reports progress through callback. "finish_set_data"
     * fires synchronously at the end, and "deal" or "ignore" fire later on a button tap.
     */
    fun showSuggestTips(
        context: Context,
        topTipsLayout: COUIDefaultTopTips,
        scanResult: ScanResult,
        callback: ((msg: String) -> Unit)
    ) {
        val scanStatisticsEnum = scanResult.type
        val formatter = FileNameFormatter(context)
        // Unknown type names fall back to the same message as "trash_clear".
        val format = when (scanStatisticsEnum.typeName) {
            "deep_photo" -> context.getString(FileManagerStringIds.pictures_suggested_cleanup)
            "deep_video" -> context.getString(FileManagerStringIds.video_suggestions_for_cleanup)
            "trash_clear" -> context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
            "unused_app" -> context.getString(FileManagerStringIds.infrequently_used_apps_can_be_cleaned)
            else -> context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
        }
        val text = formatter.formatSize(scanResult.result)
        // unicodeWrap isolates the formatted size, so its direction stays intact inside
        // right-to-left message text.
        val content = String.format(format, BidiFormatter.getInstance().unicodeWrap(text))
        topTipsLayout.setTipsText(content)
        topTipsLayout.setStartIcon(ContextCompat.getDrawable(context, DrawableResources.icon_phone_suggest_clean))
        val positiveBtn = when (scanStatisticsEnum.typeName) {
            "deep_photo" -> context.getString(FileManagerStringIds.deep_clean_up)
            "deep_video" -> context.getString(FileManagerStringIds.deep_clean_up)
            "trash_clear" -> context.getString(FileManagerStringIds.go_clean_up)
            else -> context.getString(FileManagerStringIds.go_clean_up)
        }
        val notNowBtn = topTipsLayout.getResources().getString(FileManagerStringIds.questionnaire_ignore_btn)
        topTipsLayout.setNegativeButton(notNowBtn)
        topTipsLayout.setPositiveButton(positiveBtn)
        topTipsLayout.setPositiveButtonListener { view ->
            callback.invoke("deal")
        }

        // Ignoring hides the tips view before reporting "ignore". The positive button leaves
        // visibility unchanged.
        topTipsLayout.setNegativeButtonListener { view ->
            topTipsLayout.visibility = View.GONE
            callback.invoke("ignore")
        }
        callback.invoke("finish_set_data")
    }

    /**
     * Does nothing when no loader has been created yet.
     */
    fun updateLoaderItem(sortType: Int, sortOrder: Int) {
        (loaderCallbacks.loader as CategoryAudioLoader?)?.also { action ->
            action.applySortWithOverride(sortType, sortOrder)
        }
    }



    /**
     * The sort type is set to -1 before forceLoad, so the reload runs with that reset value and
     * not the previous sort.
     */
    fun reloadLoader() {
        // reset the sort type before reloading
        (loaderCallbacks.loader as CategoryAudioLoader?)?.also {
            it.applySortType(-1)
        }
        reloadData()
    }

    /**
     * Returns true and consumes the back press only when listModel is 2, switching it via
     * setSelectionMode(1).
     */
    open fun onBackPressed(): Boolean {
        if (selectionState4.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }


    companion object {
        private const val tag = "CategoryAudioFragmentViewModel"
    }
}
