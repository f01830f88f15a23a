/*
 * Holds the state of one cloud-drive folder screen. It picks a docs service and repository from
 * the category passed to initUiState, then drives a Paging list from folderState, a mutable
 * PelnoToQuery that is changed in place and set again on each navigation, sort change or refresh.
 * Navigation keeps a path stack, positionState and the isNavigating flag in step, while
 * setDocumentsList turns each loaded item list into the FileListModel that the selection base
 * class observes. Authorisation moves between DocsAuthPrefs, the repository, the authState
 * LiveData and the uiEvents flow. initUiState has to run first, otherwise category is 0,
 * folderSource is empty and repository is null.
 */
package com.oplus.filemanager.melvirex.ui

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.rename.FileRenameObserver
import com.oplus.dropdrag.SelectionTracker
import app.docs.BaseDocsApi
import app.docs.CalviRoApi
import app.docs.TencentDocsApi
import com.oplus.filemanager.melvirex.operate.download.CloudFileDownloadAction
import com.oplus.filemanager.melvirex.operate.download.CloudFileDownloadObserver
import com.oplus.filemanager.provider.DriveFileDbHelper
import app.elvafen.CloudFileDeleteAction
import app.elvafen.CloudFileDeleteObserver
import app.loader.ActivityResultHandler
import java.io.File
import java.util.function.Consumer
import calviro.remote.CalviRoFileDriveRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drive.DriveRepository
import app.drive.network.DriveNetworkHelper
import pelnoto.PelnoToQuery
import pelnoto.PelnoToQueryMapper
import pelnoto.PelnoToRemoteMediator
import app.browse.path.FilePathHelper
import app.browse.path.StaticPathHelper
import app.pelnoto.DocsAuthPrefs
import cloud.CloudFileRenameAction
import pelnoto.PelnoToApi
import app.model.BaseResponse
import signing.SortUtils
import tencent.drive.TencentFileDriveRepository

/**
 * Selection view model for the drive file list; the items and the selection live in the inherited
 * selectionLiveData, and the selection keys used here are the hashCode of each DriveItem.
 */
class FileDriveFragmentViewModel : BaseSelectionViewModel() {

    /**
     * Snapshot of the folder on screen: the display path, the folder id that loadData receives,
     * and the list's scroll position and offset, the last two being var fields.
     */
    data class PositionModel(
        val currentPath: String,
        val folderId: String,
        var position: Int,
        var offset: Int
    )

    companion object {
        private const val TAG = "FileDriveFragmentViewModel"
    }

    // 云盘服务
    private var service: BaseDocsApi? = null

    // Repository
    private var repository: PelnoToApi? = null

    // 分类，2052 为腾讯文档
    private var category: Int = 0

    // 文件来源
    private var folderSource = ""

    // 文档文件夹状态容器
    private val folderState = MutableLiveData<PelnoToQuery>()

    // 扫描模式状态
    @get:JvmName("scanModeStateLazy")
    private val scanModeState by lazy { MutableLiveData(getScanMode()) }

    // 授权状态
    private var authState = MutableLiveData<Boolean>()

    // 删除成功后的加载状态
    private var loadingState = MutableLiveData<Boolean>()

    // 文件编辑地址
    private var editUrlState = MutableLiveData<String?>()

    // 文件夹位置状态容器
    private val positionState = MutableLiveData<PositionModel>()

    // 文件路径栈
    private var pathStack: StaticPathHelper? = null

    // 用于标记是否正在导航
    private var isNavigating = false

    // 最近一次进入的目录信息
    private var lastPathInfo: FilePathHelper.PathInfo? = null

    // UI状态容器
    private val uiState = InitStateModel(MutableLiveData(1))

    // 是否授权中
    private var isAuthorizing = false

    // 事件流，保留最近一次的UI状态
    private val eventFlow = MutableSharedFlow<FileDriveUiState>(replay = 1)
    /**
     * Read-only view of eventFlow; because of replay 1, a collector that subscribes after
     * loadDataAsync has run still receives the latest FileDriveUiState.
     */
    val uiEvents: SharedFlow<FileDriveUiState> = eventFlow.asSharedFlow()

    /**
     * 清空上一级路径
     */
    private fun clearLastPathInfo() {
        // Called after jumps back through pressBack or clickPathBar, so lastPathInfo only
        // describes a folder entered by onClickDir.
        lastPathInfo = null
    }

    /**
     * 获取当前扫描模式
     * @return 当前扫描模式，未保存时返回1
     */
    fun getScanMode(): Int {
        // The key includes category, so each drive type keeps its own mode. A stored 0, or no
        // stored value, becomes 1, which getLayoutType treats as list; any other value means grid.
        // scanModeState's lazy initialiser calls this once, so initUiState must have set category
        // before scanModeState is first read, or the key for category 0 is used.
        var scanMode = FileManagerConfig.getInt("super_scan_mode_$category", 0)
        FileLogger.d(TAG, "getScanMode $scanMode")
        if (scanMode == 0) {
            scanMode = 1
        }
        return scanMode
    }

    /**
     * 标记为等待授权状态
     */
    fun markAuthorizing() {
        // The flag makes saveAuthorizationStatus show a success or failure toast after its next
        // stored-code save, and that method clears it once the toast is shown.
        isAuthorizing = true
    }

