package ai.labeling

import android.content.Context
import app.ai.AiCapabilityManager
import app.base.BaseFileBean
import app.filelabel2.FileLabelStore
import app.label2.LabelItem
import org.json.JSONArray

/**
 * Entry to AI labelling: init keeps the application context; getTop5Labels asks the AI label unit
 * for the labels of a file list and returns the five best, or null when AI is not supported here
 * or the unit gives no result.
 */
class AiLabelManager private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getTop5Labels(fileList: List<BaseFileBean>?): List<LabelItem>? {
        val appContext = context ?: return null
        if (fileList.isNullOrEmpty() || !AiCapabilityManager(appContext).isAiSupported()) {
            return null
        }
        val store = FileLabelStore(appContext)
        val paths = JSONArray()
        fileList.forEach { file -> file.path?.let { paths.put(it) } }
        store.fileLabelDao.processText(paths.toString())
        val results = store.fileLabelRepository.parseResults() ?: return null
        // A label suggested for several files adds up its scores.
        return results.flatMap { it.labels }
            .groupBy { it.label }
            .map { (label, items) -> LabelItem(label, items.sumOf { it.score.toDouble() }.toFloat()) }
            .sortedByDescending { it.score }
            .take(TOP_COUNT)
    }

    companion object {
        private const val TOP_COUNT = 5
        private val instance = AiLabelManager()

        @JvmStatic
        fun getInstance(): AiLabelManager = instance
    }
}
