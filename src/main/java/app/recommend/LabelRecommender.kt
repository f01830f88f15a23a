/*
 * Builds up to three label suggestions for a set of files by scoring candidates from five sources:
 * AI suggestions for the files, most-used labels, labels with the most mapped files, most-viewed
 * labels and recently pinned labels. Each candidate scores its source's base weight times a rank
 * weight. mergeLabels adds up the scores of entries that share a name, ScoreComparator orders
 * them, and the top three are reloaded as label entities. The AI candidates stay in cachedLabels,
 * so hasLabelName checks against the latest run.
 */
package app.recommend

import ai.labeling.AiLabelManager
import app.base.BaseFileBean
import app.db.entity.FileLabelEntity
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper

class LabelRecommender {
    /**
     * Holds the AI candidates of the latest run; the same list goes into the merge, so scores
     * added there change these entries too.
     */
    private val cachedLabels: MutableList<RecommendLabel> = mutableListOf()


//    1.获取AI推荐的前5分标签
//    2.获取按浏览次数查询前5标签 + 按最近使用的前5标签

    fun getTopRecommendLabels(fileList: List<BaseFileBean>): List<FileLabelEntity> {
        val start = System.currentTimeMillis()
        val labels1 = getFileRecommendLabels(fileList)
        val labels2 = getTopUsedLabels()
        val labels3 = getTopMappingLabels()
        val labels4 = getTopOtherUserLabels()
        // The AI list is merged first, so same-named labels from later sources add their scores to
        // the AI entry and mergeAllSources can detect AI hits through labels1.
        val labelList: List<FileLabelEntity> =  mergeAllSources(labels1, labels2, labels3, labels4)
        labelList.forEachIndexed { index, label ->
            Logger2.verboseWithTag("Recommend", "getTopRecommendLabels index = $index, label = $label")
        }
        Logger2.verboseWithTag("Recommend", "getTopRecommendLabels cost = ${System.currentTimeMillis() - start}")
        return labelList
    }

    private fun getFileRecommendLabels(fileList:List<BaseFileBean>?): List<RecommendLabel> {
        // Clearing here makes cachedLabels reflect only the latest request; if the AI manager
        // returns null, the list stays empty.
        cachedLabels.clear()
        // 1. AI推荐（权重40%）
        val FILE_RECOMMEND_SCORE_FACTOR = 0.4f  // 高权重：40%
        // Scores are 0.4 times the rank weight, so the first AI label gets 0.4 and the second 0.4
        // * 0.9 = 0.36.
        AiLabelManager.getInstance().getTop5Labels(fileList)?.take(5)?.let { aiLabels ->
            val labelInfos = FileLabelDbHelper.getLabelsByNames(aiLabels.map { it.label })
            aiLabels.forEachIndexed { index, aiLabel ->
                val recommendLabelInfo = labelInfos?.find { label ->
                    label.labelName == aiLabel.label
                }
                val recommendLabel = RecommendLabel(
                    getLabelId(recommendLabelInfo),
                    aiLabel.label,
                    FILE_RECOMMEND_SCORE_FACTOR * getRankWeight(index),
                    0
                )
                cachedLabels.add(recommendLabel)
            }
        }
        return cachedLabels
    }

    fun getLabelId(label: FileLabelEntity?): Long {
        return label?.entityId ?: -1
    }

    //    4. 最近使用（权重25%）
    private fun getTopUsedLabels():List<RecommendLabel>{
        val recentUsedList = mutableListOf<RecommendLabel>()
        val RECENT_USED_FACTOR = 0.25f

        // Source 1 with weight 0.25: rank 0 gives 0.25 and rank 2 gives 0.25 * 0.75 = 0.1875.
        FileLabelDbHelper.getMostUsedLabels(5)?.forEachIndexed { index, label ->
            Logger2.debugWithTag("Recommend", "getTopUsedLabels index = $index, label = $label")
            recentUsedList.add(RecommendLabel(
                label.entityId,
                label.labelName,
                RECENT_USED_FACTOR * getRankWeight(index),
                1
            ))
        }
        recentUsedList.forEachIndexed { index,item ->
            Logger2.verboseWithTag("Recommend", "getTopUsedLabels index = $index, recommendLabel = $item")
        }
        return recentUsedList
    }

    //    2. 使用次数（权重15%）
    private fun getTopMappingLabels():List<RecommendLabel>{
        val mappingCountList = mutableListOf<RecommendLabel>()
        val MAPPING_COUNT_FACTOR = 0.15f
        // Source 2 with weight 0.15, capped at five ids; a label the id lookup can't find keeps
        // its id but gets an empty name.
        val ids = FileLabelMappingDBHelper.getTopMappingFileCountLabelIds().take(5)
        Logger2.debugWithTag("Recommend", "getTopMappingFileCountLabels ids = $ids")
        ids.forEachIndexed { index, id ->
            val labelInfo =  FileLabelDbHelper.getLabelById(id.toLong())
            mappingCountList.add(RecommendLabel(
                id.toLong(),
                labelInfo?.labelName ?: "",
                MAPPING_COUNT_FACTOR * getRankWeight(index),
                2
            ))
        }
        mappingCountList.forEachIndexed{ index, item ->
            Logger2.debugWithTag("Recommend", "getTopMappingFileCountLabels index = $index, recommendLabel = $item")
        }
        return mappingCountList
    }