    /**
     * 标记加载中
     */
    fun markLoading() {
        // Sets userRemote on the current query and reassigns it, so getDocumentsList starts a new
        // Pager with PelnoToRemoteMediator; does nothing before initUiState has created a query.
        val query = folderState.value ?: return
        query.userRemote = true
        folderState.value = query
    }

    override fun getRealFileSize(): Int {
        // Counts the entries of the current FileListModel, 0 when none has been posted;
        // getSelectList and toggleSelectAll compare this count with the selection size to detect
        // select-all.
        return selectionLiveData.value?.fileList?.size ?: 0
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        // 扫描模式为1时为列表类型，否则为网格类型
        return if (getScanModeState().value == 1) {
            SelectionTracker.LAYOUT_TYPE.LIST
        } else {
            SelectionTracker.LAYOUT_TYPE.GRID
        }
    }

    fun canDragDrop(): Boolean {
        return false
    }

    /**
     * 获取UI状态容器
     */
    fun getSelectState(): InitStateModel {
        return uiState
    }

    /**
     * 获取当前的位置状态
     */
    fun getPositionState(): MutableLiveData<PositionModel> {
        return positionState
    }

    /**
     * 获取文档文件夹状态的LiveData
     */
    fun getFolderState(): MutableLiveData<PelnoToQuery> {
        return folderState
    }

    /**
     * 获取云端文档仓库
     */
    fun getRepository(): PelnoToApi? {
        return repository
    }

    /**
     * 获取删除成功后的加载状态
     */
    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    /**
     * 获取授权状态的数据对象
     */
    fun getAuthState(): MutableLiveData<Boolean> {
        return authState
    }

    /**
     * 获取扫描模式状态
     */
    fun getScanModeState(): MutableLiveData<Int> {
        return scanModeState
    }

    /**
     * 是否正在导航
     */
    fun isNavigatingState(): Boolean = isNavigating

    fun setNavigatingState(navigating: Boolean) {
        // onClickDir, pressBack and clickPathBar set the flag to true; this setter is the only way
        // in this class to clear it.
        isNavigating = navigating
    }

    /**
     * 获取路径栈
     */
    fun getPathStack(): StaticPathHelper? = pathStack

    /**
     * 重载数据
     */
    override fun reloadData() {
        // Runs on the IO dispatcher. loadDataAsync runs only when saveAuthorizationStatus calls
        // back, and that does not happen when the category is unauthorised and no complete
        // code/state pair is stored.
        viewModelScope.launch(Dispatchers.IO) {
            saveAuthorizationStatus(category) {
                loadDataAsync()
            }
        }
    }

