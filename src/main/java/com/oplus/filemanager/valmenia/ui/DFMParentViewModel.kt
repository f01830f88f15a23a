/*
 * Loads a list of media files through a DfmUriLoader and serves it per tab: all files, images,
 * video, audio, documents, install packages, compressed files and others. loadData drives the
 * inner LoaderCallback. Each completed load replaces allItems through updateItems, which also
 * empties every category list; getTabData then refills a category on demand by filtering allItems,
 * and sorts with the stored sort settings. A scan-mode switch is kept in LiveData and persisted in
 * FileManagerConfig. A rename is applied by querying the renamed item and swapping it into the
 * list in place of the old one.
 */
package com.oplus.filemanager.valmenia.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.base.ContentObservers
import app.base.DFMMediaFile
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.TrackingUtils
import com.oplus.filemanager.valmenia.dfm.DFMMediaHelper
import com.oplus.filemanager.valmenia.dfm.DfmUriLoader
import app.category2.FileListHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.sort.SortHelper
import app.sort.SortRecordModeFactory
import app.base.BaseFileBean
import app.sort.SortPrefs.getDocSort
import app.sort.SortPrefs.getSortOrder
import app.sort.SortPrefs.getSortType

class DFMParentViewModel : BaseViewModel() {
    /**
     * Set to 2 when a load or reload starts, and back to 0 once a load completes without asking to
     * load again.
     */
    var loadStatus = 0

    /**
     * Holds whatever flag was last passed to updateItems; only updateItems can change it.
     */
    var loadAgain = false
        private set

    /**
     * A missing setting reads as SCAN_MODE_NULL (0) and is reported as SCAN_MODE_NORMAL (1), so
     * callers only ever see a real mode.
     */
    fun getScanMode(): Int {
        var type = FileManagerConfig.getInt("super_scan_mode_dfm", SCAN_MODE_NULL)
        if (type == SCAN_MODE_NULL) {
            type = SCAN_MODE_NORMAL
        }
        return type
    }