    // 排名权重系数，排名靠后的权重更低
    private fun getRankWeight(index: Int): Float = when (index) {
        // Index 0, and any index not listed, fall to else and keep the full weight 1.0; indexes 1
        // to 4 shrink it step by step down to 0.3.
        1 -> 0.9f
        2 -> 0.75f
        3 -> 0.55f
        4 -> 0.3f
        else -> 1.0f
    }
    private fun getTopOtherUserLabels(): List<RecommendLabel> {
        val topViewLabels = FileLabelDbHelper.getMostViewedLabels(5)
        topViewLabels?.forEachIndexed { index, label ->
            Logger2.infoWithTag("Recommend", "getTopOtherUserActionLabels topViewLabels index = $index, label = $label")
        }
        val topRecentPinnedLabels  = FileLabelDbHelper.getRecentPinnedLabels(5)
        topRecentPinnedLabels?.forEachIndexed { index, label ->
            Logger2.debugWithTag("Recommend", "getTopOtherUserActionLabels topRecentPinnedLabels index = $index, label = $label")
        }
        return buildOtherUserLabels(topViewLabels, topRecentPinnedLabels)
    }

    private fun buildOtherUserLabels(topViewLabels: List<FileLabelEntity>?, topRecentPinnedLabels: List<FileLabelEntity>?): MutableList<RecommendLabel>{
        val otherUserLabels = mutableListOf<RecommendLabel>()
        // Together with 0.4, 0.25 and 0.15, these base weights sum to 1.0, so a label ranked first
        // in every source scores 1.0.
        val VIEW_FACTOR = 0.14f
        val LABEL_VIEW_FACTOR = 0.06f
        topViewLabels?.forEachIndexed { index, item ->
            otherUserLabels.add(RecommendLabel(
                item.entityId.toLong(),
                item.labelName,
                VIEW_FACTOR * getRankWeight(index),
                3
            ))
        }
        topRecentPinnedLabels?.forEachIndexed { index, item ->
            otherUserLabels.add(RecommendLabel(
                item.entityId.toLong(),
                item.labelName,
                LABEL_VIEW_FACTOR * getRankWeight(index),
                4
            ))
        }
        return otherUserLabels;
    }


    // 5：合并所有来源
    private fun mergeAllSources(
        labels1: List<RecommendLabel>,
        labels2: List<RecommendLabel>,
        labels3: List<RecommendLabel>,
        labels4: List<RecommendLabel>
    ): List<FileLabelEntity> {
        val recommendLabels = mutableListOf<RecommendLabel>()
        // For example, an AI label at rank 0 (0.4) that is also most used at rank 1 (0.225) ends
        // up as one entry with 0.625.
        mergeLabels(labels1, recommendLabels)
        mergeLabels(labels2, recommendLabels)
        mergeLabels(labels3, recommendLabels)
        mergeLabels(labels4, recommendLabels)
        val TOP_3 = 3
        var aiSuccessRecommended = false
        val list = mutableListOf<FileLabelEntity>()
        // The comparator returns 0 on ties and sortedWith is stable, so equal scores keep merge
        // order, with earlier sources first.
        recommendLabels
            .sortedWith(ScoreComparator())
            .take(TOP_3)
            .forEachIndexed { index, label ->
                Logger2.debugWithTag("Recommend", "mergeAllSources TOP_3 = $index - $label")
                // If the reload by id returns null, a placeholder with id -1 and the candidate's
                // name is used instead.
                val labelEntity = FileLabelDbHelper.getLabelById(label.labelId)
                if (labelEntity != null) {
                    list.add(labelEntity)
                } else {
                    list.add(FileLabelEntity(-1, label.labelName, 0, 0, 0L, 0L))
                }
                if (!aiSuccessRecommended) {
                    // Also true when later labels merged into an AI entry, because that entry is
                    // still the instance held in labels1.
                    aiSuccessRecommended = labels1.contains(label)
                }
            }

        if (aiSuccessRecommended) {
            TrackingUtils.reportSimpleEvent(MyApplication.getAppContext(), "label_display_ai_label")
        }
        return list
    }

    /**
     * 将标签列表合并到推荐列表，同名标签的分数叠加
     * @param labelList 待合并的标签列表
     * @param recommendLabelList 合并目标列表
     */
    private fun mergeLabels(
        labelList: List<RecommendLabel>,
        recommendLabelList: MutableList<RecommendLabel>
    ) {
        labelList.forEach { label2 ->
            // 检查是否已存在同名标签
            val existing = recommendLabelList.find {
                // Names are the match key, not ids, so an AI label with id -1 still merges with a
                // stored label of the same name.
                it.labelName == label2.labelName
            }

            // The first entry seen keeps its id and source; later ones only add their score to it,
            // changing the shared object.
            if (existing != null) {
                // 相同标签的分数叠加
                existing.score += label2.score
            } else {
                recommendLabelList.add(label2) // 添加新标签
            }
        }
    }


    // 按分数降序的比较器
    class ScoreComparator : Comparator<RecommendLabel> {
        override fun compare(a: RecommendLabel, b: RecommendLabel): Int {
            // 按分数降序
            val scoreCompare = compareValues(b.score, a.score) // 安全比较
            if (scoreCompare != 0) return scoreCompare
            return 0
        }
    }

    fun hasLabelName(labelNames: List<String>): Boolean {
        // Returns false before any run; after that, only the latest AI candidates are checked.
        val name = cachedLabels.firstOrNull {
            labelNames.contains(it.labelName)
        }
        return name != null;
    }
}