    /**
     * 获取数据列表
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getDocumentsList(): Flow<PagingData<DriveItem>> {
        // Marks the list as loading; setDocumentsList sets it back to 1 when items arrive.
        listLiveData.value = 0
        // Every new PelnoToQuery from folderState cancels the previous pager through
        // flatMapLatest. cachedIn keeps loaded pages across re-collection. The same query object
        // is mutated and set again elsewhere, and LiveData still emits it because setValue does
        // not skip equal values.
        return folderState.asFlow().flatMapLatest { spec ->
            FileLogger.d(TAG, "getDocumentsList query:$spec")
            // Pages of 20 items with a prefetch distance of 10: the next page is requested once
            // the user is within 10 items of the loaded end, and the first load also fetches 20.
            val pagingConfig = PagingConfig(
                pageSize = 20,
                prefetchDistance = 10,
                initialLoadSize = 20
            )
            //需要刷新时开启远端中介者
            val pager = if (spec.userRemote) {
                // Precondition: repository must be set, because repository!! throws when a query
                // with userRemote true arrives before initUiState.
                Pager(
                    config = pagingConfig,
                    remoteMediator = PelnoToRemoteMediator(spec, repository!!),
                    pagingSourceFactory = {
                        PelnoToQueryMapper.createPager(spec)
                    }
                )
            } else {
                // Without a mediator, only the PagingSource from PelnoToQueryMapper is paged, with
                // no remote refresh; finishLoading uses this path to re-list after a delete.
                Pager(
                    config = pagingConfig,
                    pagingSourceFactory = {
                        PelnoToQueryMapper.createPager(spec)
                    }
                )
            }
            pager.flow
        }.map {
            //转换类型
            it.map { entity -> DriveItem.fromDriveFileData(entity) }
        }.cachedIn(viewModelScope)
    }

    /**
     * 异步加载授权信息，并发送UI状态
     */
    private fun loadDataAsync() {
        viewModelScope.launch {
            // Category 2052 reads the status through getAuthInfo, other categories through
            // getLoginUrl; both results carry auth, authUrl and exception.
            val data = if (category == 2052) {
                repository?.getAuthInfo()
            } else {
                //校验授权
                repository?.getLoginUrl()
            }
            if (data != null) {
                val networkAble = DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)
                FileLogger.d(TAG, "loadData -> data = $data ,network = $networkAble")
                //只在网络正常情况下存储
                if (networkAble && data.exception == null) {
                    // An offline result, or one that carried an exception, leaves the last stored
                    // status as it was.
                    DocsAuthPrefs.setAuthStatus(category, data.auth)
                }
                if (data.auth) {
                    // tryEmit does not suspend here; with replay 1, the new state replaces the
                    // previous one for later collectors.
                    eventFlow.tryEmit(
                        FileDriveUiState(
                            isTencentDocs = category == 2052,
                            isAuthorization = true
                        )
                    )
                } else {
                    eventFlow.tryEmit(
                        FileDriveUiState(
                            isTencentDocs = category == 2052,
                            isAuthorization = false,
                            authUrl = data.authUrl,
                            exception = data.exception
                        )
                    )
                }
            } else {
                // A null result, including the case where repository is null, is reported as not
                // authorised with no URL.
                eventFlow.tryEmit(
                    FileDriveUiState(
                        isTencentDocs = category == 2052,
                        isAuthorization = false
                    )
                )
            }
        }
    }

    /**
     * 删除成功后结束加载
     */
    fun finishLoading() {
        // Leaves selection mode, signals the page through loadingState, then re-emits the same
        // query with userRemote false, so the list is rebuilt from the paging source without a
        // remote refresh.
        setSelectionMode(1)
        loadingState.value = true
        val pelnoToQuery = folderState.value ?: return
        pelnoToQuery.userRemote = false
        folderState.value = pelnoToQuery
    }

    /**
     * 检查授权状态，2053 类别在本地未授权时会再向网络校验
     */
    suspend fun checkAuth(category: Int): Boolean {
        // The locally stored status is checked first. Only category 2053 falls back to a network
        // check, and that result is returned without being stored.
        val isAuthed = DocsAuthPrefs.isAuthorized(category)
        FileLogger.d(TAG, "checkAuth -> isAuthed = $isAuthed")
        if (isAuthed) {
            return true
        }
        if (category != 2053) {
            return false
        }
        val networkAuth = repository?.getLoginUrl()?.auth ?: false
        FileLogger.i(TAG, "checkAuth kdoc check network auth = $networkAuth")
        return networkAuth
    }

    /**
     * 存储授权
     * @param code 访问码
     * @param state 授权状态
     */
    suspend fun saveAuthorization(code: String, state: String): Boolean = withContext(Dispatchers.IO) {
        // The code and state pair is stored before the network call, so saveAuthorizationStatus
        // can send it again later. The method returns false when repository is null; otherwise
        // data.first is the result and data.second the error that gets tracked.
        DocsAuthPrefs.saveAuth(category, code, state)
        //存储授权
        val data = repository?.saveAuthorizationResult(code, state)
            ?: return@withContext false
        if (data.first) {
            //如果存储成功,同步本地存储的数据
            DocsAuthPrefs.setAuthStatus(category, true)
        } else {
            val authFailed = HashMap<String, Any>()
            authFailed["file_source"] = folderSource
            authFailed["error"] = data.second
            //上报授权失败事件
            TrackingUtils.track(MyApplication.appContext, "drive_file_auth_fail", authFailed)
        }
        data.first
    }

    /**
     * 存储授权状态，已授权或存储完成后执行回调
     * @param category Int 类型，表示检查的权限类别
     */
    private suspend fun saveAuthorizationStatus(category: Int, doInMain: () -> Unit) {
        // checkAuth uses the category argument, while saveAuthorization and the prefs updates
        // below use the category field; reloadData passes the field, so both agree on that path.
        val isAuth = checkAuth(category)
        if (isAuth) {
            //如果是已经授权过的直接执行成功
            doInMain.invoke()
            return
        }

        //如果未授权则开始存储授权
        val (code, state) = DocsAuthPrefs.getAuthPair(category)
        FileLogger.d(
            TAG,
            "saveAuthorizationStatus -> code empty = ${code.isEmpty()} ; state empty = ${state.isEmpty()}"
        )
        // Only a complete pair is sent; if either part is empty, the method returns without
        // invoking doInMain.
        if ((code.isNotEmpty()) && (state.isNotEmpty())) {
            // This coroutine uses viewModelScope's default main dispatcher, so doInMain at the end
            // is invoked on the main thread.
            viewModelScope.launch {
                val saveResult = saveAuthorization(code, state)
                val networkable = DeviceStatusUtils.isNetworkAvailable(MyApplication.appContext)
                FileLogger.d(
                    TAG,
                    "saveAuthorizationStatus -> saveResult = $saveResult ,network = $networkable"
                )
                if (saveResult) {
                    DocsAuthPrefs.setAuthStatus(category, true)
                } else {
                    // A failure while online clears the stored pair so it is not sent again; while
                    // offline, the pair is kept so the next reload tries it again.
                    if (networkable) {
                        DocsAuthPrefs.saveAuth(category, "", "")
                    }
                }
                FileLogger.d(TAG, "saveAuthorizationStatus -> isAuthorizing = $isAuthorizing")
                if (isAuthorizing) {
                    //如果需要Toast提示
                    withContext(Dispatchers.Main) {
                        if (saveResult) {
                            ToastUtils.showShortToastText(
                                ResourceUtils2.getString(FileManagerStringIds.authorization_success)
                            )
                        } else {
                            ToastUtils.showShortToastText(
                                ResourceUtils2.getString(FileManagerStringIds.authorization_fail)
                            )
                        }
                    }
                    isAuthorizing = false
                }
                // The callback runs whether the save succeeded or not, so loadDataAsync re-reads
                // the status either way.
                doInMain.invoke()
            }
        }
    }

    /**
     * 更新文档列表
     */
    fun setDocumentsList(list: List<DriveItem>, reset: Boolean) {
        // Order: mark the page initialised and the list loaded, build the selection for the new
        // items, then skip posting when isSameData reports no change.
        uiState.updateInitState(true)
        listLiveData.value = 1
        val listState = selectionLiveData.value

        val fileList = listState?.fileList
        val selectList = getSelectList(list)
        val selectListState = listState?.selectedList
        if (isSameData(list, fileList, selectList, selectListState, reset)) {
            //列表已同步无需刷新
            FileLogger.w(TAG, "setDocumentsList is same data")
            return
        }

        // Keys are each item's hashCode, the same key that selectedList holds; when items have
        // equal hash codes, only the last one stays in the map.
        val map = HashMap<Int, DriveItem>()
        for (element in list) {
            map[element.hashCode()] = element
        }
        val model = FileListModel(list, uiState, selectList, map)
        FileLogger.i(TAG, "setDocumentsList update uiState value")
        selectionLiveData.value = model
    }

    /**
     * After a failed load, posts the list state again while it is empty, so the page shows its
     * empty or error view even when the list did not change.
     */
    fun verifyEmptyData() {
        val model = selectionLiveData.value
        if (model == null || model.fileList.isEmpty()) {
            // reset true makes isSameData return false, so an empty list is posted even when the
            // previous list was already empty.
            setDocumentsList(emptyList(), true)
        }
    }

    /**
     * 上报事件文件数量
     * @param eventName 事件名称
     * @param itemCount 项目数量
     */
    fun trackFileCount(eventName: String, itemCount: Int) {
        // Used for the delete and download counts; the map holds the folder source and the count
        // as text.
        val trackMap = hashMapOf(
            "file_source" to folderSource,
            "count" to itemCount.toString()
        )
        //上报事件
        TrackingUtils.track(MyApplication.appContext, eventName, trackMap)
    }

    /**
     * Same shape as trackFileCount, but with the item's file type; used for the open, mini-app
     * open and rename events.
     */
    private fun trackFileEvent(eventName: String, fileType: String) {
        val trackMap = hashMapOf(
            "file_source" to folderSource,
            "file_type" to fileType
        )
        //上报事件
        TrackingUtils.track(MyApplication.appContext, eventName, trackMap)
    }

    /**
     * 点击目录，进入下一级
     */
    fun onClickDir(holder: BaseVMActivity?, baseFile: DriveItem, firstPosition: Int, top: Int) {
        FileLogger.d(TAG, "onClickDir $baseFile firstPosition:$firstPosition offset:$top")
        // Navigation needs a non-null holder and a directory with a non-empty title; anything else
        // is ignored apart from the log line above.
        if (holder != null && baseFile.isDir && baseFile.title.isNotEmpty()) {
            // The title is appended to the shown path: "/Docs" and title "A" give "/Docs/A". With
            // no position state, the path starts from an empty string and gives "/A".
            val newPath = "${positionState.value?.currentPath ?: ""}${File.separator}${baseFile.title}"
            //构建参数
            val newPositionModel = PositionModel(
                currentPath = newPath,
                folderId = baseFile.id,
                position = positionState.value?.position ?: 0,
                offset = positionState.value?.offset ?: 0
            )
            // The entry pushed on the stack records firstPosition and top from the click, while
            // the new PositionModel copies position and offset from the current state.
            isNavigating = true
            val newPathInfo = FilePathHelper.PathInfo(newPath, baseFile.id, firstPosition, top)
            lastPathInfo = newPathInfo
            pathStack?.pushPathInfo(newPathInfo)
            //更新UI状态
            uiState.updateInitState(true)
            //更新位置
            positionState.value = newPositionModel
            // loadData sets the folder id on the shared query with userRemote true, which starts a
            // new remote-backed Pager.
            loadData(baseFile.id)
        }
    }

    fun loadData(folderId: String) {
        FileLogger.d(TAG, "loadData folderId:$folderId")
        updateFolderState(folderId)
    }

    fun onClickFile(file: DriveItem) {
        FileLogger.d(TAG, "onClickFile $file")
        // Category 2052 files open by URL through the DriveRepository from Injector, with no
        // repository call; every other category asks the repository for an edit URL on the IO
        // dispatcher.
        if (category == 2052) {
            //腾讯文档通过小程序打开
            val driveRepository = Injector.injectFactory<DriveRepository>()
            driveRepository?.openFile(file.url)
            trackFileEvent("open_drive_file_by_miniApp", file.type)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val editUrlResponse =
                    (repository as? CalviRoFileDriveRepository)?.getEditUrlResponse(file.id)
                val url = editUrlResponse?.data?.let {
                    // The URL is built from the response's token, or an empty string when the
                    // token is absent, and its url field; a response without data gives a null
                    // URL.
                    DriveNetworkHelper.buildAuthUrl(it.token?.value ?: "", it.url)
                }
                //上报错误的code
                val errCode = editUrlResponse?.code
                FileLogger.i(TAG, "onClickFile errorCode = $errCode")
                if (url.isNullOrEmpty()) {
                    //如果错误码是10013，授权已失效
                    if (errCode == 10013) {
                        // postValue is used because this runs on the IO dispatcher; the stored
                        // status is cleared and the user is told the authorisation is invalid.
                        authState.postValue(false)
                        DocsAuthPrefs.setAuthStatus(category, false)
                        ToastUtils.showShortToast(FileManagerStringIds.auth_invalid)
                    } else {
                        FileLogger.e(TAG, "editUrlResponse = $editUrlResponse")
                    }
                } else {
                    // The observer of getEditUrlState receives the URL; the open event is tracked
                    // only on this branch.
                    editUrlState.postValue(url.toString())
                    //文档埋点上报
                    trackFileEvent("open_drive_file", file.type)
                }
            }
        }
    }

    /**
     * 响应返回键
     */
    fun pressBack(needRespond: Consumer<Boolean>?): Boolean {
        FileLogger.d(TAG, "pressBack")
        // A listModel value of 2 is treated as multi-select: back only leaves that mode and
        // reports the press as handled.
        if (uiState.listModel.value == 2) {
            //多选状态下先退出多选
            setSelectionMode(1)
            return true
        } else {
            //返回到上一级
            val pathInfo = pathStack?.let {
                // popPath drops the current folder and getCurrentInfo returns the entry below it:
                // a stack of root, A, B becomes root, A, and A's entry is loaded. When nothing can
                // be popped the result is null, and returning false lets the caller handle back.
                if (it.popPath() != null) it.getCurrentInfo() else null
            }
            val path = pathInfo?.path
            if (pathInfo != null && path != null) {
                // Unlike clickPathBar, position and offset come from the stored entry, so the
                // restored scroll values are the ones saved with that entry.
                val newPositionModel = PositionModel(
                    currentPath = path,
                    folderId = pathInfo.extra,
                    position = pathInfo.position,
                    offset = pathInfo.scrollOffset
                )
                isNavigating = true
                positionState.value = newPositionModel
                // 清空lastPathInfo
                clearLastPathInfo()
                loadData(pathInfo.extra)
                // needRespond hears true only on this branch; the true return value also marks the
                // press as consumed.
                needRespond?.accept(true)
                return true
            } else {
                return false
            }
        }
    }

    fun renameCloudFile(activity: FragmentActivity, file: DriveItem) {
        FileLogger.d(TAG, "renameCloudFile $file")
        // With no repository nothing happens, not even the tracking event.
        repository?.let { repo ->
            trackFileEvent("rename_drive_file", file.type)
            CloudFileRenameAction(activity, file, repo).attachObserver(object : FileRenameObserver(activity) {
                override fun onActionDone(result: Boolean, data: Any?) {
                    super.onActionDone(result, data)
                    setSelectionMode(1)
                    updateRenameDone(result, data)
                }

                // Any result other than -1001 goes to the base handling, and its return value is
                // passed through.
                override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
                    // 结果码为 -1001 时不交给父类处理
                    if (result.first == -1001) {
                        dismissRenameDialog()
                        return false
                    }
                    return super.handleCustomResult(context, result)
                }
            })
        }
    }

    /**
     * On failure, data is expected to be a Pair of an is-folder flag and a BaseResponse. Its code
     * picks the toast from a table that depends on the repository type; codes not listed keep the
     * generic rename failure text.
     */
    fun updateRenameDone(result: Boolean, data: Any?) {
        FileLogger.d(TAG, "doRenameActionDone onActionDone result:$result data:$data")
        // 是否仍处于授权状态
        var authResult = true

        // A success, and any failure without an authorisation code, ends with
        // updateAuthState(true).
        if (!result) {
            val docsException = data as? Pair<*, *>
            // 是否为文件夹
            val dataResult = docsException?.first as? Boolean ?: false
            //错误码
            val errorCode = docsException?.second as? BaseResponse<*>
            val code = errorCode?.code

            var toastTips = FileManagerStringIds.rename_docs_failure

            // A code of 0 returns before updateAuthState, so authState is left as it was.
            if (code == 0) {
                FileLogger.e(TAG, "why code is 0?")
                return
            }
            // Example: CalviRoFileDriveRepository with code 2030015 on a folder shows
            // toast_folder_exist, while the same code on TencentFileDriveRepository is not listed,
            // so the generic failure toast appears.
            when (repository) {
                is CalviRoFileDriveRepository -> {
                    when (code) {
                        2030015 -> {
                            if (dataResult) {
                                toastTips = FileManagerStringIds.toast_folder_exist
                            } else {
                                toastTips = FileManagerStringIds.toast_file_exist
                            }
                        }

                        2030012 -> {
                            toastTips = FileManagerStringIds.toast_file_not_exist
                        }

                        10013 -> {
                            //授权失效，不弹提示
                            authResult = false
                            // -1 marks no toast here; updateAuthState(false) below shows
                            // auth_invalid instead.
                            toastTips = -1
                        }
                    }
                }

                is TencentFileDriveRepository -> {
                    when (code) {
                        1010102 -> {
                            toastTips = FileManagerStringIds.toast_file_not_exist
                        }

                        1010202 -> {
                            toastTips = FileManagerStringIds.toast_file_not_exist
                        }

                        40518 -> {
                            toastTips = FileManagerStringIds.toast_folder_exist
                        }

                        12013 -> {
                            //授权失效，不弹提示
                            authResult = false
                            toastTips = -1
                        }
                    }
                }

                else -> {}
            }
            if (toastTips != -1) {
                ToastUtils.showShortToast(
                    toastTips
                )
            }
        } else {
            FileLogger.i(TAG, "doRenameActionDone success $data")
        }
        //更新授权状态
        updateAuthState(authResult)
    }

    fun deleteCloudFiles(activity: FragmentActivity, list: ArrayList<DriveItem>) {
        FileLogger.d(TAG, "deleteCloudFiles $list")
        // Without a repository the delete is skipped; otherwise the count is tracked before the
        // action starts.
        val repo = repository ?: return
        trackFileCount("delete_drive_file", list.size)
        CloudFileDeleteAction(activity, folderSource, list, repo)
            .attachObserver(object : CloudFileDeleteObserver(activity) {

                override fun onActionDone(result: Boolean, data: Any?) {
                    super.onActionDone(result, data)
                    FileLogger.d(TAG, "deleteCloudFiles onActionDone result:$result data:${data as? Boolean}")
                    onDeleteActionDone(result, data)
                }
            })
    }

    /**
     * On success, finishLoading re-lists the folder. On failure, only an explicit false in data
     * leaves selection mode and marks authorisation as lost.
     */
    fun onDeleteActionDone(result: Boolean, data: Any?) {
        //删除完成
        if (result) {
            finishLoading()
        } else {
            //更新授权状态，未返回授权状态时视为已授权
            val updateAuth = data as? Boolean ?: true
            if (!updateAuth) {
                //取消选中状态
                setSelectionMode(1)
            }
            updateAuthState(updateAuth)
        }
    }

    /**
     * Lets the download observer report authorisation through the same path, including the toast
     * when it is lost.
     */
    private fun notifyAuthState(state: Boolean) {
        updateAuthState(state)
    }

    /**
     * 更新授权状态，未授权时同步本地状态
     */
    fun updateAuthState(state: Boolean, updateToast: Boolean = true) {
        // authState is set with setValue, so callers must be on the main thread; refreshAuthState
        // switches to Main for this. Only false is written to DocsAuthPrefs; true changes
        // authState alone.
        FileLogger.i(TAG, "updateAuthState state = $state")
        authState.value = state
        if (!state) {
            DocsAuthPrefs.setAuthStatus(category, false)
            if (updateToast) {
                ToastUtils.showShortToast(FileManagerStringIds.auth_invalid)
            }
        }
    }

    /**
     * 在后台校验授权是否有效，并在主线程更新授权状态(不弹提示)
     */
    fun refreshAuthState() {
        viewModelScope.launch(Dispatchers.IO) {
            // A null repository counts as not authorised, which sets authState to false and clears
            // the stored status without a toast.
            val authValid = repository?.checkAuthorizationState() ?: false
            withContext(Dispatchers.Main) {
                updateAuthState(authValid, false)
            }
        }
    }

    /**
     * 点击路径栏跳转
     * @param targetIndex 点击的路径下标
     */
    fun clickPathBar(targetIndex: Int) {
        // 多选状态下先切换回普通模式
        if (uiState.listModel.value == 2) {
            setSelectionMode(1)
        }
        // The bar index is turned into an index from the other end of the stack: with depth 3,
        // index 0 asks for item 2 and index 2 asks for item 0. With no stack, getStackItem is not
        // called and pathInfo is null.
        val pathIndex = (pathStack?.getStackDepth() ?: (targetIndex + 1)) - targetIndex - 1
        val pathInfo = pathStack?.getStackItem(pathIndex)
        FileLogger.d(TAG, "clickPathBar pathInfo=$pathInfo")
        if (pathInfo != null) {
            // Position and offset are copied from the current state, not from the stored entry as
            // pressBack does.
            val newPositionModel = PositionModel(
                currentPath = pathInfo.path, folderId = pathInfo.extra,
                position = positionState.value?.position ?: 0,
                offset = positionState.value?.offset ?: 0
            )
            isNavigating = true
            positionState.value = newPositionModel
            // 清空lastPathInfo
            clearLastPathInfo()
            loadData(pathInfo.extra)
        }
    }

    /**
     * 切换列表/网格扫描模式并保存
     */
    fun switchScanMode(context: Context) {
        // Any value other than 1 switches to 1 (list), and 1 switches to 2 (grid). The tracked
        // value is "1" for list and "0" for grid, while 2 is what gets stored.
        if (getScanModeState().value != 1) {
            getScanModeState().value = 1
            TrackingUtils.track(context, "file_drive_scan_mode", mapOf("file_drive_scan_mode" to "1"))
        } else {
            getScanModeState().value = 2
            TrackingUtils.track(context, "file_drive_scan_mode", mapOf("file_drive_scan_mode" to "0"))
        }
        getScanModeState().value?.let {
            FileManagerConfig.putInt("super_scan_mode_$category", it)
        }
    }

    fun updateSortState(sortType: String, sortOrder: Int) {
        // Used only when no query exists yet: "tencent" gets "/" as its folder id and other
        // sources an empty one, matching initUiState.
        var currentPath = if (folderSource == "tencent") "/" else ""
        (folderState.value ?: PelnoToQuery(folderSource, currentPath, sortType, sortOrder)).also {
            // An existing query keeps its folder and only changes its sort; userRemote true and
            // the reassignment make getDocumentsList start a new Pager.
            it.sortType = sortType
            it.asc = sortOrder
            it.userRemote = true
            //设置状态
            folderState.value = it
        }
    }

    /**
     * The default sort from SortUtils applies only when the query is created here; an existing
     * query keeps its current sort and only moves to the new folder with a remote refresh.
     */
    fun updateFolderState(folderId: String) {
        //获取默认排序
        val (orderBy, orderDirection) = SortUtils.getSortOption(category)
        (folderState.value ?: PelnoToQuery(folderSource, folderId, orderBy, orderDirection)).also {
            it.folderId = folderId
            it.userRemote = true
            folderState.value = it
        }
    }

    /**
     * 当前数据是否一致
     * @param newData List<DriveItem>
     * @param oldData List<DriveItem>?
     * @param newSelectData List<Int>
     * @param oldSelectData List<Int>?
     * @param reset Boolean
     * @return Boolean 是否一致
     */
    fun isSameData(
        newData: List<DriveItem>,
        oldData: List<Any?>?,
        newSelectData: List<Int>,
        oldSelectData: List<Int>?,
        reset: Boolean
    ): Boolean {
        // A null old list or selection counts as changed. Lists are compared with ==, which uses
        // each element's equals.
        if (reset) {
            //刷新列表重置状态
            return false
        }
        if (oldData == null) {
            return false
        }
        if (newData.size != oldData.size) {
            return false
        }
        if (newData != oldData) {
            return false
        }
        if (oldSelectData == null) {
            return false
        }
        if (newSelectData.size != oldSelectData.size) {
            return false
        }
        if (newSelectData != oldSelectData) {
            return false
        }
        return true
    }

    //全选时按新列表重建选择列表
    fun getSelectList(list: List<DriveItem>): ArrayList<Int> {
        //选择列表
        val selectionList = selectionLiveData.value?.selectedList ?: ArrayList()
        // Select-all means a non-empty selection as large as the current list, for example 3 of 3;
        // then 4 new items give 4 keys. When a model exists, the returned list is that model's own
        // selectedList, changed in place.
        val isSelectAll = selectionList.isNotEmpty() && selectionList.size == getRealFileSize()
        FileLogger.d(TAG, "getSelectList isSelectAll $isSelectAll")
        if (isSelectAll) {
            selectionList.clear()
            selectionList.addAll(list.map { it.hashCode() })
        }
        return selectionList
    }

    /**
     * 是否只选中了一个支持下载的文件
     */
    fun isSingleSelectSupportDownload(): Boolean {
        // Requires exactly one selected key whose item, looked up by hashCode in keyMap, is a
        // DriveItem of a type supported for the current category.
        val selectList = selectionLiveData.value?.selectedList ?: return false
        if (selectList.size != 1) {
            return false
        }
        val file = selectionLiveData.value?.keyMap?.get(selectList[0]) as? DriveItem
        return file != null && file.isSupportedType(category)
    }

    /**
     * 已全选时清空选择，否则全选
     */
    fun toggleSelectAll() {
        val value = selectionLiveData.value ?: return
        // Equal counts clear the selection; otherwise every item's hashCode is added. The same
        // model is reassigned so observers see the change.
        if (getRealFileSize() == value.selectedList.size) {
            value.selectedList.clear()
        } else {
            value.selectedList.clear()
            for (item in value.fileList) {
                value.selectedList.add(item.hashCode())
            }
        }
        selectionLiveData.value = value
    }

    fun updatePath(currentPath: String) {
        // While pathStack is null, the stack is created rooted at currentPath. Later calls reset
        // the root only when currentPath does not start with the current root, ignoring case; a
        // null root becomes "*", which an ordinary path does not start with, so the root is
        // updated.
        val stack = pathStack
        if (stack == null) {
            pathStack = StaticPathHelper(currentPath)
        } else {
            val rootPath = stack.getRootPath() ?: "*"
            if (!currentPath.startsWith(rootPath, ignoreCase = true)) {
                pathStack?.updateRootPath(currentPath)
            }
        }
    }

    /**
     * 初始化UI状态
     *
     * @param category 分类
     * @param path 路径
     */
    fun initUiState(category: Int, path: String) {
        // Category and folderSource are set before updateFolderState, which builds the first query
        // from them and from the category's default sort.
        this.category = category
        FileLogger.d(TAG, "initUiState -> category = $category ; path = $path")
        val (folderId, folderSource) = if (category == 2052) {
            "/" to "tencent"
        } else {
            "" to "kingssoft"
        }
        this.folderSource = folderSource
        service = DriveNetworkHelper.getServiceFor(category)
        // The as casts throw ClassCastException if getServiceFor returns a different API type for
        // the category.
        repository = if (category == 2052) {
            TencentFileDriveRepository(service as TencentDocsApi)
        } else {
            CalviRoFileDriveRepository(service as CalviRoApi)
        }

        updateFolderState(folderId)
        // postValue delivers the position asynchronously, while folderState above is set at once.
        positionState.postValue(PositionModel(currentPath = path, folderId, 0, 0))
        // The stack updatePath made goes back to its root alone, which carries the root folder's id.
        pathStack?.pushTo(path, folderId)
    }

    /**
     * 底部菜单项被选中触发
     */
    fun handleSelectFiles(activity: FragmentActivity, code: Int): Boolean {
        // The selection base class supplies the items, and only DriveItem entries are kept. True
        // is returned for any non-empty selection, even when code matches none of the three
        // actions.
        val files = ArrayList(getSelectedItems().filterIsInstance<DriveItem>())
        if (files.isEmpty()) {
            FileLogger.d(TAG, "handleSelectFiles file is empty")
            return false
        }
        when (code) {
            IdResources.navigation_download -> downloadCloudFiles(activity, files)
            // Rename uses only the first selected item.
            IdResources.navigation_rename -> renameCloudFile(activity, files[0])
            IdResources.navigation_delete -> deleteCloudFiles(activity, files)
        }
        return true
    }

    fun downloadCloudFiles(activity: FragmentActivity, files: ArrayList<DriveItem>) {
        FileLogger.d(TAG, "downloadCloudFiles $files")
        // Three checks each end the call: more than one file (only logged), a folder, or a type
        // not supported for the category (both shown as toasts). When all pass, an activity that
        // is an ActivityResultHandler is asked for a target folder with request code 14; other
        // activities get no dialog.
        if (files.size > 1) {
            //只支持单个文件下载
            FileLogger.d(TAG, "downloadCloudFiles -> only support single-file download")
            return
        }
        val selectedFile = files[0]
        if (selectedFile.isFolder()) {
            //文件夹不支持下载
            FileLogger.d(TAG, "downloadCloudFiles -> selected file is folder, not support download.")
            ToastUtils.showShortToast(
                FileManagerStringIds.download_folder_not_supported
            )
            return
        }
        if (!selectedFile.isSupportedType(category)) {
            //格式不支持下载
            FileLogger.d(TAG, "downloadCloudFiles -> selected file format not support download.")
            ToastUtils.showShortToast(
                FileManagerStringIds.download_format_not_supported
            )
            return
        }
        //选择下载路径
        (activity as? ActivityResultHandler)?.showSelectPathDialog(
            14,
            FileDriveActivity.downloadPath
        )
    }

    fun onSelectPathResult(activity: FragmentActivity, code: Int, path: String?) {
        FileLogger.d(TAG, "fromSelectPathResult -> code = $code ; path = $path")

        // The selection is read again here, so the download uses what is selected when the path
        // result arrives; a null path becomes an empty string.
        val repo = repository
        if (repo == null) {
            FileLogger.d(TAG, "repository is null")
            return
        }
        val files = ArrayList(getSelectedItems().filterIsInstance<DriveItem>())
        if (files.isEmpty()) {
            FileLogger.d(TAG, "handleSelectFiles file is empty")
            return
        }
        //File download埋点
        trackFileCount("download_drive_file", files.size)
        CloudFileDownloadAction(repo, activity, category, files, path ?: "")
            .attachObserver(object : CloudFileDownloadObserver(activity) {
                // The reported authorisation status leaves selection mode and goes through
                // updateAuthState, which shows a toast when the status is false.
                override fun onAuthResult(authState: Boolean) {
                    FileLogger.d(TAG, "onActionDownload authState = $authState")
                    super.onAuthResult(authState)
                    setSelectionMode(1)
                    //更新授权状态
                    notifyAuthState(authState)
                }

                override fun onActionDone(result: Boolean, data: Any?) {
                    super.onActionDone(result, data)
                    setSelectionMode(1)
                    FileLogger.d(TAG, "onActionDone -> result = $result ; data = $data")
                }
            })
    }

    /**
     * 获取授权地址，已授权时先取消授权再重新获取
     */
    suspend fun getAuthUrl(): String? = withContext(Dispatchers.IO) {
        // Not authorised, or no repository: the returned URL is used as it is. Authorised: the
        // grant is cancelled first and a fresh getAuthInfo supplies the URL, or null is returned
        // if cancelling fails.
        val authInfo = repository?.getAuthInfo()
        if (authInfo == null || !authInfo.auth) {
            return@withContext authInfo?.authUrl
        }
        FileLogger.d(TAG, "getAuthUrl -> re-authorized.")
        //重新授权,取消授权状态
        if (!cancelAuth()) {
            return@withContext null
        }
        //重新获取授权信息
        val repo = repository ?: return@withContext null
        repo.getAuthInfo().authUrl
    }

    /**
     * 校验授权并返回其中的地址，无数据时返回空字符串
     */
    suspend fun getCheckAuthUrl(): String = withContext(Dispatchers.IO) {
        // The empty string covers both a missing repository and a result with no URL.
        val repo = repository ?: return@withContext ""
        repo.getLoginUrl()?.authUrl ?: ""
    }

    /**
     * 取消授权
     *
     * @return 取消授权是否成功
     */
    suspend fun cancelAuth(): Boolean = withContext(Dispatchers.IO) {
        // The cancel request is tracked before the call; on failure the same map is reused with
        // the error added for a second event.
        val authFailed = HashMap<String, Any>()
        authFailed["file_source"] = folderSource
        TrackingUtils.track(MyApplication.appContext, "drive_file_cancel_auth", authFailed)
        val result = repository?.cancelAuth() ?: return@withContext false
        if (result.first) {
            // Success clears the stored status, the source's refresh time and its cached document
            // lists in the drive database.
            DocsAuthPrefs.setAuthStatus(category, false)
            DocsAuthPrefs.removeRefreshTime(folderSource)
            DriveFileDbHelper.deleteDocumentLists(folderSource)
        } else {
            authFailed["error"] = result.second
            TrackingUtils.track(
                MyApplication.appContext,
                "drive_file_cancel_auth_fail",
                authFailed
            )
        }
        result.first
    }

    /**
     * 获取最新的文件访问地址
     */
    fun getEditUrlState(): MutableLiveData<String?> {
        return editUrlState
    }
}
