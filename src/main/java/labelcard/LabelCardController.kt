/*
 * Decides which state a label home-screen card shows, then posts the matching data pack and layout
 * file for that widget code to the card host. refreshOnResume checks these in order: privacy
 * consent (and personalized-service agreement where the feature is supported), storage permission,
 * and the cached selection for the card. Only after all of them pass does it load the label and
 * its files from the database on an IO coroutine. The cached selection comes from the shared
 * LabelCardWidgetCodeUtils instance, and ensureCardSaved, removeCard and refreshOnResume all work
 * through that same preference-backed store.
 */
package labelcard

import android.content.Context
import app.base.BaseFileBean
import app.card.LabelCardDataPacker
import app.card.NoAgreePrivacyDataPacker
import app.card.NoLabelDataPacker
import app.card.NoSelectedLabelDataPacker
import app.card.NoStoragePermissionDataPacker
import app.card.SelectedLabelNoFileDataPacker
import app.compat2.FeatureCompat
import app.db.entity.FileLabelEntity
import app.label.LabelCardCacheData
import app.label.LabelCardData
import data.PathFileWrapper
import app.sort.SortHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PersonalizedServiceController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PermissionUtils
import com.oplus.cardwidget.domain.action.CardWidgetAction
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LabelCardController {

    companion object {
        private const val TAG: String = "LabelCardController"
    }

    /**
     * Created on first use, which happens only when refreshOnResume finds personalized service
     * supported.
     */
    val personalizedService: PersonalizedServiceController by lazy {
        PersonalizedServiceController()
    }

    /**
     * The same singleton instance that other callers of LabelCardWidgetCodeUtils.instance use, so
     * cache changes made there are visible here.
     */
    val cache = LabelCardWidgetCodeUtils.instance

    /** 根据 labelId 从 DB 查标签信息并拼装卡片数据，不存在返回 null */
    private fun findCardById(labelId: Long?): LabelCardData? {
        // A null id or a label missing from the DB gives null, and refreshOnResume then falls back
        // to the no-label card.
        val labelEntity = labelId?.let { FileLabelDbHelper.getLabelById(it) }
        return labelEntity?.let { buildCardData(it) }
    }

    /** 缓存中不存在该卡片时保存卡片 */
    fun ensureCardSaved(widgetCode: String) {
        // getCacheList reloads from preferences only when its in-memory list is empty, so a stale
        // non-empty list is used as it stands.
        val exists = cache.getCacheList().any { it.widgetCode == widgetCode }
        if (!exists) {
            // Stores status 0 with no label id, which refreshOnResume reads as "card added, no
            // label chosen yet".
            cache.saveCard(widgetCode, LabelCardCacheData(widgetCode, null, 0))
        }
    }

    /** 无/读权限卡片布局（layoutName 固定） */
    fun getNoPermissionLayoutName(widgetCode: String): String = "no_permission_layout.json"

    /** 从 entity + 关联文件拼装 LabelCardData */
    private fun buildCardData(entity: FileLabelEntity): LabelCardData {
        // When the mapping lookup returns null, the card is built with count 0 and a null file
        // list instead.
        return FileLabelMappingDBHelper.getFileListByLabelId(entity.entityId)?.let { mappings ->
            // 映射路径获取文件信息
            val beans = mappings.mapTo(ArrayList()) {
                BaseFileBean().apply {
                    val wrapper = PathFileWrapper(it.filePath)
                    displayName = wrapper.displayName
                    size = wrapper.size
                    dateModified = wrapper.dateModified
                    localType = wrapper.localType
                    path = wrapper.path
                    extra = it.duration
                }
            }
            // 排序 beans
            val labelSortType = SortPrefs.getSortType(
                MyApplication.appContext,
                SortRecordModeFactory.getLabelSortKey()
            )
            // Sorting combines the label page's saved sort type and order with the browser's last
            // sort type.
            val labelSortOrder = SortPrefs.getSortOrder(SortRecordModeFactory.getLabelSortKey())
            val browsorSortType = SortPrefs.getSortType(
                MyApplication.appContext,
                "browser_last"
            )
            SortHelper.sortFilesWithHeaders(
                beans,
                labelSortType, browsorSortType, false,
                labelSortOrder
            )
            // fileCount here is the raw mapping count, which includes entries with a null path;
            // refreshOnResume recounts it after dropping missing files, so 5 mappings with 2
            // deleted files end as fileCount 3.
            LabelCardData(
                entity.entityId,
                entity.labelName,
                mappings.size,
                beans.filter { it.path != null }
            )
        } ?: LabelCardData(
            entity.entityId,
            entity.labelName,
            0,
            null
        )
    }

    /** 逐个刷新卡片状态 - 无标签 */
    fun refreshNoLabelCard(widgetCode: String, context: Context, hasLabel: Boolean) {
        // 存在标签但未选择与无任何标签使用不同的数据包
        val dataPack: BaseDataPack = if (hasLabel) NoSelectedLabelDataPacker(
            context,
            widgetCode
        ) else NoLabelDataPacker(context)
        // Both variants share one layout and differ only in the data pack:
        // NoSelectedLabelDataPacker when labels exist, NoLabelDataPacker when there are none.
        CardWidgetAction.postUpdateCommand(dataPack, widgetCode, "label_with_tips_layout.json")
        Logger2.debugWithTag(TAG, "refreshCardNoLabels end")
    }

    /** 逐个刷新卡片状态 - 无权限 */
    private fun refreshNoPermissionCard(context: Context, widgetCode: String) {
        // The layout name matches getNoPermissionLayoutName.
        CardWidgetAction.postUpdateCommand(
            NoStoragePermissionDataPacker(context),
            widgetCode,
            "no_permission_layout.json"
        )
        Logger2.debugWithTag(TAG, "refreshCardNoPermission end")
    }

    /** 逐个刷新卡片状态 - 无隐私 */
    private fun refreshNoPrivacyCard(context: Context, widgetCode: String) {
        CardWidgetAction.postUpdateCommand(
            NoAgreePrivacyDataPacker(context),
            widgetCode,
            "no_agree_privacy_layout.json"
        )
    }

    /** 根据隐私、权限及缓存状态刷新卡片 */
    fun refreshOnResume(context: Context, widgetCode: String) {
        // 没隐私卡片
        val hasAgreePrivacy: Boolean = PrivacyPolicyController.hasAgreePrivacy(context)
        // When the feature is unsupported, agreement is treated as not needed, so only the privacy
        // check can block the card.
        val isNeedAgreeAdPersonalService: Boolean =
            if (FeatureCompat.isSupportPersonalizedService()) {
                personalizedService.needAgreePersonalService(context)
            } else {
                false
            }
        Logger2.debugWithTag(
            TAG,
            "refreshOnResume -> hasAgreePrivacy = $hasAgreePrivacy, isNeedAgreeAdPersonalService = $isNeedAgreeAdPersonalService"
        )
        // Privacy is checked first, so no permission check or DB query runs before consent.
        if (!hasAgreePrivacy || isNeedAgreeAdPersonalService) {
            refreshNoPrivacyCard(context, widgetCode)
            return
        }
        // 没权限卡片
        val isPermissionGranted = PermissionUtils.hasStoragePermission(context)
        Logger2.debugWithTag(TAG, "refreshOnResume -> permissionGranted = $isPermissionGranted")

        if (!isPermissionGranted) {
            refreshNoPermissionCard(context, widgetCode)
            return
        }

        // 没标签卡片
        val labelCardCacheData = cache.getCacheWithContext(context, widgetCode)
        Logger2.debugWithTag(TAG, "refreshOnResume getCacheByWidgetCode:$labelCardCacheData")
        // All labels are queried only to choose between the "no label selected" and "no labels at
        // all" packs.
        val cacheLabel = FileLabelDbHelper.getAllLabels()
        val hasLabel = cacheLabel.isNotEmpty()

        // A missing entry or status 0 (as ensureCardSaved writes) means no label is chosen yet.
        if (labelCardCacheData == null || labelCardCacheData.cardStatus == 0) {
            Logger2.debugWithTag(TAG, "refreshOnResume hasLabel:$hasLabel")
            refreshNoLabelCard(widgetCode, context, hasLabel)
            return
        }

        // 以上都不是情况下,刷新卡片：有数据, 卡片正常显示
        LabelCardScope.scope().launch(Dispatchers.IO) {

            // The DB lookup and the file existence checks run on the IO dispatcher, away from the
            // caller's thread.
            val labelCardData = findCardById(labelCardCacheData.labelId)
            Logger2.debugWithTag(TAG, "refreshOnResume findLabelById:$labelCardData")

            labelCardData?.let {
                // 移除不存在的文件
                it.fileList = it.fileList?.filterIsInstance<BaseFileBean>()?.filter { file: BaseFileBean ->
                    file.checkExists()
                }
                // 更新文件数量
                it.fileCount = it.fileList?.size ?: 0
            }

            Logger2.debugWithTag(TAG, "refreshOnResume findLabelById after:$labelCardData")

            labelCardData?.let {
                if (it.fileCount == 0) {//空文件
                    refreshEmptyCard(context, it, widgetCode)
                } else {//正常
                    refreshLabelCard(context, it, widgetCode)
                }
            } ?: run {
                Logger2.debugWithTag(TAG, "refreshOnResume cardData == null")
                // The cached label id no longer exists in the DB, so the card shows the no-label
                // state, using hasLabel from the earlier query.
                refreshNoLabelCard(widgetCode, context, hasLabel)
            }
        }
    }

    /** 逐个刷新卡片状态 - 空数据 */
    fun refreshEmptyCard(context: Context, cardData: LabelCardData, widgetCode: String) {
        CardWidgetAction.postUpdateCommand(
            SelectedLabelNoFileDataPacker(context, cardData),
            widgetCode,
            "label_card_tips_with_action.json"
        )
        Logger2.debugWithTag(TAG, "refreshCardEmptyFiles end")
    }

    /** 逐个刷新卡片状态 - 有数据 */
    fun refreshLabelCard(context: Context, cardData: LabelCardData, widgetCode: String) {
        val isPad = ModelUtils.isTablet()
        // Tablets get their own 2×4 layout file; the data pack is the same either way.
        val layoutName = if (isPad) "tablet_label_card_widget_layout_2_to_4.json"
        else "label_card_widget_layout_2_to_4.json"
        CardWidgetAction.postUpdateCommand(
            LabelCardDataPacker(context, cardData),
            widgetCode,
            layoutName
        )
        Logger2.debugWithTag(TAG, "refreshCardLabels end")
    }

    /** 卡片移除 */
    fun removeCard(widgetCode: String) {
        // Removes the persisted entry and rebuilds the in-memory list.
        cache.deleteCard(widgetCode)
    }
}
