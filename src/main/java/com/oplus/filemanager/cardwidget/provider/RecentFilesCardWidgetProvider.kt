/*
 * Drives a recent-files card: it keeps the list of subscribed widget codes and, on resume,
 * refreshes at most once per five seconds after checking privacy consent and storage permission.
 * With both granted it starts a load on the card thread through RecentFileObserver, which reports
 * back to loadSucc or loadFail; otherwise every card is switched to the no-permission layout. A
 * successful load is cut to a count set by the largest card present, turned into file items with
 * thumbnails, and posted to each card after its layout is switched if needed. The widget codes,
 * the last layout sent per card and the loaded files live in the companion object, so every
 * instance shares them.
 */
package com.oplus.filemanager.cardwidget.provider

import android.content.Context
import android.content.res.Configuration
import app.fileutil.toFileItem
import app.labels.CardWidgetThumbnailGenerator
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.transfer.ItemSelection
import app.widget.recent.RecentFileDataPack
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PermissionUtils
import com.oplus.cardwidget.domain.action.CardWidgetAction
import com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider
import com.oplus.cardwidget.util.getCardType
import com.oplus.filemanager.recent.task.RecentLoadCallback
import com.oplus.filemanager.recent.utils.RecentFileObserver
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

class RecentFilesCardWidgetProvider : AppCardWidgetProvider(), RecentLoadCallback {

    companion object {
        /**
         * Lazily created under a lock, so concurrent first accesses build only one provider.
         */
        val instance: RecentFilesCardWidgetProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RecentFilesCardWidgetProvider()
        }
        /**
         * Returns the list last stored by loadSucc, already cut to the maximum item count; it
         * stays empty until a load succeeds.
         */
        fun getRecentFiles(): List<RecentFileEntity> {
            return mRecentFiles
        }

        fun setOpenFile(openedFile: RecentFileEntity?) {
            mOpenFile = openedFile
        }

        fun getOpenFile(): RecentFileEntity? {
            return mOpenFile
        }

        const val TAG = "RecentFilesCardWidgetProvider"
        /**
         * Milliseconds compared against mLastRefreshTime in refreshIfNeed; only loadSucc sets that
         * timestamp, so failed or skipped loads do not throttle the next attempt.
         */
        const val MIN_REFRESH_TIME_INTERVAL = 5000L
        const val NO_PERMISSION_LAYOUT = "no_permission_layout.json"
        const val LAYOUT_NAME_2_TO_2 = "recent_files_card_widget_layout_2_to_2.json"
        const val LAYOUT_NAME_2_TO_4 = "recent_files_card_widget_layout_2_to_4.json"
        const val LAYOUT_NAME_4_TO_4 = "recent_files_card_widget_layout_4_to_4.json"
        const val EMPTY_2_TO_2 = "empty_data_2_to_2.json"
        const val EMPTY_2_TO_4 = "empty_data_2_to_4.json"
        const val EMPTY_4_TO_4 = "empty_data_4_to_4.json"

