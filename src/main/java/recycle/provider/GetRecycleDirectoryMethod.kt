/*
 * Looks up the recycle root path from RecycleStore, passing false, and reports it back to the
 * provider caller. When a path exists, the result Bundle holds the path and a batch-deletion flag.
 * When no path exists, the call returns null.
 */
package recycle.provider

import android.content.ContentProvider
import android.os.Bundle
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ObjectFactory

/**
 * 获取回收站根目录路径。
 *
 * <p>【输入】无需提供额外参数。</p>
 *
 * <p>【输出】成功时返回一个 {@link Bundle}，包含以下字段，否则返回 null：</p>
 * <ul>
 *   <li>{@code resultRecycleDir}: 回收站路径字符串，类型为 {@link String}</li>
 *   <li>{@code supportBatchDeletion}: 是否支持批量删除操作，类型为 {@link Boolean}，始终为 {@code true}</li>
 * </ul>
 */
object GetRecycleDirectoryMethod : RecycleMethod {
    override fun getMethodName(): String = METHOD_NAME
    /**
     * callingPackage and extras are not read, so any extras the caller passes have no effect.
     */
    override fun call(provider: ContentProvider, callingPackage: String?, extras: Bundle?): Bundle? {
        // 尝试获取回收站根路径
        val recyclePath: String? = RecycleStore.getRecycleRootPath(false)

        // 如果成功返回回收站路径，则创建结果Bundle
        if (recyclePath != null) {
            val result: Bundle = ObjectFactory.newBundle()
            result.putString("resultRecycleDir", recyclePath)
            // This flag is a constant true and does not depend on the path or on the caller.
            result.putBoolean("supportBatchDeletion", true)
            FileLogger.debugWithTag("IExportedRecycleMethod", "getRecycleDirectory success, and support batch deletion")
            return result
        }
        return null
    }
    const val METHOD_NAME: String = "getRecycleDirectory"

}
