/*
 * Provides search helpers: two checks for DortaVan support, one reading a boolean meta-data flag
 * from an installed package and one asking DFMManager about the remote side. A per-item hash is
 * keyed on path, id, label name or identification depending on the bean type. Label results are
 * sorted with valid labels first, by most recent use.
 */
package search.detail

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.CategoryFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.dfm.DFMManager
import java.util.Locale

object SearchUtil {

    private const val TAG = "Util"

    @JvmStatic
    fun isDortaVanSupported(context: Context): Boolean {
        // Any Throwable, including the lookup failing when the package is not installed, yields
        // false instead of propagating.
        return try {
            val packageManager = context.packageManager
            if (packageManager == null) {
                Log.i(TAG, "checkDFMSupportDmp packageManager is null, return false")
                false
            } else {
                val packageInfo = packageManager.getPackageInfo(
                    "com.oplus.dfs",
                    PackageManager.GET_META_DATA
                )
                val hasMetaData = packageInfo?.applicationInfo?.metaData
                // The flag defaults to false when the key is absent, and a null metaData also ends
                // in false through the elvis; also only logs and leaves the value unchanged.
                hasMetaData?.getBoolean("com.oplus.filemanager.support_dmp_search", false)?.also {
                    Log.i(TAG, "checkDFMSupportDmp ")
                } ?: false
            }
        } catch (e: Throwable) {
            Log.e(TAG, "checkDFMSupportDmp error", e)
            false
        }
    }

    @JvmStatic
    fun isPeerDfmSupportDmp(): Boolean {
        val isSupportDmp = DFMManager.isRemoteSupportDortaVan()
        Log.i(TAG, "checkPeerDFMSupportDmp $isSupportDmp")
        return isSupportDmp
    }

    /**
     * get item hashCode.
     */
    @JvmStatic
    fun getItemHashCode(item: BaseFileBean, isForDiff: Boolean = true): Int? {
        // The branches are tried in order, so a bean matching several types takes the first.
        // Path-based hashes use the lowercased path with the default locale, so "/a/B.txt" and
        // "/a/b.txt" hash the same; a null path gives null.
        return when (item) {
            is BaseCursorItem -> {
                val path = item.path
                path?.lowercase(Locale.getDefault())?.hashCode()
            }

            is SearchLabelBean -> {
                //get label name
                item.labelEntity.getName().hashCode()
            }
            is DriveFileWrapper -> {
                //for drive
                item.id.hashCode()
            }
            is ThirdAppFileWrapper -> {
                //use identification to calculate hashcode
                item.getIdentification().hashCode()
            }
            is RemoteFileBean -> {
                val path = item.path
                path?.lowercase(Locale.getDefault())?.hashCode()
            }
            //category file
            is CategoryFileWrapper -> {
                //no hashcode for diff
                if (isForDiff) {
                    null
                } else {
                    item.category
                }

            }
            //more file
            is MoreFileWrapper -> {
                //no hashcode for diff
                if (isForDiff) {
                    null
                } else {
                    item.hashCode()
                }
            }
            else -> {
                item.path?.lowercase(Locale.getDefault())?.hashCode()
            }
        }
    }

    /**
     * sort label label list , put invalid labels to the end
     */
    @JvmStatic
    fun sortLabelFiles(labelFiles: MutableList<SearchLabelBean>) {
        // Sorts the list in place; elements that compare equal keep their relative order.
        labelFiles.sortWith { first, second ->
            compareLabelFiles(first, second)
        }
    }

    @Suppress("ReturnCount")
    @JvmStatic
    fun compareLabelFiles(
        first: SearchLabelBean,
        second: SearchLabelBean
    ): Int {
        // Valid labels always sort before invalid ones. Valid labels are ordered by lastUsedTime
        // and invalid ones by creation (the growing entity id), newest first.
        val firstDate: Long
        val secDate: Long
        if (first.isLabelValid && second.isLabelValid) {
            secDate = second.labelEntity.lastUsedAt
            firstDate = first.labelEntity.lastUsedAt
        } else if (first.isLabelValid) {
            return -1
        } else if (second.isLabelValid) {
            return 1
        } else {
            secDate = second.labelEntity.entityId
            firstDate = first.labelEntity.entityId
        }
        // Reversing the operands gives descending order: lastUsedAt 200 for first and 100 for
        // second gives 100.compareTo(200) = -1, so first comes before second.
        return secDate.compareTo(firstDate)
    }
}
