/*
 * Builds a map from folder paths to the app package that owns media in them, by querying
 * MediaStore for files owned by a fixed list of packages. Each file path is split into its storage
 * root, found by findStorageRoot, and a relative path that getTopLevelFolder cuts down to the
 * folder used as the key. Camera files keep their full path as the key instead. The two storage
 * roots are read once, when the object is first used, while other mounted volumes are listed again
 * on each lookup.
 */
package com.velvatra.common.utils

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import java.io.File

object FolderPackageUtil {
    private const val TAG = "FolderPackageUtil"
    /**
     * For these top-level names, matched ignoring case, the first subfolder and not the name
     * itself becomes the key.
     */
    private val COMMON_FOLDER_NAMES = arrayOf(
        "DCIM", "Documents", "Download", "Movies", "Music", "Pictures", "Recordings", "Android"
    )
    /**
     * Empty when there is no such path, and findStorageRoot then skips this check.
     */
    private val externalStoragePath: String =
        VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext()) ?: ""
    private val internalStoragePath =
        VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
    private val ANDROID_MEDIA_PATH = "Android" + File.separator + "media"
    private val CAMERA_PATH = "DCIM" + File.separator + "Camera"
    /**
     * Owner packages included in the query; only media owned by one of these is mapped.
     */
    private val MEDIA_APP_PACKAGES = arrayOf(
        "com.heytap.cloud",
        "com.android.email",
        "com.heytap.music",
        "com.heytap.yoli",
        "com.xunmeng.pinduoduo",
        "com.ss.android.ugc.aweme",
        "com.eg.android.AlipayGphone",
        "com.kuaishou.nebula",
        "com.heytap.reader",
        "com.heytap.book",
        "com.qiyi.video", "com.youku.phone",
        "com.ss.android.article.video",
        "com.alibaba.android.rimet",
        "com.ss.android.ugc.live",
        "com.xingin.xhs",
        "com.dragon.read",
        "com.ss.android.article.lite",
        "com.lemon.lv",
        "com.tencent.tmgp.sgame",
        "tv.danmaku.bili",
        "com.tencent.tmgp.pubgmhd",
        "com.tencent.karaoke",
        "com.ximalaya.ting.android",
        "com.tencent.wemeet.app",
        "com.ss.android.lark",
        "com.netease.cloudmusic",
        "com.baidu.haokan",
        "com.quark.browser",
        "com.kmxs.reader",
        "com.xs.fm",
        "com.tencent.androidqqmail",
        "com.kwai.videoeditor",
        "com.qiyi.video.lite",
        "com.tencent.wework",
        "com.oplus.logkit",
        "com.oplus.camera",
        "com.dewmobile.kuaiya",
        "com.tencent.weishi",
        "com.achievo.vipshop",
        "com.UCMobile",
        "com.baidu.tieba",
        "com.tencent.qqlive",
        "com.qzone",
        "com.tencent.mobileqqi",
        "com.tencent.mobileqq",
        "com.teamtalk.im",
        "com.sina.weibo",
        "com.sina.news",
        "com.qq.reader",
        "com.tencent.qqmusic",
        "com.tencent.mtt",
        "com.tencent.news",
        "com.taobao.taobao",
        "com.oplus.screenshot",
        "com.sankuai.meituan",
        "com.douban.frodo",
        "com.zhihu.android",
        "com.ss.android.article.news",
        "com.mt.mtxx.mtxx",
        "cn.kuwo.player",
        "com.kugou.android",
        "com.immomo.momo",
        "com.smile.gifmaker",
        "com.tencent.mm",
        "com.android.mms",
        "com.dianping.v1",
        "com.tmall.wireless",
        "com.jingdong.app.mall",
        "com.coloros.note",
        "com.heytap.market",
        "com.nearme.gamecenter",
        "com.heytap.browser",
        "com.android.bluetooth",
        "com.baidu.netdisk",
        "com.baidu.browser.apps",
        "cmccwm.mobilemusic",
        "com.baidu.searchbox"
    )

    /**
     * Keys are a storage root plus folder, or a full path for camera files, and values are owner
     * packages. When several files give the same key, the last row read wins. Any query or read
     * error is logged, and the entries gathered so far are returned.
     */
    @JvmStatic
    fun buildPackagePathMap(): HashMap<String, String> {
        FileLogger.debugWithTag(TAG, "getAllPathAndName start")
        val selection = buildOwnerPackageSelection()
        val queryUri: Uri = MediaStore.Files.getContentUri("external")
        val resolver: ContentResolver = MyApplication.getAppContext().getContentResolver()
        // Read by index below, so column 0 must stay the owner package and column 1 the file path.
        val projection = arrayOf(
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.Audio.Media.DATA
        )
        val data = HashMap<String, String>()
        var result: Cursor? = null
        try {
            result = resolver.query(queryUri, projection, selection, null, null)
            FileLogger.debugWithTag(TAG,  "getAllPathAndName cursor count = " + result?.getCount())
            if (result != null && result.getCount() > 0) {
                while (result.moveToNext()) {
                    val packageName: String = result.getString(0)
                    val path: String = result.getString(1)
                    val dataPath = findStorageRoot(path)
                    // Strips the root to get the relative path. For root R, R/Pictures/Trips/a.jpg
                    // gives Pictures/Trips/a.jpg and is keyed as R/Pictures/Trips.
                    var sub = path.replace(dataPath, "")
                    if (sub.startsWith(File.separator)) {
                        sub = sub.substring(1)
                    }
                    val folderName: String = getTopLevelFolder(sub)
                    // DCIM is a common folder, so R/DCIM/Camera/b.jpg yields DCIM/Camera here and
                    // is keyed by its own full path.
                    if (folderName.equals(CAMERA_PATH, true)) {
                        data[path] = packageName
                    } else {
                        data[dataPath + File.separator + folderName] = packageName
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG,  e.message)
        } finally {
            result?.close()
        }
        FileLogger.debugWithTag(TAG,  "getAllPathAndName end")
        return data
    }

    /**
     * Tries the cached internal root, then the cached external root, then each current volume
     * path, comparing prefixes ignoring case. A path under none of them gets the internal root.
     */
    @JvmStatic
    fun findStorageRoot(path: String): String =
        when {
            path.startsWith(internalStoragePath, ignoreCase = true) -> internalStoragePath
            // Without this guard an empty path would prefix every path and claim them all.
            externalStoragePath.isNotEmpty() &&
                path.startsWith(externalStoragePath, ignoreCase = true) -> externalStoragePath
            else -> {
                val volumePaths = VolumeEnvironment.getStorageVolumePaths(MyApplication.getAppContext())
                volumePaths.firstOrNull { path.startsWith(it, ignoreCase = true) } ?: internalStoragePath
            }
        }

    @JvmStatic
    private fun buildOwnerPackageSelection(): String {
        val selectBuilder = StringBuilder()
        // Produces owner_package_name in ( 'a','b' ), with the names quoted inline and a comma
        // after all but the last.
        selectBuilder.append("owner_package_name in ( ")
        for (i in MEDIA_APP_PACKAGES.indices) {
            val packageName = MEDIA_APP_PACKAGES[i]
            selectBuilder.append("'").append(packageName).append("'")
            if (i != MEDIA_APP_PACKAGES.size - 1) {
                selectBuilder.append(",")
            }
        }
        selectBuilder.append(" )")
        return selectBuilder.toString()
    }

    /**
     * Takes the relative path and returns the folder to key on: three levels under Android/media,
     * two under a common folder, otherwise the first segment.
     */
    @JvmStatic
    private fun getTopLevelFolder(folderName: String): String {
        val directories = folderName.split(File.separator)
        // Android/media/p/x/y.mp3 gives Android/media/p. Android/media/f.txt also has three
        // segments, so it gives the file path itself.
        if (folderName.startsWith(ANDROID_MEDIA_PATH, ignoreCase = true) && directories.size > 2) {
            return directories[0] + File.separator + directories[1] + File.separator + directories[2]
        }
        if (directories.isNotEmpty()) {
            // Music/a.mp3 returns Music/a.mp3, since the second segment may be a file.
            if (isCommonFolderName(directories[0]) && directories.size > 1) {
                return directories[0] + File.separator + directories[1]
            }
            return directories[0]
        }
        return folderName
    }

    @JvmStatic
    private fun isCommonFolderName(name: String): Boolean {
        for (folderName in COMMON_FOLDER_NAMES) {
            if (folderName.equals(name, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
