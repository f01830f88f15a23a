/*
 * Handles a single recycle item with the same field rules as the bulk method. The difference is
 * that any missing or inconsistent field, or a null result from
 * RecycleBinExportHelper.buildInsertValues, makes the whole call return null. On success, the
 * built values are wrapped by ProviderCallHelper.buildCallResult under one key.
 */
package recycle.provider

import android.content.ContentProvider
import android.os.Bundle
import app.provider3.ProviderCallHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.getBooleanOrNull
import com.velvatra.common.utils.getLongOrNull

/**
 * 获取回收站文件的 [ContentValues] 元数据。
 *
 * <p>【输入】调用方需要在 {@code extras} 中提供以下必参：</p>
 * <ul>
 *   <li>{@code originPath}: 文件原始绝对路径，类型为 {@link String}</li>
 *   <li>{@code isFile}: 是否为文件（true 为文件，false 为目录），类型为 {@link Boolean}</li>
 *   <li>{@code fileSize}: 文件大小（单位：字节），类型为 {@link Long}</li>
 *   <li>{@code lastModified}: 文件最后修改时间（毫秒时间戳），类型为 {@link Long}</li>
 *   <li>{@code existsRecycledFileNames}: 可选，用于判断文件或文件夹是否存在重名文件，类型为
 *       {@link ArrayList}
 *   </li>
 * </ul>
 *
 * <p>【输出】返回结果为一个 {@link android.os.Bundle}，包含以下字段：</p>
 * <ul>
 *   <li>{@code resultContentValues}: 成功时返回的 {@link android.content.ContentValues} 元数据，
 *       由 {@code ProviderCallHelper} 按调用来源封装</li>
 * </ul>
 */
internal object ObtainRecycleContentValuesMethod : RecycleMethod {
    override fun getMethodName(): String = METHOD_NAME

    override fun call(provider: ContentProvider, callingPackage: String?, extras: Bundle?): Bundle? {
        if (extras == null) {
            FileLogger.errorWithTag(TAG, "obtainRecycleContentValues: ERROR! no extras")
            return null
        }

        // The return inside each run block leaves call itself, so the later steps never run with a
        // missing field.
        val originPath =
            extras.getString("originPath")
                ?.takeIf { it.isNotEmpty() }
                ?: run {
                    FileLogger.errorWithTag(TAG, "obtainRecycleContentValues: ERROR! no arg originPath")
                    return null
                }

        val isFile =
            extras.getBooleanOrNull("isFile")
                ?: run {
                    FileLogger.errorWithTag(TAG, "obtainRecycleContentValues: ERROR! no arg isFile")
                    return null
                }

        // fileSize is left nullable here because only files require it. The isFile branch below
        // decides whether null is allowed.
        val fileSize =
            extras.getLongOrNull("fileSize")

        // For example, isFile=true with no size is rejected. isFile=false with a size of -1 or no
        // size is accepted, and isFile=false with a size of 4096 is rejected.
        if (fileSize == null) {
            if (isFile) {
                FileLogger.errorWithTag(
                    TAG,
                    "obtainRecycleContentValues: ERROR! no arg fileSize when isFile=true"
                )
                return null
            }
        } else if (!isFile && fileSize >= 0) {
            FileLogger.errorWithTag(
                TAG,
                "obtainRecycleContentValues: ERROR! arg fileSize should be null or -1 when isFile=false"
            )
            return null
        }

        val lastModified =
            extras.getLongOrNull("lastModified")
                ?: run {
                    FileLogger.errorWithTag(
                        TAG,
                        "obtainRecycleContentValues: ERROR! no arg lastModified"
                    )
                    return null
                }

        val existsRecycledFileNames: Set<String> =
            extras.getStringArrayList("existsRecycledFileNames")
                ?.toSet() ?: emptySet()

        // A missing existsRecycledFileNames list is passed on as an empty set, not as null.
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

        // There is no per-caller branch here as in the bulk method; the whole conversion step is
        // left to buildCallResult with the provider and the key.
        return if (values != null) {
            ProviderCallHelper.buildCallResult(
                provider,
                "resultContentValues",
                values
            )
        } else {
            null
        }
    }

    private const val TAG = "IExportedRecycleMethod"
    const val METHOD_NAME: String = "obtainRecycleContentValues"
}
