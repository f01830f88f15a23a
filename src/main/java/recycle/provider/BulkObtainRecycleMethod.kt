/*
 * Takes a list of per-item Bundles from the extras, checks each item's fields, builds recycle-bin
 * ContentValues for it through RecycleBinExportHelper.buildInsertValues, and puts the result into
 * one of two output lists. Which list it goes into depends on
 * ProviderCallHelper.isRootCaller(provider). A bad item is logged and skipped, and the other items
 * are still processed. The call returns null only when the item list itself cannot be read, so a
 * batch with no usable item comes back as an empty Bundle.
 */
package recycle.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.os.Bundle
import app.provider3.ProviderCallHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ObjectFactory
import com.velvatra.common.utils.getBooleanOrNull
import com.velvatra.common.utils.getLongOrNull

/**
 * 批量获取回收站文件的 [ContentValues] 元数据。
 *
 * <p>【输入】调用方需要在 {@code extras} 中提供以下必参：</p>
 * <ul>
 *   <li>{@code recyclePathLists}: {@code ArrayList<Bundle>} 集合，每个 {@link Bundle} 代表一项回收文件。
 *       每个 {@link Bundle} 应包含以下字段：
 *       <ul>
 *           <li><code>originPath</code>: 文件原始绝对路径（字符串）</li>
 *           <li><code>isFile</code>: 是否为文件,若是文件夹则返回false</li>
 *           <li><code>fileSize</code>: 文件大小（单位：字节）</li>
 *           <li><code>lastModified</code>: 文件最后修改时间（毫秒时间戳）</li>
 *           <li><code>existsRecycledFileNames</code>: 可选，用于判断文件或文件夹是否存在重名文件</li>
 *       </ul>
 *   </li>
 * </ul>
 *
 * <p>【输出】根据调用来源不同，返回结果会封装在 Bundle 中：</p>
 * <ul>
 *   <li>普通 provider 调用：
 *     <ul>
 *       <li>{@code recycleDataContentValuesList}: {@link ArrayList} 包含 {@link ContentValues} 列表</li>
 *     </ul>
 *   </li>
 *   <li>ADB shell 调用（root）：
 *     <ul>
 *       <li>{@code recycleDataBundleList}: {@link ArrayList} 包含 {@link Bundle} 列表</li>
 *     </ul>
 *   </li>
 * </ul>
 */
object BulkObtainRecycleMethod : RecycleMethod {
    override fun getMethodName(): String = METHOD_NAME
    override fun call(provider: ContentProvider, callingPackage: String?, extras: Bundle?): Bundle? {
        // Check if extras exist and is valid
        val recyclePathBundles: ArrayList<Bundle>? =
            extras?.getParcelableArrayList("recyclePathLists")

        // getParcelableArrayList gives null when the key is absent or holds another type. An empty
        // list passes this check and leads to an empty result Bundle.
        if (recyclePathBundles == null || recyclePathBundles.size < 0) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no extras")
            return null
        }

        // These are two separate sinks for the converted items. Each input item adds at most one
        // entry to exactly one of them.
        val dataList = ArrayList<ContentValues?>()
        val bundleDataList = ArrayList<Bundle?>()
        val result: Bundle = ObjectFactory.newBundle()
        // Input order is kept, but invalid items and items whose values came back null are
        // dropped. Output positions therefore do not line up with input positions: for inputs [ok,
        // bad, ok] the output has two entries.
        for (bundle in recyclePathBundles) {
            collectRecycleValues(bundle, provider, bundleDataList, dataList)
        }

        // Each key is written only when its list has at least one entry. A caller sees the key
        // missing rather than an empty list.
        if (dataList.size > 0) {
            result.putParcelableArrayList(
                "recycleDataContentValuesList",
                dataList
            )
            FileLogger.debugWithTag(
                TAG,
                "bulkObtainRecycleContentValues encapsulation data, type is ArrayList<ContentValues>(), size = " + dataList.size
            )
        }

        if (bundleDataList.size > 0) {
            result.putParcelableArrayList(
                "recycleDataBundleList",
                bundleDataList
            )
            FileLogger.debugWithTag(
                TAG,
                "bulkObtainRecycleContentValues encapsulation data, type is ArrayList<Bundle>(), size = " + bundleDataList.size
            )
        }

        return result // Return the filled Bundle
    }


    /**
     * Checks one item and appends at most one entry. It returns false at the first missing or
     * inconsistent field, and true otherwise, even when buildInsertValues yields null. The caller
     * ignores the return value.
     */
    private fun collectRecycleValues(extras: Bundle?, provider: ContentProvider, bundleDataList: ArrayList<Bundle?>, dataList: ArrayList<ContentValues?>): Boolean {
        // 增加输入校验
        if (extras == null) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no extras")
            return false
        }

        // 原文件绝对路径
        val originPath = extras.getString("originPath")
            ?.takeIf { it.isNotEmpty() } // 等同于原来的空串检查
        // An empty originPath string is rejected the same way as a missing one.
        if (originPath == null) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no arg originPath")
            return false
        }

        // 是否为文件
        val isFile = extras.getBooleanOrNull("isFile")
        if (isFile == null) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no arg isFile")
            return false
        }

        // 文件大小
        val fileSize = extras.getLongOrNull("fileSize")
        // A file must carry a size. A directory must carry no size or a negative one, so
        // isFile=false with fileSize=-1 passes while fileSize=0 is rejected.
        if (fileSize == null) {
            if (isFile) {
                FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no arg fileSize when isFile=true")
                return false
            }
        } else if (!isFile && fileSize >= 0) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! arg fileSize should be null or -1 when isFile=false")
            return false
        }

        // 最后修改时间
        val lastModified = extras.getLongOrNull("lastModified")
        if (lastModified == null) {
            FileLogger.errorWithTag(TAG, "bulkObtainRecycleContentValues: ERROR! no arg lastModified")
            return false
        }

        // 已存在的文件名列表
        val existsRecycledFileNames: Set<String> = extras.getStringArrayList("existsRecycledFileNames")?.toSet() ?: emptySet()

        // When existsRecycledFileNames is missing, an empty set is used here, and duplicate names
        // in the list collapse into one entry of the set.
        val values =
            RecycleBinExportHelper.buildInsertValues(
                RecycleBinExportHelper.RecycleContentParams(
                    originPath = originPath,
                    isFile = isFile,
                    fileSize = fileSize,
                    lastModified = lastModified,
                    existsRecycledFileNames = existsRecycledFileNames
                )
            )

        // A null result from the helper drops the item silently, with no log line.
        if (values != null) {
            // Root callers get a Bundle made by ProviderCallHelper.toBundle, and all other callers
            // get the ContentValues object itself.
            if (ProviderCallHelper.isRootCaller(provider)) {
                FileLogger.warnWithTag(TAG, "WARNING! Call from root adb, provider=$provider")
                bundleDataList.add(ProviderCallHelper.toBundle(values))
            } else {
                dataList.add(values)
            }
        }
        return true
    }
    /**
     * The same tag string is used by the other recycle methods in this package.
     */
    private const val TAG = "IExportedRecycleMethod"
    const val METHOD_NAME: String = "bulkObtainRecycleContentValues"

}
