/*
 * Builds Android view intents for files and, in the open*Files helpers, launches them.
 * getOpenFileIntent sends audio, image and video doc types to their own builders. Every other type
 * goes to buildOtherIntent when the injected FileListHelper reports a hidden name, and otherwise
 * to buildIntentByType. Every builder changes and returns the intent it is given instead of
 * creating one. The open helpers get a URI from the BaseFileBean, pick a MIME type from the
 * extension, and launch only when FileActionOpen.UnknownFileManager.canHandle allows it.
 * createChooserIntent and getExcludeComponents query the package manager to find components to
 * leave out of a chooser.
 */
package com.velvatra.fileoperate.open

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.base.BaseFileBean
import app.category2.FileListHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import app.compat2.FeatureCompat
import app.category.OtaConfig
import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.koin.core.component.inject

object OpenFileFactory {
    private const val CHINA_READER_PACKAGE_NAME = "oplus.documentsreader"
    /**
     * The prefixed name is the exact string createChooserIntent compares against, so a resolver
     * whose package is only the bare CHINA_READER_PACKAGE_NAME is not excluded.
     */
    private const val CHINA_READER_PACKAGE_NAME_PREFIX = "andes.$CHINA_READER_PACKAGE_NAME"

    /**
     * Wraps intent in a system chooser whose EXTRA_EXCLUDE_COMPONENTS lists each resolving
     * activity of the prefixed reader package. Every resolving package name, excluded or not, is
     * also passed to CollectPrivacyUtils.collectInstalledAppList.
     */
    @JvmStatic
    fun createChooserIntent(context: Context, intent: Intent): Intent {
        val excludeComponents = mutableListOf<ComponentName>()
        // Flags 0 applies no extra match filtering. Each ResolveInfo is one activity able to
        // handle intent, and an empty list yields a chooser with an empty exclusion array.
        val resolveInfos = context.packageManager.queryIntentActivities(intent, 0)

        resolveInfos.forEach { resolveInfo ->
            val installedpackageName = resolveInfo?.activityInfo?.packageName ?: return@forEach
            val installedName = resolveInfo.activityInfo?.name ?: return@forEach

            FileLogger.debugWithTag(
                "OpenFileFactory",
                "getQuickPreviewComponentName name = $installedName"
            )
            if (installedpackageName == CHINA_READER_PACKAGE_NAME_PREFIX) {
                excludeComponents.add(ComponentName(installedpackageName, installedName))
            }

            CollectPrivacyUtils.collectInstalledAppList(installedpackageName)
        }

        // The array is set on the chooser intent, not on the inner intent, because the chooser
        // reads EXTRA_EXCLUDE_COMPONENTS.
        return Intent.createChooser(intent, null).apply {
            putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents.toTypedArray())
        }
    }

    /**
     * Returns this app's own activities (package equal to context.packageName) that resolve
     * intent, or an empty array when there are none. Unlike createChooserIntent, it reports
     * nothing to CollectPrivacyUtils.
     */
    @JvmStatic
    fun getExcludeComponents(context: Context, intent: Intent): Array<ComponentName> {
        val excludeComponents = mutableListOf<ComponentName>()
        val resolveInfos = context.packageManager.queryIntentActivities(intent, 0)

        resolveInfos.forEach { resolveInfo ->
            val installedpackageName = resolveInfo?.activityInfo?.packageName ?: return@forEach
            val installedName = resolveInfo.activityInfo?.name ?: return@forEach

            FileLogger.debugWithTag("OpenFileFactory", "getExcludeComponent name = $installedName")
            if (installedpackageName == context.packageName) {
                excludeComponents.add(ComponentName(installedpackageName, installedName))
            }
        }

        return excludeComponents.toTypedArray()
    }

    /**
     * docType 8, 4 and 16 go straight to the audio, image and video builders. Any other value
     * takes the hidden-name check below. filePath is used for extension lookup, FileProvider URIs
     * and extras, while localFileUri is the default data URI.
     */
    fun getOpenFileIntent(
        context: Context,
        docType: Int,
        localFileUri: Uri,
        filePath: String
    ): Intent {
        var intent = Intent()
        // Both marker extras are set before routing and stay on the result, because every builder
        // modifies this same intent object.
        intent.putExtra("oppo_filemanager_openflag", true)
        intent.putExtra("oplus_filemanager_openflag", true)

        when (docType) {
            // audio
            8 -> intent = buildAudioIntent(localFileUri, intent)
            // image
            4 -> intent = buildImageIntent(filePath, localFileUri, intent)
            // video
            16 -> intent = buildVideoIntent(localFileUri, intent)
            else -> {
                // The lookup is wrapped in runCatching, so an injection failure is only logged and
                // the code falls through to buildIntentByType instead of throwing.
                val helper = runCatching {
                    LazyResolver.inject<FileListHelper>().value
                }
                helper.exceptionOrNull()?.apply {
                    FileLogger.errorWithTag("Injector", "inject has error:${this.message}")
                }
                val instance = helper.getOrNull()
                // Only an explicit true takes the extension-based path. A null helper or false
                // goes to buildIntentByType.
                if (instance?.isHiddenName(filePath) == true) {
                    intent = buildOtherIntent(filePath, localFileUri, intent)
                } else {
                    intent = buildIntentByType(context, docType, filePath, localFileUri, intent)
                }
            }
        }

        return intent
    }

    /**
     * Below API 30, when the music-package feature is supported, the intent is pinned to a fixed
     * package, and that name is reported to CollectPrivacyUtils. Otherwise any audio viewer can
     * resolve it.
     */
    fun buildAudioIntent(uri: Uri?, intent: Intent): Intent {
        FileLogger.verbose("listen one song")
        if (!AndroidVersionChecks.isAtLeastApi30() && FeatureCompat.isMusicPackageSupported()) {
            intent.setPackage("com.oppo.music")
            CollectPrivacyUtils.collectInstalledAppList("com.oppo.music")
        }

        intent.apply {
            action = Intent.ACTION_VIEW
            setDataAndType(uri, "audio/*")
        }
        return intent
    }

    fun buildImageIntent(filePath: String?, uri: Uri?, intent: Intent): Intent {
        intent.apply {
            action = Intent.ACTION_VIEW
        }
        if (FeatureCompat.isNewRomFeatureEnabled()) {
            IntentExtrasUtil.setDataAndMimeType(intent, uri, filePath, "image/*")
        } else {
            intent.setDataAndType(uri, "image/*")
        }

        intent.putExtra("navigate_parent_package", KtAppUtils.getPackageName())
        intent.putExtra("navigate_title_id", FileManagerStringIds.string_back)
        return intent
    }

    /**
     * 按文件类型标志位设置打开方式
     */
    fun buildIntentByType(
        context: Context,
        docType: Int,
        filePath: String?,
        uri: Uri?,
        intent: Intent
    ): Intent {
        // fileUri starts as the caller's uri and is replaced only in the 64 branch. The 2048
        // branch below API 30 also reads it, so there it always equals uri.
        var fileUri = uri
        // A docType with no matching branch returns the intent unchanged, with no action or data
        // set here. when takes the first match, so a FileTypeHelper constant equal to an earlier
        // literal would never reach its own branch.
        when (docType) {
            64 -> {
                // On API 28+ with a known path, the caller's uri is replaced by a FileProvider
                // content URI under the OtaConfig.packageName authority.
                if (FileManagerUtils.isApiAbove27() && filePath != null) {
                    val file = File(filePath)
                    fileUri = FileProvider.getUriForFile(
                        context,
                        OtaConfig.packageName,
                        file
                    )
                }
                intent.apply {
                    action = Intent.ACTION_VIEW
                    setDataAndType(fileUri, "application/vnd.android.package-archive")
                }
            }

            256 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "text/html")
            }

            // Three doc types share the plain-text type.
            3, 512, 1024 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "text/plain")
            }

            5 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/x-expandedbook")
            }

            6 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/x-chm")
            }

            112 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/pkix-cert")
            }

            96 -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/x-pkcs12")
            }

            // Int.MIN_VALUE is matched as a doc type value like any other and gets the torrent
            // type.
            Int.MIN_VALUE -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/x-bittorrent")
            }

            // From API 30 with a non-empty path, a FileProvider content URI serves as the data
            // and, as a string, as EXTRA_STREAM, with read permission granted. With an empty path,
            // only the action is set and a line is logged. Below API 30 the comma-separated-values
            // type is used with the raw path as the stream extra.
            2048 -> {
                intent.apply {
                    action = Intent.ACTION_VIEW
                    if (AndroidVersionChecks.isAtLeastApi30()) {
                        if (!filePath.isNullOrEmpty()) {
                            var path = filePath
                            // Setting type first has no effect on the result, because
                            // setDataAndType below overwrites both data and type.
                            type = "text/x-vcard"
                            val u = FileProvider.getUriForFile(
                                context, OtaConfig.packageName,
                                File(filePath)
                            )
                            setDataAndType(u, type)
                            u?.toString()?.apply { path = this }
                            putExtra(Intent.EXTRA_STREAM, path)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } else {
                            FileLogger.debugWithTag("OpenFileFactory", "CSV_TYPE open error, path is null!")
                        }
                    } else {
                        setDataAndType(fileUri, "text/comma-separated-values")
                        putExtra(Intent.EXTRA_STREAM, filePath)
                    }
                }
            }

            // Two doc types share the calendar type. filePath goes into EXTRA_STREAM as given,
            // even when null.
            8192, 16384 -> {
                FileLogger.debugWithTag("OpenFileFactory", "VCS_TYPE")
                intent.apply {
                    action = Intent.ACTION_VIEW
                    setDataAndType(uri, "text/calendar")
                    putExtra(Intent.EXTRA_STREAM, filePath)
                }
            }

            // type is set first so that the else branch, taken below API 30 or with an empty path,
            // still leaves a vcard type with no data and only the raw path as the stream extra.
            4096 -> intent.apply {
                action = Intent.ACTION_VIEW
                type = "text/x-vcard"
                if (AndroidVersionChecks.isAtLeastApi30() && !filePath.isNullOrEmpty()) {
                    var path = filePath
                    val u = FileProvider.getUriForFile(context, OtaConfig.packageName, File(filePath))
                    setDataAndType(u, "text/x-vcard")
                    u?.toString()?.apply { path = this }
                    putExtra(Intent.EXTRA_STREAM, path)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    putExtra(Intent.EXTRA_STREAM, filePath)
                }
            }

            FileTypeHelper.TYPE_DOC -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/msword")
            }

            FileTypeHelper.TYPE_XLS -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/vnd.ms-excel")
            }

            FileTypeHelper.TYPE_XLSX -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            }

            FileTypeHelper.TYPE_PPT -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/vnd.ms-powerpoint")
            }

            FileTypeHelper.TYPE_PPTX -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/vnd.openxmlformats-officedocument.presentationml.presentation")
            }

            FileTypeHelper.TYPE_PDF -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/pdf")
            }

            FileTypeHelper.TYPE_DOCX -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
            }

            FileTypeHelper.TYPE_OFD -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/ofd")
            }

            // No data or MIME type is set, and the theme path travels only in an extra. On API 27+
            // the new-ROM flag picks between two action and key pairs. Below 27 a third action
            // string is used with the older key.
            32 -> {
                intent.apply {
                    if (FileManagerUtils.isApi27OrAbove()) {
                        if (AndroidVersionChecks.isAtLeastApi23()) {
                            if (FeatureCompat.isNewRomFeatureEnabled()) {
                                action = "com.oplus.themestore.action.PREVIEW_THEME"
                                putExtra("oplus_preview_theme_path", filePath)
                            } else {
                                action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                                putExtra("oppo_preview_theme_path", filePath)
                            }
                        } else {
                            action = "oppo.intent.action.OPPO_PREVIEW_THEME"
                            putExtra("oppo_preview_theme_path", filePath)
                        }
                    } else {
                        action = "android.intent.action.OPPO_PREVIEW_THEME"
                        putExtra("oppo_preview_theme_path", filePath)
                    }
                }
            }

            FileTypeHelper.TYPE_EPUB -> intent.apply {
                action = Intent.ACTION_VIEW
                setDataAndType(uri, "application/epub+zip")
            }
        }
        return intent
    }

    /**
     * Sets the view action and the video wildcard type on the given intent and returns that same
     * intent.
     */
    fun buildVideoIntent(uri: Uri?, intent: Intent): Intent {
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "video/*")

        if (FeatureCompat.isAosp()) {
            Intent.createChooser(intent, "")
        }
        return intent
    }

    /**
     * The MIME type comes from the file's extension through FileTypeHelper, not from docType.
     * getOpenFileIntent uses this path for hidden names.
     */
    fun buildOtherIntent(filePath: String?, uri: Uri?, intent: Intent): Intent {
        val extension = FileTypeHelper.getExtension(filePath)
        val mimeType = FileTypeHelper.getMimeTypeByExtension(extension)
        FileLogger.debugWithTag("OpenFileFactory", "intentToOpenOther -> mimeType = $mimeType")

        intent.apply {
            action = Intent.ACTION_VIEW
            setDataAndType(uri, mimeType)
        }
        return intent
    }

    /**
     * Unlike buildOtherIntent, this looks up the MIME type from docType. Nothing in this object
     * calls it.
     */
    fun buildDefaultAppIntent(
        docType: Int,
        uri: Uri?,
        intent: Intent
    ): Intent {
        val mimeType = FileTypeHelper.getMimeTypeByType(docType)
        FileLogger.debugWithTag("OpenFileFactory", "obtainIntentForDefaultApp -> mimeType = $mimeType")

        intent.apply {
            action = Intent.ACTION_VIEW
            setDataAndType(uri, mimeType)
        }
        return intent
    }


    /**
     *打开音频文件
     *@param context 上下文
     *@param file 音频文件
     *@param excludedPackages 排除打开的包名列表
     *@return 返回true为成功，false为失败，null表示未处理
     */
    fun openAudioFiles(
        context: Context,
        file: BaseFileBean,
        excludedPackages: Array<String>?
    ): Boolean? {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-activity context. The other
        // open helpers do not add it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var photoUri: Uri? = file.uri
        // When the bean already has a uri, read and write grants are added. Otherwise
        // UriHelper.getFileUri derives one from the bean and intent, and a null result returns
        // false before any launch.
        if (photoUri != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else {
            photoUri = UriHelper.getFileUri(file, intent)
            if (photoUri == null) {
                return false
            }
        }
        intent.setDataAndType(photoUri, "audio/*")
        //过滤插件和通用打开插件
        return if (FileActionOpen.UnknownFileManager.canHandle(context, excludedPackages)) {
            try {
                // In window mode a long toast is shown before the activity starts.
                if (UIConfigMonitor.isWindowMode()) {
                    ToastUtils.showLongToast(FileManagerStringIds.toast_opened_without_window_mode)
                }
                context.startActivity(intent)
                true
            } catch (ex: Exception) {
                FileLogger.warnWithTag("OpenFileFactory", "openAudioFiles : " + ex.message)
                false
            }
        } else {
            null
        }
    }

    /**
     * 打开office文档公共接口
     *
     * @param context      上下文
     * @param file 打开的文件
     * @return 返回true表示已经处理，false表示未处理或处理失败，null表示交由其他方式处理
     */
    fun openOfficeFiles(
        context: Context, file: BaseFileBean,
        excludedPackages: Array<String>?
    ): Boolean? {
        val share = Intent()
        share.action = Intent.ACTION_VIEW
        var photoUri: Uri? = file.uri
        if (photoUri != null) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else {
            // This passes a third null argument to getFileUri, unlike the audio and video helpers.
            // A null URI returns false.
            photoUri = UriHelper.getFileUri(file, share, null)
            if (photoUri == null) {
                return false
            }
        }

        // FilenameUtils returns the text after the last dot. A name such as 'report' has no
        // extension, so the method returns false.
        val ext = FilenameUtils.getExtension(file.path)
        if (ext.isNullOrEmpty()) {
            return false
        }

        // The extension gets a leading dot and is lowercased. For example, 'Report.DOCX' gives
        // '.docx' and maps to application/msword. pptx-style extensions share the ppt type, and
        // xlsx-style ones share the xls type.
        val extTmp = ".".plus(ext).lowercase(Locale.getDefault())
        if (extTmp.equals(".doc", ignoreCase = true)
            || extTmp.equals(".docx", ignoreCase = true)
            || extTmp.equals(".dot", ignoreCase = true)
            || extTmp.equals(".dotx", ignoreCase = true)
        ) {
            share.setDataAndType(photoUri, "application/msword")
        } else if (extTmp.equals(".pdf", ignoreCase = true)
            || extTmp.equals(".pdfx", ignoreCase = true)
        ) {
            share.setDataAndType(photoUri, "application/pdf")
        } else if (extTmp.equals(".ofd", ignoreCase = true)) {
            share.setDataAndType(photoUri, "application/ofd")
        } else if (extTmp.equals(".ppt", ignoreCase = true)
            || extTmp.equals(".pptx", ignoreCase = true)
            || extTmp.equals(".pps", ignoreCase = true)
            || extTmp.equals(".ppsx", ignoreCase = true)
            || extTmp.equals(".pot", ignoreCase = true)
            || extTmp.equals(".potx", ignoreCase = true)
        ) {
            share.setDataAndType(photoUri, "application/vnd.ms-powerpoint")
        } else if (extTmp.equals(".xls", ignoreCase = true)
            || extTmp.equals(".xlsx", ignoreCase = true)
            || extTmp.equals(".xlt", ignoreCase = true)
            || extTmp.equals(".xltx", ignoreCase = true)
        ) {
            share.setDataAndType(photoUri, "application/vnd.ms-excel")
        } else {
            // An extension not listed returns false without consulting canHandle.
            return false
        }

        //过滤插件和通用打开插件
        return if (FileActionOpen.UnknownFileManager.canHandle(context, excludedPackages)) {
            try {
                if (UIConfigMonitor.isWindowMode()) {
                    ToastUtils.showLongToast(FileManagerStringIds.toast_opened_without_window_mode)
                }
                context.startActivity(share)
                true
            } catch (ex: Exception) {
                FileLogger.warnWithTag("OpenFileFactory", "openOfficeFiles : " + ex.message)
                false
            }
        } else {
            null
        }
    }

    /**
     * 打开torrent文件，用其它软件打开
     *
     * @param context Context
     * @param file BaseFileBean
     * @param excludedPackages 排除打开的包名列表
     */
    fun openTorrentFiles(
        context: Context,
        file: BaseFileBean,
        excludedPackages: Array<String>?
    ): Boolean? {
        val share = Intent()
        share.action = Intent.ACTION_VIEW
        var photoUri: Uri? = file.uri
        if (photoUri != null) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else {
            photoUri = UriHelper.getFileUri(file, share, null)
            if (photoUri == null) {
                return false
            }
        }

        // The same rules as in openOfficeFiles apply here: a null URI or an empty extension
        // returns false before any type check.
        val ext = FilenameUtils.getExtension(file.path)
        if (ext.isNullOrEmpty()) {
            return false
        }
        val extTmp = ".".plus(ext).lowercase(Locale.getDefault())
        // Only a .torrent extension can launch. Any other extension falls through to the final
        // false.
        if (extTmp.equals(".torrent", ignoreCase = true)) {
            share.setDataAndType(photoUri, "application/x-bittorrent")
            //过滤插件和通用打开插件
            return if (FileActionOpen.UnknownFileManager.canHandle(context, excludedPackages)) {
                try {
                    if (UIConfigMonitor.isWindowMode()) {
                        ToastUtils.showLongToast(FileManagerStringIds.toast_opened_without_window_mode)
                    }
                    context.startActivity(share)
                    true
                } catch (ex: Exception) {
                    FileLogger.warnWithTag("OpenFileFactory", "openTorrentFiles : " + ex.message)
                    false
                }
            } else {
                null
            }
        }
        return false
    }

    /**
     * 打开视频文件公共接口
     *
     * @param context      上下文
     * @param file 打开的文件（如果包含了uri，则直接使用该uri）
     */
    fun openVideoFiles(
        context: Context,
        file: BaseFileBean,
        excludedPackages: Array<String>?
    ): Boolean? {
        val share = Intent()
        share.action = Intent.ACTION_VIEW
        var photoUri: Uri? = file.uri
        if (photoUri != null) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else {
            // Called without the third null argument, as in openAudioFiles.
            photoUri = UriHelper.getFileUri(file, share)
            if (photoUri == null) {
                return false
            }
        }

        val ext = FilenameUtils.getExtension(file.path)
        if (ext.isNullOrEmpty()) {
            return false
        }
        val extTmp = ".".plus(ext).lowercase(Locale.getDefault())
        // Only .rmvb, .rm and .ac3 are handled, all with video/x-pn-realaudio. Other video
        // extensions return false without a launch attempt.
        return if (extTmp.equals(".rmvb", ignoreCase = true)
            || extTmp.equals(".rm", ignoreCase = true)
            || extTmp.equals(".ac3", ignoreCase = true)
        ) {
            share.setDataAndType(photoUri, "video/x-pn-realaudio")
            //过滤插件和通用打开插件
            (if (FileActionOpen.UnknownFileManager.canHandle(context, excludedPackages)) {
                try {
                    if (UIConfigMonitor.isWindowMode()) {
                        ToastUtils.showLongToast(FileManagerStringIds.toast_opened_without_window_mode)
                    }
                    context.startActivity(share)
                    true
                } catch (ex: Exception) {
                    FileLogger.warnWithTag("OpenFileFactory", "openVideoFiles : " + ex.message)
                    false
                }
            } else {
                null
            })
        } else {
            false
        }
    }

}
