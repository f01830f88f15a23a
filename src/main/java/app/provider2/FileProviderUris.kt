/*
 * Builds content URIs for the file manager provider, whose authority is the brand- and
 * region-specific application id followed by ".filemanagerprovider".
 */
package app.provider2

import android.net.Uri
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.KtAppUtils

object FileProviderUris {
    @JvmStatic
    val authority: String by lazy {
        "${KtAppUtils.getApplicationId(MyApplication.getBuildBrand(), MyApplication.getBuildRegion())}.filemanagerprovider"
    }

    val baseUri: Uri by lazy { Uri.parse("content://$authority") }

    @JvmStatic
    fun getLastPathSegment(uri: Uri): String = uri.pathSegments.last()

    @JvmStatic
    fun buildVolumeUri(path: String): Uri {
        return baseUri.buildUpon()
            .appendPath("volume_filemanager")
            .appendPath(path)
            .build()
    }

    @JvmStatic
    fun buildVolumeUriWithClearFlag(path: String, clearFlag: String): Uri {
        return baseUri.buildUpon()
            .appendPath("volume_filemanager")
            .appendPath(path)
            .appendQueryParameter("cleardata", clearFlag)
            .build()
    }
}
