/*
 * Open base handler: resolve hands the view info and input bean straight to dataFetcher's
 * processAllDataBean. handleIntent returns an empty KeyDataBean, so subclasses override
 * handleIntent and may swap dataFetcher.
 */
package app.intent

import android.content.Intent
import app.intent.KeyDataResolver.KeyDataBean
import app.intent.KeyDataResolver.ViewExactInfo
import app.regex.BaseRegexProcessor
import app.regex.DefaultRegexProcessor

/**
 * 处理Intent中传递的非文件路径的信息
 * 子类可基于此提取file name和file size等信息
 *
 */
open class IntentDataProcessor : IntentActionHandler {
    open val dataFetcher: BaseRegexProcessor = DefaultRegexProcessor()

    override fun resolve(viewExactInfo: ViewExactInfo, inputDataBean: KeyDataBean): List<KeyDataBean> =
        dataFetcher.processAllDataBean(viewExactInfo = viewExactInfo, inputDataBean = inputDataBean)

    override fun handleIntent(inputIntent: Intent): KeyDataBean = KeyDataBean()

    companion object {
    }
}