        private var mOpenFile: RecentFileEntity? = null
        /**
         * Copy-on-write, so the refresh loops iterate a snapshot while subscribed or unSubscribed
         * change the list.
         */
        private var widgetCodeList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
        /**
         * Last layout name sent to each widget code; switchLayoutCommand is sent only when the
         * wanted layout differs from this entry.
         */
        private val mCardWidgetLayoutMaps: MutableMap<String, String> = mutableMapOf()
        private var mRecentFiles: List<RecentFileEntity> = mutableListOf()
    }

    private var mRecentFileObserver: RecentFileObserver = RecentFileObserver()
    /**
     * Zero means no successful load yet, so the first refreshIfNeed passes the interval check.
     */
    var mLastRefreshTime: Long = 0L

    override fun onResume(context: Context, widgetCode: String) {
        Logger2.d(TAG, "onResume widgetCode=$widgetCode")
        refreshIfNeed()
    }

    override fun subscribed(context: Context, widgetCode: String) {
        super.subscribed(context, widgetCode)
        Logger2.v(TAG, "subscribed widgetCode=$widgetCode")
        widgetCodeList.add(widgetCode)
    }

    override fun unSubscribed(context: Context, widgetCode: String) {
        super.unSubscribed(context, widgetCode)
        Logger2.v(TAG, "unSubscribed widgetCode=$widgetCode")
        val iter: Iterator<String> = widgetCodeList.iterator()
        if (iter.hasNext()) {
            widgetCodeList.remove(widgetCode)
        }
        // Dropping the stored layout makes sure a resubscribed card gets its layout sent again.
        mCardWidgetLayoutMaps.remove(widgetCode)
    }

    fun refreshIfNeed() {
        // abs also covers a clock set backwards: last refresh at 10000 and now 7000 gives 3000,
        // under 5000, so the request is dropped.
        if (abs(System.currentTimeMillis() - mLastRefreshTime) < MIN_REFRESH_TIME_INTERVAL) {
            Logger2.d(TAG, "refreshIfNeed refresh too fast, ignore this refresh request")
            return
        }
        Logger2.d(TAG, "refreshIfNeed do refresh")
        initWidgetCode()
        refreshData(PrivacyPolicyController.hasAgreed(), PermissionUtils.hasStoragePermissionNow())
    }

    /**
     * Copies the base class's shown cards into the code list only when the list is empty and cards
     * are shown; a non-empty list is kept as is.
     */
    fun initWidgetCode() {
        Logger2.i(TAG, "initWidgetCode")
        val showSize = showedCardList.size
        Logger2.i(TAG, "showSize = $showSize")
        if (widgetCodeList.size == 0 && showSize != 0) {
            Logger2.i(TAG, "clear data")
            widgetCodeList = CopyOnWriteArrayList(showedCardList.toTypedArray())
        }
        if (widgetCodeList.size == 0) {
            Logger2.i(TAG, "no card")
        } else {
            for (card in widgetCodeList) {
                Logger2.i(TAG, "widgetCode: $card \t")
            }
        }
    }

    /**
     * Privacy is checked first: without consent the privacy branch runs whatever the storage
     * state, and the storage branch is reached only when consent is given.
     */
    fun refreshData(privacyGranted: Boolean, storageGranted: Boolean) {
        val cardData = createData()
        if (privacyGranted && storageGranted) {
            refreshDataNormally(cardData)
        } else if (!privacyGranted) {
            refreshDataPrivacyNotGranted(cardData)
        } else if (!storageGranted) {
            refreshDataStoragePermissionNotGranted(cardData)
        }
    }

    fun refreshDataNormally(cardData: ItemSelection) {
        Logger2.d(TAG, "refreshDataNormally")
        // Any throwable raised while starting the load posts the failure state to every card
        // instead.
        this.runOnCardThread {
            try {
                this.loadRecentFiles()
            } catch (t: Throwable) {
                this.refreshDataNormallyFail(cardData)
            }
        }
    }

    fun refreshDataPrivacyNotGranted(cardData: ItemSelection) {
        // Index 1 is the only difference from the storage branch, which sets 0; both use the same
        // layout.
        cardData.index = 1
        for (widgetCode in widgetCodeList) {
            if (!mCardWidgetLayoutMaps[widgetCode].equals(NO_PERMISSION_LAYOUT)) {
                CardWidgetAction.switchLayoutCommand(widgetCode, NO_PERMISSION_LAYOUT)
                mCardWidgetLayoutMaps[widgetCode] = NO_PERMISSION_LAYOUT
            }
            // A null context returns from the whole method, so the remaining widget codes get no
            // update.
            val context = context ?: return
            CardWidgetAction.postUpdateCommand(context, RecentFileDataPack(cardData, widgetCode, context), widgetCode)
        }
    }

    fun refreshDataStoragePermissionNotGranted(cardData: ItemSelection) {
        cardData.index = 0
        for (widgetCode in widgetCodeList) {
            if (!mCardWidgetLayoutMaps[widgetCode].equals(NO_PERMISSION_LAYOUT)) {
                CardWidgetAction.switchLayoutCommand(widgetCode, NO_PERMISSION_LAYOUT)
                mCardWidgetLayoutMaps[widgetCode] = NO_PERMISSION_LAYOUT
            }
            val context = context ?: return
            CardWidgetAction.postUpdateCommand(context, RecentFileDataPack(cardData, widgetCode, context), widgetCode)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resetting the timestamp lets the next refreshIfNeed run at once, and clearing the map
        // forces every card's layout to be resent.
        mLastRefreshTime = 0L
        mCardWidgetLayoutMaps.clear()
    }

    override fun onDestroy(context: Context, widgetCode: String) {
        super.onDestroy(context, widgetCode)
        mRecentFileObserver.release()
    }

    fun createData(): ItemSelection {
        return ItemSelection()
    }

    private fun loadRecentFiles() {
        Logger2.v(TAG, "loadRecentFiles start")
        // Results arrive through this provider's loadSucc, loadFail or loadInvalid.
        mRecentFileObserver.startLoad(1, null, this)
    }

    /**
     * Records the time, flattens the loaded groups into recent files, keeps only as many as the
     * largest card can show, and posts them to every card.
     */
    override fun loadSucc(loadType: Int, sourceData: MutableList<Any?>?) {

        Logger2.v(TAG, "RecentLoadCallback --> loadSucc")

        // 缓存最后刷新时间戳
        this.mLastRefreshTime = System.currentTimeMillis()

        // 第一步，读取RecentFiles
        mRecentFiles = getRecentFilesFromSourceData(sourceData?.filterIsInstance<ExpandGroupItemEntity>()?.toMutableList())
        Logger2.v(TAG, "RecentLoadCallback --> loadSucc mRecentFiles.size = ${mRecentFiles.size}")

        // 第二步，读取最大卡片显示个数
        val maxCountOfCardItems = getMaxCountOfCardItems()
        val cardData = createData()

        if (mRecentFiles.isNotEmpty()) {
            // 列表子集并不需要拷贝
            mRecentFiles =
                mRecentFiles.subList(0, if (mRecentFiles.size <= maxCountOfCardItems) mRecentFiles.size else maxCountOfCardItems);
            for (item in mRecentFiles) {
                cardData.items.add(item.toFileItem())
                // A thumbnail is requested for each file kept, keyed by its type, path,
                // modification time and size.
                CardWidgetThumbnailGenerator.generate(
                    item.localType,
                    item.absolutePath,
                    item.dateModified,
                    item.size
                )
            }
        }
        // Runs even with no files, so every card switches to its empty layout.
        refreshDataNormallySuccess(cardData)
    }

    override fun loadFail(loadType: Int, message: Any?) {
        val cardData = createData()
        refreshDataNormallyFail(cardData)
    }

    /**
     * Cards keep whatever they last showed.
     */
    override fun loadInvalid() {
        // do nothing
    }

    /**
     * One cardData is shared by all widget codes; its items and index are the same for each card,
     * and only the layout depends on the card type.
     */
    private fun refreshDataNormallySuccess(cardData: ItemSelection) {
        for (widgetCode in widgetCodeList) {

            if (cardData.items.isEmpty()) {
                cardData.index = 3
                val cardType: Int = getCardType(widgetCode)
                val emptyLayout = getEmptyLayout(cardType)
                if (!mCardWidgetLayoutMaps[widgetCode].equals(emptyLayout)) {
                    CardWidgetAction.switchLayoutCommand(widgetCode, emptyLayout)
                    mCardWidgetLayoutMaps[widgetCode] = emptyLayout
                }
            } else {
                cardData.index = 2
                val cardLayoutName = getCardLayoutName(widgetCode)
                if (!mCardWidgetLayoutMaps[widgetCode].equals(cardLayoutName)) {
                    CardWidgetAction.switchLayoutCommand(widgetCode, cardLayoutName)
                    mCardWidgetLayoutMaps[widgetCode] = cardLayoutName
                }
            }
            val pContext = context ?: return
            CardWidgetAction.postUpdateCommand(
                pContext, RecentFileDataPack(cardData, widgetCode, pContext), widgetCode
            )
        }
    }

    override fun getCardLayoutName(widgetCode: String): String {
        val cardType = getCardType(widgetCode)
        return getCardLayoutNameByCardType(cardType)
    }

    /**
     * Card types not listed, including unknown ones, fall back to the 2-to-2 layout.
     */
    fun getCardLayoutNameByCardType(cardType : Int) : String {
        return when (cardType) {
            222220026,
            222220029 -> LAYOUT_NAME_4_TO_4
            222220025,
            222220028 -> LAYOUT_NAME_2_TO_4
            else -> LAYOUT_NAME_2_TO_2
        }
    }

    /**
     * Uses the same card-type groups as getCardLayoutNameByCardType, returning the empty-data
     * variant of each size.
     */
    fun getEmptyLayout(cardType: Int): String {
        return when (cardType) {
            222220025, 222220028 -> EMPTY_2_TO_4
            222220026, 222220029 -> EMPTY_4_TO_4
            else -> EMPTY_2_TO_2
        }
    }

    /**
     * Failure keeps the normal data layout rather than the empty one and posts an item list with
     * nothing in it, with index 4.
     */
    private fun refreshDataNormallyFail(cardData: ItemSelection) {
        cardData.index = 4
        Logger2.i(TAG, "refreshDataNormallyFail postUpdateCommand onFailure")
        for (widgetCode in widgetCodeList) {
            val cardLayoutName = getCardLayoutName(widgetCode)
            if (!mCardWidgetLayoutMaps[widgetCode].equals(cardLayoutName)) {
                CardWidgetAction.switchLayoutCommand(widgetCode, cardLayoutName)
                mCardWidgetLayoutMaps[widgetCode] = cardLayoutName
            }
            val pContext = context ?: return

            CardWidgetAction.postUpdateCommand(
                pContext, RecentFileDataPack(cardData, widgetCode, pContext), widgetCode
            )
        }
    }


    /**
     * Scans every code before choosing, because one list feeds all cards: types 222220025 and
     * 222220029 together give 9, 222220028 alone gives 4, and no subscribed cards gives 2.
     */
    fun getMaxCountOfCardItems(): Int {
        var with4To4 = false
        var with2To4 = false
        for (widgetCode in widgetCodeList) {
            when (getCardType(widgetCode)) {
                222220025,
                222220028 -> {
                    with2To4 = true;
                }
                222220026,
                222220029 -> {
                    with4To4 = true
                }
            }
        }
        // Largest card size present decides how many files are shown
        return if (with4To4) 9 else if (with2To4) 4 else 2
    }

    /**
     * Flattens the children of all groups, skipping any child that is not a RecentFileEntity; null
     * or empty input gives an empty list.
     */
    fun getRecentFilesFromSourceData(sourceData: MutableList<ExpandGroupItemEntity>?): MutableList<RecentFileEntity> {
        val recentFiles = mutableListOf<RecentFileEntity>()
        if (!sourceData.isNullOrEmpty()) {
            for (group in sourceData) {
                val groupItems = group.getChildren()
                for (groupItem in groupItems) {
                    if (groupItem !is RecentFileEntity) {
                        continue
                    }
                    // Only entries with size zero are read from disk; File.length returns 0 for a
                    // missing file, so such entries stay at zero but are still added.
                    if (groupItem.size == 0L) {
                        try {
                            // Fill in size and modification time from the file itself
                            val file = File(groupItem.absolutePath)
                            groupItem.size = file.length()
                            // File.lastModified is in milliseconds, so dividing by 1000 stores
                            // seconds, e.g. 5000 becomes 5.
                            groupItem.lastModified = file.lastModified() / 1000
                        } catch (e: Exception) {
                            Logger2.e(TAG, e.message)
                        }
                    }
                    recentFiles.add(groupItem)
                }
            }
        }
        return recentFiles
    }
}