    /**
     * Lazy, so the persisted mode is read on first access rather than when the view model is
     * built.
     */
    val scanModeLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData(getScanMode())
    }

    val loadFinishedLiveData = MutableLiveData<Any>()

    val renameResultLiveData = MutableLiveData<Any>()

    var noDataLiveData = MutableLiveData<Any>()

    val loadingLiveData = MutableLiveData<Any>(false)

    /**
     * 用于存储从cursor查询到的所有文件
     */
    private val allItems = ArrayList<DFMMediaFile>()

    /**
     *  用于存储从allItems分类过滤得到的图片文件
     */
    private var imageItems = ArrayList<DFMMediaFile>()

    /**
     *  用于存储从allItems分类过滤得到的视频文件
     */
    private var videoItems = ArrayList<DFMMediaFile>()

    /**
     *  用于存储从allItems分类过滤得到的音频文件
     */
    private var audioItems = ArrayList<DFMMediaFile>()

    /**
     * 用于存储从allItems分类过滤得到的文档文件
     */
    private var documentItems = ArrayList<DFMMediaFile>()

    /**
     * 用于存储从allItems分类过滤得到的安装包文件
     */
    private var apkItems = ArrayList<DFMMediaFile>()

    /**
     *  用于存储从allItems分类过滤得到的压缩文件
     */
    private var compressedItems = ArrayList<DFMMediaFile>()

    /**
     * 用于存储从allItems分类过滤得到的其他类型文件
     */
    private var otherItems = ArrayList<DFMMediaFile>()

    /**
     * Emptying the category lists as well as allItems makes getTabData rebuild them from the new
     * data instead of returning stale cached results.
     */
    private fun clearAllItems() {
        allItems.clear()
        imageItems.clear()
        videoItems.clear()
        audioItems.clear()
        documentItems.clear()
        apkItems.clear()
        compressedItems.clear()
        otherItems.clear()
    }

    private val loaderCallback:LoaderCallback by lazy {
        LoaderCallback(this)
    }

    /**
     * Any mode other than normal switches to normal and reports "1"; normal switches to super and
     * reports "0". The new value is then persisted, so getScanMode returns it after a restart.
     */
    fun toggleOtherSwitch(context:Context) {
        if (scanModeLiveData.value != SCAN_MODE_NORMAL) {
            scanModeLiveData.value = SCAN_MODE_NORMAL
            TrackingUtils.reportMapEvent(context,"other_switch", mapOf("other_switch" to "1"))
        } else {
            scanModeLiveData.value = SCAN_MODE_SUPER
            TrackingUtils.reportMapEvent(context,"other_switch", mapOf("other_switch" to "0"))
        }
        scanModeLiveData.value?.let {
            FileManagerConfig.putInt("super_scan_mode_dfm",it)
        }
    }

    /**
     * 获取Tab页对应的数据
     */
    fun getTabData(tabPosition:Int): List<DFMMediaFile> {
        // Tab 0 returns a freshly sorted copy of allItems, so sorting it never reorders allItems
        // itself. Every other tab goes through filterItems and stores the result back into its
        // category list, which later calls reuse.
        val tabData = when(tabPosition){
            //全部
            0 -> {
                val items = ArrayList(allItems)
                sortItems(items)
                items
            }
            //图片
            1 -> {
                imageItems = filterItems(imageItems){
                    isImageFile(it)
                }
                imageItems
            }
            //视频
            2 -> {
                videoItems = filterItems(videoItems){
                    isVideoFile(it)
                }
                videoItems
            }

            //音频
            3 -> {
                audioItems = filterItems(audioItems){
                    isAudioFile(it)
                }
                audioItems
            }

            //文档
            4 -> {
                documentItems = filterItems(documentItems){
                    isDocumentFile(it)
                }
                // Only this tab narrows its result further, by the document sort index stored for
                // the default category key; index 0 returns every document.
                filterBySuffix(getDocSort(SortRecordModeFactory.getDefaultCategoryKey()), documentItems)
            }
            //安装包
            5 -> {
                apkItems = filterItems(apkItems){
                    isApkFile(it)
                }
                apkItems
            }

            //压缩包
            6 -> {
                compressedItems = filterItems(compressedItems) {
                    isCompressedFile(it)
                }
                compressedItems
            }

            //其他
            7 -> {
                // Matches anything that fails all six other category checks, so each file falls
                // into this tab or into at least one of the others.
                otherItems = filterItems(otherItems){
                    !isImageFile(it) && !isVideoFile(it) && !isAudioFile(it)
                            && !isDocumentFile(it) && !isApkFile(it) && !isCompressedFile(it)
                }
                otherItems
            }
            else -> ArrayList()
        }
        Logger.d(TAG, "getTabData tabPosition $tabPosition")
        return tabData
    }

    fun loadData(loaderController: LoaderController){
        Logger.d(TAG,"loadData")
        loaderCallback.load(loaderController)
    }

    inner class LoaderCallback(private val viewModel:DFMParentViewModel):LoaderCallbacks{
        private var loader: DfmUriLoader? = null

        /**
         * The first call registers this callback under id 0, and the controller then obtains a
         * loader through onCreateLoader. Later calls reuse that loader, switch off partial loading
         * and force a full reload.
         */
        fun load(loaderController: LoaderController){
            viewModel.loadStatus = 2
            if(loader == null){
                loaderController.initLoader(0, loaderCallback)
            }else{
                loaderCallback.loader?.setPartialLoad(false)
                loader?.forceLoad()
            }
        }

        override fun onCreateLoader(): ContentObservers {
            Logger.d(TAG,"DFMLoaderCallback->onCreateLoader")
            // Creates the loader once with the application context and returns the same instance
            // on every later call.
            return loader ?: DfmUriLoader(MyApplication.getContext()).also { loader = it }
        }

        override fun onLoadCanceled() {
            Logger.d(TAG,"DFMLoaderCallback->onLoadCanceled")
        }

        override fun onLoadComplete(data: Any?){
            // A null result, or data of another type, leaves the lists and all LiveData untouched.
            val result = data as? DfmUriLoader.DFMUriResult
            val size = result?.resultList?.size
            val loadAgain = result?.loadAgain
            Logger.d(TAG, "DFMLoaderCallback->onLoadComplete size:$size loadAgain:$loadAgain ")
            result?.resultList?.let {
                updateItems(it,result.partialData)
                viewModel.launchSafe {
                    // A result flagged loadAgain immediately starts a full, non-partial reload,
                    // while the data just received stays visible.
                    if (result.loadAgain) {
                        viewModel.loadStatus = 2
                        loaderCallback.loader?.setPartialLoad(false)
                        loader?.forceLoad()
                    }else{
                        viewModel.loadStatus = 0
                        noDataLiveData.postValue(true)
                    }
                    // Posted after both branches, so observers are told after every completed
                    // load, including one that triggers another reload.
                    viewModel.loadFinishedLiveData.postValue(true)
                    Logger.i(TAG, "DFMLoaderCallback->onLoadComplete finish")
                }
            }
        }

    }

    /**
     * Uses setValue, so it must run on the main thread; a second call while the value is already
     * true changes nothing.
     */
    fun startLoading(){
        if (loadingLiveData.value == true) {
            return
        }else{
            loadingLiveData.value = true
        }
    }

    fun finishLoading(){
        loadingLiveData.value = false
    }

    /**
     * Replaces the whole contents of allItems rather than merging into it, and resets every
     * category cache.
     */
    fun updateItems(items:List<DFMMediaFile>, loadAgain:Boolean){
        this.loadAgain = loadAgain
        clearAllItems()
        allItems.addAll(items)
    }

    /**
     * Sorts in place through an unchecked cast to MutableList<BaseFileBean>. This works only
     * because every caller here passes an ArrayList.
     */
    private fun sortItems(items:List<DFMMediaFile>){
        val start = System.currentTimeMillis()
        val key = SortRecordModeFactory.getDefaultCategoryKey()
        val sortType = getSortType(MyApplication.getContext(),key)
        val sortOrder = getSortOrder(key)
        @Suppress("UNCHECKED_CAST")
        SortHelper.sortFilesByCategory(items as MutableList<BaseFileBean>, sortType, 2054, sortOrder)
        Logger.d(TAG,"sort $sortType time : ${System.currentTimeMillis() - start} ms")
    }

    /**
     * A non-empty cache is copied and re-sorted. An empty cache is rebuilt by filtering a snapshot
     * of allItems. A category with no matches therefore stays empty and is filtered again on each
     * call.
     */
    private fun filterItems(partiallyItems: ArrayList<DFMMediaFile>, filter:(DFMMediaFile) -> Boolean):ArrayList<DFMMediaFile> {
        val filterItems = ArrayList<DFMMediaFile>()
        if(partiallyItems.isEmpty()){
            ArrayList<DFMMediaFile>(allItems).forEach {
                if(filter(it)){
                    filterItems.add(it)
                }
            }
        }else{
            filterItems.addAll(partiallyItems)
        }
        sortItems(filterItems)
        return filterItems
    }

    private fun isImageFile(mediaFile:DFMMediaFile) :Boolean{
        val mineType = mediaFile.mimeType
        Logger.d(TAG, "filterImage file:${Logger.getQuery(mediaFile.path)}  localType:${mediaFile.localType} mimeType:$mineType")
        // Mime types are compared case-insensitively on the prefix. Entries in psdMimeTypes are
        // excluded unless localType is 4; for example, "image/vnd.adobe.photoshop" with another
        // localType is not counted as an image.
        return mediaFile.localType == 4 || (mineType != null && !psdMimeTypes.contains(mineType)&& mineType.startsWith("image/", true))
    }

    private fun isVideoFile(mediaFile: DFMMediaFile): Boolean {
        return mediaFile.localType == 16 || mediaFile.mimeType?.startsWith("video/", true) == true
    }

    private fun isAudioFile(mediaFile: DFMMediaFile): Boolean{
        return mediaFile.localType == 8 || mediaFile.mimeType?.startsWith("audio/", true) == true
    }

    private fun isDocumentFile(mediaFile: DFMMediaFile):Boolean{
        val localType = mediaFile.localType
        // Document types count unless their mime type is exactly "text/xml"; text types count
        // whatever their mime type is.
        return (FileTypeHelper.isDocumentType(localType) && mediaFile.mimeType != "text/xml") || FileTypeHelper.isTextType(localType)
    }

    private fun isApkFile(mediaFile: DFMMediaFile):Boolean{
        return mediaFile.localType == 64
    }

    private fun isCompressedFile(mediaFile: DFMMediaFile): Boolean{
        return FileTypeHelper.isCompressedType(mediaFile.localType)
    }

    /**
     * Compares displayName endings without regard to case. For example, index 4 selects ".pdf", so
     * "Report.PDF" is kept; a null displayName never matches.
     */
    private fun filterBySuffix(suffixIndex:Int,items:ArrayList<DFMMediaFile>):List<DFMMediaFile>{
        Logger.d(TAG, "filterDocumentByType $suffixIndex")
        if (suffixIndex == 0) { //全部
            return items
        }
        val suffix = getDocSuffixes(suffixIndex).toList()
        Logger.d(TAG, "filterDocumentByType suffix:$suffix")
        val result = ArrayList<DFMMediaFile>()
        items.forEach {
            suffix.forEach { str ->
                if (it.displayName?.endsWith(str,true) == true) {
                    result.add(it)
                }
            }
        }
        return result
    }

    private fun getDocSuffixes(suffixIndex: Int): ArrayList<String>{
        // Index n selects entry n-1 of this list, which is why filterBySuffix handles index 0
        // before calling here. An index past the end throws.
        val suffixes = arrayListOf(
            ".doc", ".xls", ".ppt",
            ".pdf", ".ofd", ".iwork",
            ".xmind", ".visio", ".txt", ".cad",
            ".psd", ".ai", ".md"
        )
        val suffixApi = Injector.injectFactory<FileListHelper>()
        @Suppress("UNCHECKED_CAST")
        return suffixApi?.filterHidden(arrayListOf(suffixes[suffixIndex - 1])) as? ArrayList<String> ?: ArrayList()
    }

    /**
     * Expects a Pair whose first item is the new path and whose second is the old DFMMediaFile;
     * any other shape, or a null in either slot, posts nothing.
     */
    fun handleRenameResult(obj: Any?) {
        viewModelScope.launch(Dispatchers.IO) {
            val pair = obj as? Pair<*, *>
            val newPath = pair?.first as? String
            val cursorPath = (pair?.second as? DFMMediaFile)
            Logger.d(TAG, "cursorPath ${cursorPath?.remotePath} newPath $newPath")
            if (newPath != null && cursorPath != null) {
                runCatching {
                    // Only the parent folder of the old remote path is kept, and it is joined with
                    // the new file name. For example, "/a/b/old.txt" and "/x/new.txt" give folder
                    // "/a/b", name "new.txt" and "/a/b/new.txt".
                    val file = cursorPath.remotePath?.let {
                        File(it).parent
                    }
                    val fileName = File(newPath).name
                    val newCursorPath = file + File.separator + fileName
                    Logger.d(TAG, "onActionDone folder $file newName $fileName  newCursorPath $newCursorPath")
                    val newData = DFMMediaHelper(MyApplication.getContext()).queryItemsByPath(arrayListOf(file to fileName))
                    // Reads the list on the main thread, where the loader updates it, and copies
                    // the sorted snapshot so it can be edited off that thread.
                    val nowData = withContext(Dispatchers.Main) { ArrayList(getTabData(0)) }
                    // The old item is found by equality, and the first queried record replaces it
                    // at the same position, so the current order is kept.
                    val index = nowData.indexOf(cursorPath)
                    Logger.d(TAG, "index $index ; newData ${newData.size}")
                    if (newData.isNotEmpty() && index >= 0) {
                        nowData.removeAt(index)
                        nowData.add(index, newData[0])
                        // Runs on the main thread like the loader's updates. The false flag and
                        // the cleared category caches make every tab rebuild from the edited list.
                        withContext(Dispatchers.Main) { updateItems(nowData, false) }
                        renameResultLiveData.postValue(true)
                    } else {
                        renameResultLiveData.postValue(false)
                    }
                }.onFailure {
                    // Any exception during the query or the swap reports the rename as failed
                    // rather than propagating.
                    renameResultLiveData.postValue(false)
                    Logger.e(TAG, "loadDataAfterRename $it")
                }
            }
        }
    }

    /**
     * Releases the held file lists when the view model is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        clearAllItems()
    }

    companion object{
        private const val TAG = "DFMParentViewModel"

        /**
         * SCAN_MODE_NULL only marks a missing stored value and is never stored itself, because
         * toggleOtherSwitch writes only the other two modes.
         */
        private const val SCAN_MODE_SUPER:Int = 0x0002
        private const val SCAN_MODE_NORMAL:Int = 0x0001
        private const val SCAN_MODE_NULL:Int = 0x0000


        /**
         * Matched as exact whole strings by isImageFile, so the variant with format parameters is
         * listed as a separate entry.
         */
        private val psdMimeTypes = setOf(
            "image/x-photoshop", "image/psd", "image/vnd.adobe.photoshop",
            "image/vnd.dwg", "image/vnd.dxf", "image/x-dwg",
            "image/x-dxf", "image/vnd.dxf; format=ascii"
        )
    }
}
