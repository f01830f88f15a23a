/*
 * Drives the label card widget by choosing one of four layouts from storage permission and the
 * card's stored state, then posting the matching update command. refreshOnResume is the entry
 * point: it checks permission, reads the card's CardCache through the shared
 * LabelCardWidgetCodeUtils singleton and, for a card with a chosen label, loads that label's files
 * on an IO coroutine. buildCardData turns the label's file records into sorted file beans, and the
 * resulting file count picks the empty-files or labels layout.
 */
package com.oplus.filemanager.cardwidget.label

import android.content.Context
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.sort.FileSorter
import com.velvatra.common.sort.SortOptions
import com.velvatra.common.sort.SortPreferences
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.StoragePermissionUtil
import com.oplus.cardwidget.domain.action.CardWidgetAction
import gb.LabelEntity
import l3.LocalFileBean
import qa.FileLabelRepository
import qa.LabelRepository
import v8.CardCache
import v8.CardData
import w8.EmptyFilesCardCommand
import w8.LabelsCardCommand
import w8.NoLabelsCardCommand
import w8.NoPermissionCardCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LabelCardController {

    val widgetCodeUtils = LabelCardWidgetCodeUtils.getInstance()


    /**
     * Writes a blank entry (no label, type 0) only when the widget code is absent, so an existing
     * label choice is never overwritten. The check uses getCacheList, which can return the
     * in-memory list without rereading preferences.
     */
    fun ensureCardSaved(widgetCode: String) {
        if (widgetCodeUtils.getCacheList().none { it.widgetCode == widgetCode }) {
            widgetCodeUtils.saveCard(widgetCode, CardCache(widgetCode, null, 0))
        }
    }

    /**
     * Returns null both for a null id and for an id the repository no longer finds.
     * refreshOnResume treats either case as the no-labels card.
     */
    private fun findCardByLabelId(labelId: Long?): CardData? {
        return if (labelId == null) null
        else {
            val label = LabelRepository.getLabelById(labelId) ?: return null
            buildCardData(label)
        }

    }

    /**
     * Builds one BaseFileBean per file-label record, reading file details from a LocalFileBean for
     * its uri, then sorts them by the saved sort type, reverse flag and browser_last setting. A
     * null repository result gives count 0 and null files.
     */
    private fun buildCardData(label: LabelEntity): CardData {
        val labelFiles = FileLabelRepository.getFileLabels(label.id)
        if (labelFiles == null) {
            return CardData(label.id, label.name, 0, null)
        } else {
            val fileList = ArrayList<BaseFileBean>(labelFiles.size)

            for (i in labelFiles.indices) {
                val labelEntity = labelFiles[i]
                val bean = BaseFileBean()
                val fileInfo = LocalFileBean(labelEntity.uri)
                bean.displayName = fileInfo.displayName
                bean.size = fileInfo.size
                bean.dateModified = fileInfo.dateModified
                bean.localType = fileInfo.localType
                bean.setData(fileInfo.data)
                bean.timestamp = labelEntity.timestamp
                fileList.add(bean)
            }

            val typeItem = SortPreferences.getSortType(
                AppContext.getContext(),
                SortOptions.getPreferenceKey()
            )
            val reverseItem = SortPreferences.isReverse(SortOptions.getPreferenceKey())
            val browserItem = SortPreferences.getSortType(AppContext.getContext(), "browser_last")
            FileSorter.sort(fileList, typeItem, browserItem, false, reverseItem)
            // count is taken before the filter, so 5 records of which 2 have no data give 3 files
            // but count 5. refreshOnResume recomputes count from the files it keeps.
            val count = labelFiles.size

            // Only files that still have a path are shown on the card
            val files = fileList.filter { it.data != null }
            return CardData(label.id, label.name, count, files)
        }
    }

    fun refreshEmptyFilesCard(context: Context, cardData: CardData, widgetCode: String) {
        CardWidgetAction.postUpdateCommand(
            EmptyFilesCardCommand(context, cardData, widgetCode),
            widgetCode,
            "label_empty_files_layout.json"
        )
        Logger.debug("LabelCardController", "refreshCardEmptyFiles end")
    }

    fun refreshLabelsCard(context: Context, cardData: CardData, widgetCode: String) {
        CardWidgetAction.postUpdateCommand(
            LabelsCardCommand(context, cardData, widgetCode),
            widgetCode,
            "label_card_widget_layout_2_to_4.json"
        )
        Logger.debug("LabelCardController", "refreshCardLabels end")
    }


    fun refreshNoLabelsCard(widgetCode: String, context: Context, hasLabel: Boolean) {
        CardWidgetAction.postUpdateCommand(
            NoLabelsCardCommand(context, hasLabel, widgetCode), widgetCode, "label_no_labels_layout.json"
        )
        Logger.debug("LabelCardController", "refreshCardNoLabels end")
    }


    private fun refreshNoPermissionCard(context: Context, widgetCode: String) {
        CardWidgetAction.postUpdateCommand(
            NoPermissionCardCommand(context), widgetCode, "no_permission_layout.json"
        )
        Logger.debug("LabelCardController", "refreshCardNoPermission end")
    }


    /**
     * Ignores widgetCode and returns the same layout name that refreshNoPermissionCard posts.
     */
    fun getNoPermissionLayoutName(widgetCode: String): String {
        return "no_permission_layout.json"
    }


    fun refreshOnResume(context: Context, widgetCode: String) {
        if (!StoragePermissionUtil.hasStoragePermission(context)) {
            refreshNoPermissionCard(context, widgetCode)
            return
        }
        val cache = widgetCodeUtils.getCacheByWidgetCode(widgetCode)
        Logger.debug("LabelCardController", "refreshOnResume getCacheByWidgetCode:$cache")
        // Queried before the branch so that both the no-state path and the missing-label fallback
        // can tell the no-labels card whether any label exists.
        val hasLabels = LabelRepository.getAllLabels().isNotEmpty()
        when (cache?.type) {
            // A card with no stored entry, or one saved by ensureCardSaved with type 0, has no
            // label chosen yet.
            null, 0 -> {
                Logger.debug("LabelCardController", "refreshOnResume hasLabel:$hasLabels")
                refreshNoLabelsCard(widgetCode, context, hasLabels)
            }
            else -> {
                // The repository and file checks run off the calling thread, so this method
                // returns before the card is updated.
                SnapshotRequest.scope().launch(Dispatchers.IO) {
                    val cardData = findCardByLabelId(cache?.labelId)
                    Logger.debug("LabelCardController", "refreshOnResume findLabelById:$cardData")
                    // Drops files that checkExist reports as gone and resets count to what
                    // remains. For example, 3 beans with one deleted give count 2, and a count of
                    // 0 selects the empty-files layout.
                    cardData?.files = cardData?.files?.filter { it.checkExist() }
                    if (cardData != null) {
                        cardData.count = cardData.files?.size ?: 0
                    }
                    Logger.debug("LabelCardController", "refreshOnResume findLabelById after:$cardData")

                    when (cardData) {
                        null -> {
                            Logger.debug("LabelCardController", "refreshOnResume cardData == null")
                            refreshNoLabelsCard(widgetCode, context, hasLabels)
                        }
                        else -> if (cardData.count == 0) refreshEmptyFilesCard(
                            context, cardData, widgetCode
                        )
                        else refreshLabelsCard(context, cardData, widgetCode)

                    }
                }

            }
        }
    }


    fun removeCard(widgetCode: String) {
        widgetCodeUtils.deleteCard(widgetCode)
    }

    companion object
}
