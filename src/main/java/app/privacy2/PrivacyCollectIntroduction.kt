package app.privacy2

import android.content.Context

/**
 * @param category 收集类型[PrivacyCategory]
 * @param usePurpose 用途
 * @param useScene 场景
 * @param collectCount 收集数量
 * @param info 信息所在的文件/文件夹
 */
data class PrivacyCollectIntroduction(
    val category: String,
    val usePurpose: Int,
    val useScene: Int,
    val collectCount: Int = 0,
    val info: PrivacyInfoLocation? = null
) {

    fun getPathSeparator(
        context: Context,
        transform: ((PrivacyInfoLocation) -> String)?
    ): String {
        // Without info or transform the result is "/" and transform is never called. context is
        // not used.
        return transform?.let { info?.let(it) } ?: "/"
    }
}
