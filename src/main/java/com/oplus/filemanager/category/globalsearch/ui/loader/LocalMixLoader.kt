/*
 * Combines global file search across several sources. On construction it picks one local loader
 * and creates a Dfm loader. The local loader is the DMP one when the injected provider's
 * isShouldLoadDMP() is true, otherwise the plain one. It then subscribes to Dfm status and storage
 * connection callbacks. Each background load refreshes Dfm availability before search() merges
 * Android data directory hits, local results and, only while dfmAvailable is set, Dfm results. The
 * callbacks update dfmAvailable and post force reloads on the main thread. onDestroy unregisters
 * both listeners and drops pending reloads.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.os.Handler
import android.os.Looper

import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.category.globalsearch.manager.filter.ConnectState
import com.oplus.filemanager.category.globalsearch.manager.filter.ConnectStateHelper
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel
import com.oplus.filemanager.dfm.DFMManager

import app.base.BaseFileBean
import app.compat2.FeatureCompat

import listener.StatusListener
import dmp.DmpSearchApi
import app.search.GlobalSearchLauncher as SearchFeatureApi

class LocalMixLoader(allowSpecialAllTab: Boolean = true) : NormalFileSearchLoader(allowSpecialAllTab),
    StatusListener, ConnectStateHelper.ConnectStateCallback {

    companion object {
        private const val TAG = "LocalMixLoader"
        private const val MSG_DFM_RELOAD_DELAY_MILLS = 1000L
    }

    /**
     * Set through setParentLoader; while non-null, reloads triggered by callbacks go to it instead
     * of to this loader.
     */
    private var parentLoader: GlobalSearchLoader? = null
    /**
     * Aliases whichever of dmpLoader or plainLoader initLoaders created; search, searchLabel and
     * setSearchKey delegate only to it.
     */
    private var localLoader: NormalFileSearchLoader? = null
    private var plainLoader: NormalFileSearchLoader? = null
    private var dmpLoader: GlobalSearchDMPLoader? = null
    private var dfmLoader: DfmSearchLoader? = null
    private val dfmProvider: DmpSearchApi? = Injector.injectFactory<DmpSearchApi>()
    private val searchFeatureApi: SearchFeatureApi? = Injector.injectFactory<SearchFeatureApi>()

    @Volatile
    private var supportDfm = false

    @Volatile
    private var dfmAvailable = false
    private var supportSpecialAllTab = false
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var lastConnectState: ConnectState?


    init {
        supportSpecialAllTab = allowSpecialAllTab
        initLoaders()
        // 设置监听
        registerDfmStateListener()
        registerConnectStateListener()
        // The copied state becomes the comparison baseline; if none is known it stays null, and
        // the first callback then counts as both an OTG and an sdcard change.
        lastConnectState = ConnectStateHelper.getConnectState()?.copy()
        FileLogger.i(TAG, "init end lastState $lastConnectState")
    }

    override fun loadInBackground(): GlobalSearchViewModel.GlobalSearchResult? {
        // Dfm availability is recomputed before every search, so it does not depend only on the
        // last status callback.
        checkAndInitDfm()
        return super.loadInBackground()
    }

    override fun onConnectionChanged(avalable: Boolean) {
        FileLogger.d(TAG, "onDfmAvalableChange available $avalable")
    }

    override fun onConnectStateChanged(connectState: ConnectState) {
        FileLogger.i(TAG, "onConnectStateChanaged $connectState, lastState $lastConnectState")
        if (connectState == lastConnectState) {
            return
        }
        // A null baseline counts as changed. Example: last hasOtg=false and new hasOtg=true give
        // the reload type 4. If only hasSdcard went from true to false, the type is 5. When both
        // flip, the OTG change wins.
        val otgChanged = !(lastConnectState != null && (connectState.hasOtg == lastConnectState?.hasOtg))
        val sdcardChanged = !(lastConnectState != null && (connectState.hasSdcard == lastConnectState?.hasSdcard))
        // 只需要断开/连接触发刷新
        if (sdcardChanged || otgChanged) {
            FileLogger.i(TAG, "onConnectStateChanaged otgChanged $otgChanged, sdcardChanged $sdcardChanged")
            dispatchForceLoad(
                0,
                when {
                    otgChanged -> if (connectState.hasOtg) 4 else 3
                    else -> if (connectState.hasSdcard) 6 else 5
                }
            )
        }
        // The baseline advances on every differing state, even when no reload was dispatched.
        lastConnectState = connectState
    }

    override fun onStatusChanged(lastState: Int, currentState: Int) {
        FileLogger.d(TAG, "onDfmStateChange lastState $lastState, currentState $currentState")
        var delay = 0L
        var ignoreForceFlag = false
        // Leaving status 3 always clears dfmAvailable. A move to 4 reloads after
        // MSG_DFM_RELOAD_DELAY_MILLS, and any target other than 2 or 4 reloads at once.
        if (lastState == 3) {
            dfmAvailable = false
            // 2: metadata ready, no forceLoad here
            if (currentState == 2) {
                ignoreForceFlag = true
            }
            if (!ignoreForceFlag) {
                if (currentState == 4) {
                    delay = MSG_DFM_RELOAD_DELAY_MILLS
                }
                dispatchForceLoad(delay, 1)
            }
            FileLogger.w(TAG, "onDfmStateChange $lastState, forceLoad ? ${!ignoreForceFlag}")
        } else {
            // From any other status, Dfm is available only on reaching 2 with the feature flag on.
            // Reaching 2 reloads at once unless it came from 4; other targets clear dfmAvailable
            // without a reload.
            val isDfmOnline = currentState == 2
            dfmAvailable = isDfmOnline && BuildFlags.isFeatureEnabled()
            if (isDfmOnline) {
                // p2p 断开
                if (lastState == 4) {
                    FileLogger.w(TAG, "onDfmStateChange p2p disconnect -> onMetaDataReay, no forceLoad")
                } else {
                    dispatchForceLoad(0, 2)
                    FileLogger.w(TAG, "onDfmStateChange $lastState -> onMetaDataReay, forceLoad")
                }
            }
        }
    }

    /**
     * Posting to the main looper runs forceLoad on the main thread whatever thread the callback
     * came from; type is only logged. The runnable reads parentLoader when it runs, and onDestroy
     * cancels any still pending.
     */
    private fun dispatchForceLoad(delayTime: Long, type: Int) {
        FileLogger.d(TAG, "dispatchForceLoad delayTime $delayTime, type $type")
        mainHandler.postDelayed({
            parentLoader?.forceLoad() ?: this.forceLoad()
        }, delayTime)
    }

    override fun isSupportSpecialAllTab(): Boolean = supportSpecialAllTab

    private fun initLoaders() {
        // DMP loading needs the feature not disabled, an injected provider and isShouldLoadDMP()
        // returning true. The Dfm loader is created in either case.
        val hasDmp = !FeatureCompat.isDortaVanDisabled() && dfmProvider != null && dfmProvider.isShouldLoadDMP()
        FileLogger.d(TAG, "initLoaders $hasDmp")
        if (hasDmp) {
            dmpLoader = GlobalSearchDMPLoader()
            localLoader = dmpLoader
        } else {
            plainLoader = NormalFileSearchLoader()
            localLoader = plainLoader
        }
        dfmLoader = DfmSearchLoader()
    }

    private fun registerConnectStateListener() {
        FileLogger.i(TAG, "registerConnectStateListener")
        ConnectStateHelper.registerConnectStateChangeCallback(this)
    }

    private fun registerDfmStateListener() {
        FileLogger.i(TAG, "registerDfmStateListener")
        DFMManager.addStatusListener(this)
    }

    fun setParentLoader(parent: GlobalSearchLoader) {
        this.parentLoader = parent
    }

    private fun unRegisterConnectStateListener() {
        FileLogger.i(TAG, "unRegisterConnectStateListener")
        ConnectStateHelper.unRegisterConnectStateChangeCallback(this)
    }

    private fun unRegisterDfmStateListener() {
        FileLogger.i(TAG, "unRegisterDfmStateListener")
        DFMManager.removeStatusListener(this)
    }

    /**
     * Listeners are removed and posted reloads cancelled before references are cleared, so no
     * later callback or delayed forceLoad reaches this loader.
     */
    override fun onDestroy() {
        FileLogger.i(TAG, "onDestroy")
        unRegisterDfmStateListener()
        unRegisterConnectStateListener()
        mainHandler.removeCallbacksAndMessages(null)
        parentLoader = null
        localLoader = null
        plainLoader = null
        dmpLoader = null
        dfmLoader = null
        super.onDestroy()
    }

    private fun checkAndInitDfm() {
        supportDfm = FeatureCompat.isSupportDfm()
        // 搜索时预处理dfm
        CommonUtil.checkAndOpenP2PForDfm(1)
        // Overwrites whatever the status callbacks last set, using the current connection state.
        dfmAvailable = BuildFlags.isFeatureEnabled() && DFMManager.isConnectingOrConnected
        FileLogger.i(TAG, "checkAndInitDfm supportDfm $supportDfm," +
                " dfmAvailable $dfmAvailable")
    }

    override fun genAllTabData(
        tabFiles: java.util.ArrayList<BaseFileBean>,
        allFiles: List<BaseFileBean>,
        labelFiles: List<BaseFileBean>,
        openLabelTag: Boolean,
    ) {
        FileLogger.d(
            TAG,
            "genAllTabData tabFiles: ${tabFiles.size} all:${allFiles.size} label:${labelFiles.size}" +
                " openSwitch:$openLabelTag"
        )
        if (!openLabelTag) {
            super.genAllTabData(tabFiles, allFiles, labelFiles, false)
            return
        }
        // Builds an all-tab preview capped at 5 rows: up to 2 labels, then files in order. At most
        // 2 selected files are taken. Example: 3 labels and 4 unselected files give 2 labels plus
        // 3 files. Since 7 > 5, a footer gets total 7 and remainder 4 - 3 = 1.
        val newAllFiles: ArrayList<BaseFileBean> = ArrayList()
        val tagFiles: List<BaseFileBean> =
            if ((labelFiles.size > 2)) labelFiles.subList(0, 2) else labelFiles
        newAllFiles.addAll(tagFiles)
        val fileFiles: ArrayList<BaseFileBean> = ArrayList()
        var selected = 0
        val maxSelect = 2
        for (fileBean in allFiles) {
            if (fileBean.isSelected) {
                if (selected < maxSelect) {
                    fileFiles.add(fileBean)
                    newAllFiles.add(fileBean)
                    ++selected
                }
            } else {
                fileFiles.add(fileBean)
                newAllFiles.add(fileBean)
            }
            if (newAllFiles.size >= 5) {
                break
            }
        }
        if (newAllFiles.isNotEmpty()) {
            addCategoryHeader(tabFiles, true)
        }
        tabFiles.addAll(newAllFiles)
        // Selected files skipped past the limit of 2 are not in fileFiles, so they count toward
        // the footer's remainder.
        val labelAndFileSize = allFiles.size + labelFiles.size
        if (labelAndFileSize > 5) {
            addMoreFooter(tabFiles, labelAndFileSize, allFiles.size - fileFiles.size)
        }
    }

    /**
     * Results are concatenated without deduplication, in the order Android data directory, local,
     * Dfm.
     */
    @Synchronized
    override fun search(): List<BaseFileBean> {
        val fileBeanList: MutableList<BaseFileBean> = mutableListOf()
        // With no search key, only the Android data directory step is skipped; local and Dfm
        // searches still run.
        val androidDataResult = mSearchKey?.let { AndroidDataHelper.searchAndroidDataMainDirectory(it) }
        androidDataResult?.let { fileBeanList.addAll(it) }
        localLoader?.let {
            val localFileResult: List<BaseFileBean>? = it.search()
            if (localFileResult != null) {
                fileBeanList.addAll(localFileResult)
                FileLogger.d(TAG, "search local size ${localFileResult.size}")
            }
        }
        if (dfmLoader != null && dfmAvailable) {
            dfmLoader?.search()?.let {
                fileBeanList.addAll(it)
                FileLogger.d(TAG, "search dfm size ${it.size}")
            }
        } else {
            FileLogger.w(TAG, "search with no Dfm")
        }
        FileLogger.d(TAG, "search itemsize ${fileBeanList.size}")
        return fileBeanList
    }

    override fun searchLabel(items: ArrayList<BaseFileBean>, keyMap: HashMap<Int, BaseFileBean>) {
        FileLogger.i(TAG, "searchLabel start")
        localLoader?.searchLabel(items, keyMap)
        FileLogger.i(TAG, "searchLabel end")
    }

    /**
     * Forwarded so both child loaders search with the same key as this one.
     */
    override fun setSearchKey(searchKey: String) {
        super.setSearchKey(searchKey)
        localLoader?.setSearchKey(searchKey)
        dfmLoader?.setSearchKey(searchKey)
    }
}
