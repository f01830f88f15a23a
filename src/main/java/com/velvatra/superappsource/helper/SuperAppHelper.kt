/*
 * Builds the list of file-source categories: one entry per installed messaging app, with its
 * folders taken from an injected alias config, from preferences or from built-in defaults,
 * followed by fixed entries for downloads, sharing, remote PC files, Bluetooth, a connected PC and
 * a work space. getCategoryItems is the main entry point. It picks app entries by region, gives
 * unpositioned items trailing positions, appends the fixed entries, and caches a flag string of
 * the chosen apps under the region key. getInitAppList and getMainSuperInitList read that cache
 * back to build a list without looking up packages. The lookup helpers rebuild the full list on
 * each call and match paths against each item's folder list.
 */
package com.velvatra.superappsource.helper

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.oplusdevicepolicy.OplusDevicepolicyManager
import android.text.TextUtils
import android.util.SparseArray
import filemanager.category.CategoryItem
import app.ui.alias.AliasViewUpdater
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.ShortcutUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StorageUtils
import app.compat2.ApiSelector
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import app.category.PathConfig
import app.animation.CategoryHelper
import app.animation.VolumeEnvironment

object SuperAppHelper {
    /**
     * Folder list for the work-space entry. addExtraCategories attaches it only when
     * SuperAppConditions allows that entry.
     */
    private val oworkDirs = PathConfig.downloadDirs
    /**
     * Used as both the package name and the subtitle of the remote PC control entry.
     * findSourceByPackage matches against this value.
     */
    private var remotePcControlPackage: String = "com.oplus.remote.pc.control"
    /**
     * Built-in folder lists are relative to the storage root and end with a slash. addDefaultItems
     * and the fixed entries use them as given, and isNotQqOrWeChatFile prefixes them with the root
     * before matching.
     */
    private val messengerDirs = arrayOf(
        "Pictures/Messenger/",
        "Movies/Messenger/"
    )
    private val lineDirs = arrayOf(
        "Pictures/LINE/",
        "Pictures/LINE_MOVIE/"
    )
    private val zaloDirs = arrayOf(
        "zalo/picture/",
        "zalo/video/download/",
        "zalo/paint/",
        "zalo/audio/",
        "Zalo/downloads/",
        "Downloads/zalo/",
        "Download/Zalo/",
        "Pictures/Zalo/",
        "Movies/Zalo/"
    )
    private val remotePcControlDirs = arrayOf(
        "Download/Remote PC Control/"
    )
    private val whatsAppDirs = arrayOf(
        "WhatsApp/Media/WhatsApp Images/",
        "WhatsApp/Media/WhatsApp Video/",
        "WhatsApp/Media/WhatsApp Documents/",
        "WhatsApp/Media/WhatsApp Audio/",
        "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images/",
        "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/",
        "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Documents/",
        "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio/"
    )
    private val weChatDirs = arrayOf(
        "Tencent/MicroMsg/WeiXin/",
        "Tencent/MicroMsg/Download/",
        "Tencent/MicroMsg/WeChat/",
        "Pictures/Weixin/",
        "Pictures/Wechat/",
        "Android/data/com.tencent.mm/MicroMsg/Download/",
        "Download/WeiXin/",
        "Download/Wechat/"
    )
    private val qqDirs = arrayOf(
        "Tencent/QQfile_recv/",
        "Tencent/QQ_Images/",
        "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/",
        "Pictures/QQ/",
        "Download/QQ/"
    )
    private val imoDirs = arrayOf(
        "IMO/IMO images/",
        "IMO/IMO audio/",
        "IMO/IMO documents/",
        "IMO/IMO apps/",
        "DCIM/imo/",
        "IMO/IMO archives/"
    )
    private val telegramPlusDirs = arrayOf(
        "Telegram/Telegram Audio/",
        "Telegram/Telegram Documents/",
        "Telegram/Telegram Video/",
        "Telegram/Telegram Images/",
        "Telegram/Telegram Themes/",
        "Pictures/Telegram/",
        "Music/Telegram/"
    )
    private val telegramDirs = arrayOf(
        "Telegram/Telegram Audio/",
        "Telegram/Telegram Documents/",
        "Telegram/Telegram Images/",
        "Telegram/Telegram Video/",
        "Movies/Telegram/",
        "Pictures/Telegram/",
        "Download/Telegram/",
        "Music/Telegram/"
    )
    /**
     * The fixed download entry uses this single folder. Because findSourceByPath uses contains on
     * each folder entry, a query such as "Download" also matches the longer folder entries in
     * other lists that contain that text.
     */
    private val downloadDirs = arrayOf(
        "Download/"
    )
    private val oppoShareDirs = arrayOf(
        "OPPO Share/",
        "Documents/OPPO Share/",
        "Movies/OPPO Share/",
        "Music/OPPO Share/",
        "Pictures/OPPO Share/",
        "Download/OPPO Share/"
    )
    private val realmeShareDirs = arrayOf(
        "Realme Share/",
        "Documents/Realme Share/",
        "Movies/Realme Share/",
        "Music/Realme Share/",
        "Pictures/Realme Share/",
        "Download/Realme Share/"
    )
    /**
     * One of three per-brand share folder sets. addShareCategory picks this set or another
     * according to the brand string.
     */
    private val oneplusShareDirs = arrayOf(
        "OnePlusShare/",
        "OnePlus Share/",
        "Documents/OnePlus Share/",
        "Movies/OnePlus Share/",
        "Music/OnePlus Share/",
        "Pictures/OnePlus Share/",
        "Download/OnePlus Share/"
    )
    /**
     * Covers both a top-level Bluetooth folder and one under Download. hasFileInDir-style checks
     * are not applied to this list, because the Bluetooth entry is always added.
     */
    private val bluetoothDirs = arrayOf(
        "bluetooth/",
        "Download/Bluetooth/"
    )

    // Icons in the same order as packageNames
    private val iconIds = arrayOf(
        DrawableResources.file_facebook_icon,
        DrawableResources.file_whatsapp_icon,
        DrawableResources.file_bbm_icon,
        DrawableResources.file_zalo_icon,
        DrawableResources.file_line_icon,
        DrawableResources.main_category_qq,
        DrawableResources.main_category_wechat,
        DrawableResources.file_telegram_icon,
        DrawableResources.file_imo_icon,
        DrawableResources.file_messager_plus_icon
    )
    private val packageNames = arrayOf(
        "com.facebook.orca",
        "com.whatsapp",
        "com.bbm",
        "com.zing.zalo",
        "jp.naver.line.android",
        "com.tencent.mobileqq",
        "com.tencent.mm",
        "org.telegram.messenger",
        "com.imo.android.imoim",
        "org.telegram.plus"
    )

    /**
     * Set on each getCategoryItems call. saveInstallCacheState then uses it as the preference key.
     * For a domestic build the value is "CN"; otherwise it is the ROM version string, or empty
     * when that is null.
     */
    private var currentRegion: String = "CN"
    /**
     * Built on first use by walking packageNames and taking iconIds at the same index. For
     * example, index 1 maps the second package to the second icon. addAppItem uses the map to
     * prefer a bundled icon, and getMainSuperInitList uses it in reverse to recover a package from
     * an icon id.
     */
    private val packageIconMap: Lazy<HashMap<String, Int>> = lazy {
        val map = HashMap<String, Int>()
        val size = packageNames.size
        for (i in 0 until size) {
            map[packageNames[i]] = iconIds[i]
        }
        map
    }
    /**
     * The root is resolved once per process and falls back to an empty string when no directory is
     * returned. A later change of volume is not picked up.
     */
    private val storageRoot: Lazy<String> = lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext()) ?: ""
    }
    /**
     * The device policy is read only once, and the result is cached for the life of the process.
     */
    private val solleToDisabledLazy: Lazy<Boolean> = lazy {
        isSolleToDisabled()
    }

    /**
     * Appends the fixed entries in this order: download, share, remote PC control, Bluetooth, then
     * the PC-connect and work-space entries when their conditions hold. Each entry carries an
     * explicit position, so the trailing-position pass in getCategoryItems, which runs before this
     * method, never touches them.
     */
    private fun addExtraCategories(context: Context, mainCategoryItemList: MutableList<CategoryItem>) {
        val downloadBean = CategoryItem(
            64,
            context.getString(FileManagerStringIds.download),
            DrawableResources.main_category_download,
            0L,
            0L,
            null,
            0
        ).apply {
            // The subtitle repeats the package string so that findSourceByPackage, which compares
            // the subtitle first, can find this entry.
            setPackageName("com.oplus.download")
            setSubtitle("com.oplus.download")
            // setCount receives a string resource id here rather than a number of files; the other
            // fixed entries do the same.
            setCount(FileManagerStringIds.download)
            setFilePaths(downloadDirs)
            setPosition(32)
        }
        mainCategoryItemList.add(downloadBean)
        // Share may be skipped, and the remote PC control entry is always added but may be hidden.
        // The resulting list length therefore varies from call to call.
        addShareCategory(context, mainCategoryItemList)
        addRemotePcControl(context, mainCategoryItemList)
        val bluetoothBean = CategoryItem(
            256,
            context.getString(FileManagerStringIds.bluetooth),
            DrawableResources.main_category_bluetooth,
            0L,
            0L,
            null,
            0
        ).apply {
            setPackageName("com.oplus.blue.tooth")
            setSubtitle("com.oplus.blue.tooth")
            setCount(FileManagerStringIds.bluetooth)
            setFilePaths(bluetoothDirs)
            setPosition(128)
        }
        mainCategoryItemList.add(bluetoothBean)
        val pcConnectProvider = PCConnectAction
        // The PC-connect entry is rebuilt only while a PC is connected. Its folders come from the
        // connection provider instead of a static array.
        if (pcConnectProvider.isPcConnected()) {
            val pcConnectBean = CategoryItem(
                1005,
                context.getString(FileManagerStringIds.hey_pc_name),
                DrawableResources.pc_connect_icon,
                0L,
                0L,
                null,
                0
            ).apply {
                setPackageName("com.oplus.pcconnect")
                setSubtitle("com.oplus.pcconnect")
                setCount(FileManagerStringIds.hey_pc_name)
                setPosition(256)
                setFilePaths(pcConnectProvider.getPcPaths())
            }
            mainCategoryItemList.add(pcConnectBean)
            // The statistics event fires each time the list is built while connected, not once per
            // connection.
            StatisticsUtils.reportSimpleEvent(context, "pc_connect")
        }
        // The work-space name is fetched even when the condition below fails and the entry is not
        // added.
        val oWorkName = StorageUtils.getWorkSpaceName(2)
        if (SuperAppConditions.isOworkConditionMet(context)) {
            val oworkBean = CategoryItem(
                2050,
                oWorkName,
                DrawableResources.main_category_owork,
                0L,
                0L,
                null,
                0
            ).apply {
                setPackageName("com.oplus.owork")
                setSubtitle("com.oplus.owork")
                setCount(StorageUtils.getWorkSpaceResId(2))
                setPosition(1024)
                setFilePaths(oworkDirs)
            }
            mainCategoryItemList.add(oworkBean)
        }
    }

    /**
     * Reads a boolean policy value with a default of false, so a missing setting counts as not
     * disabled. The result is logged and returned unchanged.
     */
    private fun customizeSolleToDisabled(): Boolean {
        val solletoDisableByCustomize = OplusDevicepolicyManager.getInstance()
            .getBoolean(
                "customize_set_solleto_disabled",
                1,
                false
            )
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "isSolleToDisabledByCustomize $solletoDisableByCustomize"
        )
        return solletoDisableByCustomize
    }

    @JvmStatic
    private fun isSolleToDisabledFlag() = solleToDisabledLazy.value

    @JvmStatic
    fun hasFileInDir(dir: File): Boolean {
        if (!dir.exists()) {
            return false
        }
        if (!dir.isDirectory) {
            return false
        }
        // A null listing, for example from an unreadable folder, counts as having no files.
        val fileList = JavaFileHelper.listFileObjects(dir) ?: return false
        if (fileList.isEmpty()) {
            return false
        }
        for (next in fileList) {
            if (next.isDirectory) {
                // The recursion only short-circuits on true, so a false result from one subfolder
                // lets the loop move on to its siblings.
                if (hasFileInDir(next)) {
                    return true
                }
            } else if (next.exists()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    private fun addRemotePcControl(context: Context, mainCategoryItemList: MutableList<CategoryItem>) {
        // Folders are resolved against this root. addShareCategory resolves against the primary
        // external storage directory instead.
        val storagePath = VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
        val hasFileDirs: MutableList<String> = ArrayList()
        for (remoteDir in remotePcControlDirs) {
            if (hasFileInDir(File(storagePath, remoteDir))) {
                hasFileDirs.add(remoteDir)
            }
        }
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "addRemotePcControl hasFile dir count:${hasFileDirs.size}"
        )
        val remotePcControlBean = CategoryItem(
            257,
            context.getString(FileManagerStringIds.remote_computer_file),
            DrawableResources.remote_mac_file,
            0L,
            0L,
            null,
            0
        ).apply {
            setPackageName(remotePcControlPackage)
            setSubtitle(remotePcControlPackage)
            setCount(FileManagerStringIds.remote_computer_file)
            setFilePaths(remotePcControlDirs)
            // Fixed position 2049 places this entry after the work space at 1024 and before app
            // items that fall back to 2097152 plus their index.
            setPosition(2049)
            setVisible(hasFileDirs.isNotEmpty())
        }
        mainCategoryItemList.add(remotePcControlBean)
    }

    @JvmStatic
    fun addShareCategory(context: Context, mainCategoryItemList: MutableList<CategoryItem>) {
        val brand = MyApplication.getBrand()
        val dirs: Array<String>
        val shareName: Int
        val shareValue: String
        // Two brand strings are compared exactly. Any other value, including null, uses the
        // default set.
        if (brand == "oneplus") {
            dirs = oneplusShareDirs
            shareName = FileManagerStringIds.oneplus_share
            shareValue = "com.oplus.oneplus.share"
        } else if (brand == "realme") {
            dirs = realmeShareDirs
            shareName = FileManagerStringIds.realme_share
            shareValue = "com.oplus.realme.share"
        } else {
            dirs = oppoShareDirs
            shareName = FileManagerStringIds.oppo_share
            shareValue = "com.oplus.oppo.share"
        }
        val myShareBean = CategoryItem(
            1004,
            context.getString(shareName),
            DrawableResources.main_category_share,
            0L,
            0L,
            null,
            0
        ).apply {
            setPackageName(shareValue)
            setSubtitle(shareValue)
            setCount(shareName)
            setFilePaths(dirs)
            setPosition(64)
        }
        // On a domestic build the entry is added unless the policy flag disables it. When that
        // flag is set, neither branch runs and the entry is omitted.
        if (!FeatureCompat.isOverseasVersion() && !isSolleToDisabledFlag()) {
            mainCategoryItemList.add(myShareBean)
        } else if (FeatureCompat.isOverseasVersion()) {
            // Overseas the share entry is only shown when one of its folders already holds files
            var hasShareFiles = false
            // runBlocking blocks the caller until the scan returns or the timeout fires. The
            // caller waits at most about one second for this decision.
            runBlocking {
                try {
                    // The scan stops at the first folder that holds any file, so the order of dirs
                    // affects only speed, not the result.
                    val scan = CoroutineScope(Dispatchers.IO).async {
                        var found = false
                        for (shareDir in dirs) {
                            if (hasFileInDir(File(Environment.getExternalStorageDirectory(), shareDir))) {
                                found = true
                                break
                            }
                        }
                        found
                    }
                    // On timeout, hasShareFiles keeps its initial false and the entry is left out
                    // for this build of the list.
                    withTimeout(1000L) {
                        hasShareFiles = scan.await()
                    }
                } catch (e: TimeoutCancellationException) {
                    FileLogger.debugWithTag(
                        "SuperAppHelper",
                        "check hasFileInDir timeout"
                    )
                }
            }
            if (hasShareFiles) {
                mainCategoryItemList.add(myShareBean)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getCategoryItems(context: Context): List<CategoryItem> {
        // This region derivation must match getInitAppList, because both use it as the key of the
        // install-state cache.
        val region = if (FeatureCompat.isOverseasVersion()) {
            (PropertyCompat.romVersion ?: "")
        } else {
            "CN"
        }
        currentRegion = region
        FileLogger.infoWithTag("SuperAppHelper", "getCategoryItems region= $region")
        val mainCategoryItemList: MutableList<CategoryItem> = ArrayList()
        val initSaveList = ArrayList<SaveInitItem>()
        // The comparison ignores case. A ROM version string equal to "cn" in any case would also
        // take the domestic path.
        if (region.equals("CN", true)) {
            var configSuccess = false
            // The injected updater may be missing, which yields a null config and sends this
            // branch to the preference fallback.
            val configProvider = Injector.injectFactory<AliasViewUpdater>()
            val amplifyConfig = configProvider?.getCurrentAlias()
            var configCategoryList: List<CategoryAppBean>? = if (amplifyConfig != null) {
                // filterIsInstance drops any parsed element that is not a CategoryAppBean, so a
                // partly malformed list keeps only its valid beans.
                GsonUtil.toListSafe(amplifyConfig, CategoryAppBean::class.java).filterIsInstance<CategoryAppBean>()
            } else {
                null
            }
            // Both null and an empty list fall back to the list stored in preferences. A stored
            // list can still be null if the preference is unset.
            if (configCategoryList == null || configCategoryList.size == 0) {
                FileLogger.infoWithTag(
                    "SuperAppHelper",
                    "getCategoryItems cn cloudConfigCategoryList is empty"
                )
                val preferenceValue = PreferencesUtils.getString(
                    "cn_category_app_list",
                    "category_app_list"
                )
                configCategoryList = preferenceValue?.run { GsonUtil.toListSafe(this, CategoryAppBean::class.java).filterIsInstance<CategoryAppBean>() }
            }
            FileLogger.infoWithTag(
                "SuperAppHelper",
                "getCategoryItems cn configCategoryList size is ${configCategoryList?.size}"
            )
            // A non-null list counts as configured even when empty. In that case the built-in
            // defaults are added here, so the !configSuccess branch below only handles the null
            // case.
            if (configCategoryList != null) {
                val listSize = configCategoryList.size
                if (listSize > 0) {
                    for (i in 0 until listSize) {
                        // Each entry is added in cloud-control mode. An app appears only if
                        // installed and at least one of its folders already exists under external
                        // storage.
                        addAppItem(
                            context,
                            configCategoryList[i].mPackageName,
                            configCategoryList[i].mPaths,
                            true,
                            mainCategoryItemList,
                            initSaveList
                        )
                    }
                } else {
                    addDefaultItems(region, mainCategoryItemList, initSaveList, context)
                }
                configSuccess = true
            }
            if (!configSuccess) {
                FileLogger.debugWithTag(
                    "SuperAppHelper",
                    "cloudConfigApi configCategoryList is null"
                )
                addDefaultItems(region, mainCategoryItemList, initSaveList, context)
            }
        } else {
            // The preference holds package names joined by '#'. The exact region key is tried
            // first, then the "ALL" key.
            var customizeConfig = PreferencesUtils.getString(
                "filemanager_category_view_app_config",
                region
            )
            if (TextUtils.isEmpty(customizeConfig)) {
                customizeConfig = PreferencesUtils.getString(
                    "filemanager_category_view_app_config",
                    "ALL"
                )
            }
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "getCategoryItems: $currentRegion + package=$customizeConfig"
            )
            if (TextUtils.isEmpty(customizeConfig)) {
                addDefaultItems(region, mainCategoryItemList, initSaveList, context)
            } else {
                val dividerValue = "#"
                // For example, "a#b" gives two packages. A trailing '#' adds an empty element,
                // which goes through addAppItem like any other name.
                val configList = customizeConfig!!.split(dividerValue.toRegex()).toTypedArray()
                val listSize = configList.size
                FileLogger.infoWithTag(
                    "SuperAppHelper",
                    "getCategoryItems packagenameList size= $listSize ${configList.getOrNull(1)}"
                )
                for (i in 0 until listSize) {
                    // Passing null paths makes addAppItem read each package's folder list from
                    // preferences under its package name. Non-cloud mode shows the app whether or
                    // not its folders exist.
                    addAppItem(
                        context,
                        configList[i],
                        null,
                        false,
                        mainCategoryItemList,
                        initSaveList
                    )
                }
            }
        }
        // Items without a fixed position are placed after the static menus in list order
        mainCategoryItemList.forEachIndexed { i, categoryItemBean ->
            if (categoryItemBean.getPosition() == 0) {
                // For example, the first app at index 0 gets 2097152 and the third gets 2097154.
                // This keeps config order while sorting after every fixed entry.
                categoryItemBean.setPosition(i + 2097152)
            }
        }
        // The fixed entries are appended after the position pass, so they keep their own
        // positions.
        addExtraCategories(context, mainCategoryItemList)
        // The cache records only app entries collected in initSaveList; fixed entries are not
        // stored.
        saveInstallCacheState(context, initSaveList, currentRegion)
        return mainCategoryItemList
    }

    /**
     * Only obtains the preference file handle; nothing is read or written here.
     */
    fun touchInstallCache(context: Context) {
        context.getSharedPreferences("app_install_state_cache", Context.MODE_PRIVATE)
    }

    /**
     * Concatenates, item by item, whatever BlacklistUtils.toList returns for each category's
     * folder list, keeping duplicates. The context argument is only checked for null; the list is
     * built from the application context.
     */
    fun collectBlacklistTypes(context: Context?): ArrayList<String> {
        val typeList = ArrayList<String>()
        if (context == null) {
            return typeList
        }
        val appList = getCategoryItems(MyApplication.getContext())
        if (appList.isNotEmpty()) {
            for (item in appList) {
                @Suppress("UNCHECKED_CAST")
                val blackList = BlacklistUtils.toList(item.fileList) as ArrayList<String>
                typeList.addAll(blackList)
            }
        }
        return typeList
    }

    /**
     * Both getters force their lazy value on first call.
     */
    private fun getPackageIconMap() = packageIconMap.value

    private fun getStorageRoot() = storageRoot.value

    /**
     * Used when no configured list is available. Each branch tries two packages, and each one is
     * added only if installed. Region codes are compared without case, and an overseas region that
     * is not listed gets the generic pair.
     */
    private fun addDefaultItems(
        region: String,
        mainCategoryItemList: MutableList<CategoryItem>,
        initSaveList: ArrayList<SaveInitItem>,
        context: Context
    ) {
        FileLogger.infoWithTag(
            "SuperAppHelper",
            "addDefaultItems= $region"
        )
        // Only overseas builds consult the region code. Domestic builds always try the same two
        // packages, whatever the region argument holds.
        if (FeatureCompat.isOverseasVersion()) {
            if (region.equals("ID", true)) {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.facebook.orca",
                    DrawableResources.file_facebook_icon,
                    FileManagerStringIds.facebook,
                    messengerDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.whatsapp",
                    DrawableResources.file_whatsapp_icon,
                    FileManagerStringIds.whatapp,
                    whatsAppDirs
                )
            } else if (region.equals("VN", true)) {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.zing.zalo",
                    DrawableResources.file_zalo_icon,
                    FileManagerStringIds.zalo,
                    zaloDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.facebook.orca",
                    DrawableResources.file_facebook_icon,
                    FileManagerStringIds.facebook,
                    messengerDirs
                )
            } else if (region.equals("TH", true) || region.equals("TW", true)) {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "jp.naver.line.android",
                    DrawableResources.file_line_icon,
                    FileManagerStringIds.line,
                    lineDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.facebook.orca",
                    DrawableResources.file_facebook_icon,
                    FileManagerStringIds.facebook,
                    messengerDirs
                )
            } else if (region.equals("UZ", true)) {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.imo.android.imoim",
                    DrawableResources.file_imo_icon,
                    FileManagerStringIds.imo,
                    imoDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "org.telegram.plus",
                    DrawableResources.file_messager_plus_icon,
                    FileManagerStringIds.messenger_plus,
                    telegramPlusDirs
                )
            } else if (region.equals("ZA", true) || region.equals(
                    "MD",
                    true
                ) || region.equals("RU", true)
            ) {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "org.telegram.messenger",
                    DrawableResources.file_telegram_icon,
                    FileManagerStringIds.telegram,
                    telegramDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.whatsapp",
                    DrawableResources.file_whatsapp_icon,
                    FileManagerStringIds.whatapp,
                    whatsAppDirs
                )
            } else {
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.facebook.orca",
                    DrawableResources.file_facebook_icon,
                    FileManagerStringIds.facebook,
                    messengerDirs
                )
                addOneApkInfo(
                    mainCategoryItemList,
                    initSaveList,
                    context,
                    "com.whatsapp",
                    DrawableResources.file_whatsapp_icon,
                    FileManagerStringIds.whatapp,
                    whatsAppDirs
                )
            }
        } else {
            addOneApkInfo(
                mainCategoryItemList,
                initSaveList,
                context,
                "com.tencent.mm",
                DrawableResources.main_category_wechat,
                FileManagerStringIds.string_wechat,
                weChatDirs
            )
            addOneApkInfo(
                mainCategoryItemList,
                initSaveList,
                context,
                "com.tencent.mobileqq",
                DrawableResources.main_category_qq,
                FileManagerStringIds.string_qq,
                qqDirs
            )
        }
    }

    /**
     * Adds one category for an installed package. Folders come from the paths argument or, when
     * that is empty, from preferences under the package name. A package that is not installed adds
     * nothing to either list, so it also drops out of the install cache.
     */
    private fun addAppItem(
        context: Context, packageName: String, paths: String?, isCloudControl: Boolean,
        mainCategoryItemList: MutableList<CategoryItem>, initSaveList: ArrayList<SaveInitItem>
    ) {
        val packageManager = context.packageManager
        val packageInfo: PackageInfo?
        val appName: String
        try {
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // loadLabel returns a CharSequence. A label that is not a plain String turns into an
            // empty name instead of being converted.
            appName = packageInfo?.applicationInfo?.loadLabel(packageManager) as? String ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            FileLogger.infoWithTag(
                "SuperAppHelper",
                "$packageName is not installed"
            )
            return
        }
        // An empty or null paths argument falls back to preferences. If that is also empty, the
        // else branch at the end records the package in the cache without adding a category.
        val filePaths = if (TextUtils.isEmpty(paths)) {
            PreferencesUtils.getString(
                "filemanager_category_view_app_config",
                packageName
            )
        } else {
            paths
        }
        if (!TextUtils.isEmpty(filePaths)) {
            val filePathArray = filePaths!!.split("#".toRegex()).toTypedArray()
            val filePathCount = filePathArray.size
            var isShowSuperApp = false
            for (i in 0 until filePathCount) {
                // Each folder is normalised to end with a separator. For example, "Pictures/X"
                // becomes "Pictures/X/", which matches the trailing-slash form of the built-in
                // lists.
                if (!filePathArray[i].endsWith(File.separator)) {
                    filePathArray[i] = filePathArray[i] + File.separator
                }
                // In cloud mode the loop keeps running after a hit so that every element still
                // gets its separator. The existence check itself stops once one folder is found.
                if (isCloudControl && !isShowSuperApp) {
                    isShowSuperApp = ShortcutUtils.fileExists(
                        Environment.getExternalStorageDirectory().path + File.separator + filePathArray[i]
                    )
                }
            }
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "$packageName: isShowSuperApp = $isShowSuperApp"
            )
            // A bundled icon id takes precedence, and the drawable then stays null. Only packages
            // missing from the map get their installed icon, and only on API 24 or above.
            val iconResourceId = getPackageIconMap()[packageName]
            val icon: Drawable? = if (iconResourceId == null) {
                try {
                    if (FileManagerUtils.isApi24OrAbove()) {
                        packageManager.getApplicationIcon(packageName)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    FileLogger.infoWithTag(
                        "SuperAppHelper",
                        "getIcon failed"
                    )
                    // A failure to load the icon ends the method, so that app is left out of both
                    // the category list and the cache.
                    return
                }
            } else {
                null
            }
            FileLogger.infoWithTag(
                "SuperAppHelper",
                "initMainCategoryItems appName = $appName icon i = ${packageName.length}"
            )
            // Non-cloud entries are always added. Cloud entries need an existing folder; otherwise
            // they are dropped from the cache too.
            if (!isCloudControl || isShowSuperApp) {
                val categoryBean = CategoryItem(
                    512,
                    appName,
                    iconResourceId ?: 0,
                    0L,
                    0L,
                    icon,
                    0
                )
                categoryBean.setPackageName(packageInfo?.packageName)
                categoryBean.setFilePaths(filePathArray)
                // This one package is inserted at index 0 in both lists, so the cached flag order
                // matches the category order.
                if (categoryBean.getPackageName() == "com.tencent.mm") {
                    mainCategoryItemList.add(0, categoryBean)
                    val initSaveBean = SaveInitItem(categoryBean.getPackageName(), appName)
                    initSaveList.add(0, initSaveBean)
                } else {
                    mainCategoryItemList.add(categoryBean)
                    val initSaveBean = SaveInitItem(categoryBean.getPackageName(), appName)
                    initSaveList.add(initSaveBean)
                }
            }
        } else {
            // Records a package with no folder configuration. The cache then keeps only its flag,
            // and getInitAppList uses the default label for it.
            val initSaveBean = SaveInitItem(packageName)
            initSaveList.add(initSaveBean)
        }
    }

    /**
     * Writes one "flag:name," or "flag," segment per saved item into the install-state preferences
     * under the region key. For example, [(pkg7, "Chat"), (pkg6, null)] becomes "7:Chat,6,". Any
     * exception while building the string is logged and the write is skipped.
     */
    private fun saveInstallCacheState(
        context: Context?,
        initSaveList: ArrayList<SaveInitItem>,
        region: String
    ) {
        if (context == null) {
            FileLogger.warnWithTag(
                "SuperAppHelper",
                "saveInstallCacheState invalid paramters"
            )
            return
        }
        try {
            val flagList = StringBuilder()
            for (initSaveBean in initSaveList) {
                val flag = getAppFlag(context, initSaveBean.packageName)
                // A package without a flag makes this concatenation produce the text "null".
                // getInitAppList has no case for that text and skips it.
                flagList.append(flag + (initSaveBean.appName?.let { ":$it" } ?: ""))
                flagList.append(",")
            }
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "saveInstallCacheState flagList: $flagList"
            )
            PreferencesUtils.putValue(
                "app_install_state_cache",
                region,
                flagList.toString()
            )
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "SuperAppHelper",
                "saveInstallCacheState error: $e"
            )
        }
    }

    /**
     * Flags 1 to 9 must stay in step with the cases in getInitAppList. Packages not listed, such
     * as the one added with telegramDirs, return null.
     */
    private fun getAppFlag(context: Context?, packageName: String?): String? {
        if (context == null || TextUtils.isEmpty(packageName)) {
            FileLogger.warnWithTag(
                "SuperAppHelper",
                "getAppFlag invalidate parameters"
            )
            return null
        } else {
            val flag = when (packageName) {
                "com.facebook.orca" -> "1"
                "com.whatsapp" -> "2"
                "com.bbm" -> "3"
                "com.zing.zalo" -> "4"
                "jp.naver.line.android" -> "5"
                "com.tencent.mobileqq" -> "6"
                "com.tencent.mm" -> "7"
                "com.imo.android.imoim" -> "8"
                "org.telegram.plus" -> "9"
                else -> null
            }
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "getAppFlag flag : $flag"
            )
            return flag
        }
    }

    /**
     * Adds a category only when the package is installed, using the given label and folders. The
     * cache entry has no name, so a later getInitAppList call shows the localized default label.
     * Callers ignore the returned flag.
     */
    private fun addOneApkInfo(
        mainCategoryItemList: MutableList<CategoryItem>, initSaveList: ArrayList<SaveInitItem>,
        context: Context, pkgName: String, iconId: Int, titleId: Int, paths: Array<String>
    ): Boolean {
        val isInstalled = PackageUtils.isInstalled(context, pkgName)
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "addOneApkInfo $pkgName installed $isInstalled"
        )
        if (isInstalled) {
            val mainCategoryItem = CategoryItem(
                512, context.getString(titleId),
                iconId, 0L, 0L, null, 0
            )
            mainCategoryItem.setPackageName(pkgName)
            mainCategoryItem.setFilePaths(paths)
            mainCategoryItemList.add(mainCategoryItem)
            initSaveList.add(SaveInitItem(pkgName))
        }
        return isInstalled
    }

    /**
     * For type 1, returns true when CategoryHelper marks the path as ignored. For type 3, the path
     * must also lie outside every folder of sourceList. Any other type returns false. A null
     * sourceList is treated as empty, which makes the second check pass.
     */
    fun matchCategoryFilter(
        context: Context, cleanType: Int, path: String?, exclusionPaths: String?,
        sizeArray: SparseArray<*>?, sourceList: List<CategoryItem>?
    ): Boolean {
        if (cleanType != 1) {
            if (cleanType != 3) {
                return false
            }
            if (CategoryHelper.isIgnoredPathWithType(path, exclusionPaths, sizeArray) && isNotQqOrWeChatFile(
                    path,
                    context,
                    sourceList ?: ArrayList()
                )
            ) {
                return true
            }
            return false
        } else if (CategoryHelper.isIgnoredPathWithType(path, exclusionPaths, sizeArray)) {
            return true
        }
        return false
    }

    /**
     * Returns false when the lowercased path contains the storage root, a separator and any item
     * folder, also lowercased. For example, with root "/sd" and folder "Download/", the path
     * "/sd/download/a.txt" returns false. Missing input returns true.
     */
    fun isNotQqOrWeChatFile(
        realFilePath: String?,
        context: Context?,
        items: List<CategoryItem>
    ): Boolean {
        if (realFilePath == null || context == null || items.isEmpty()) {
            return true
        }
        val path = realFilePath
        for (matchFilePaths in items) {
            val filePaths = matchFilePaths.fileList
            val lowPath = path.lowercase(Locale.getDefault())
            if (filePaths != null) {
                for (ph in filePaths) {
                    // The full folder path is built before the null check on ph. A null entry is
                    // therefore formatted once and then rejected by the condition below.
                    val filePath = getStorageRoot() + File.separator + ph
                    val filePathLow = filePath.lowercase(Locale.getDefault())
                    if (ph != null && lowPath.contains(filePathLow)) {
                        FileLogger.verboseWithTag(
                            "SuperAppHelper",
                            "isNotQQAndWeChatFile  yes it is  path = $lowPath"
                        )
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * ApiSelector chooses between reading the device policy and the constant false. The result is
     * cast to Boolean, so a non-Boolean result would throw.
     */
    private fun isSolleToDisabled(): Boolean {
        val disable = ApiSelector.selectByLightOs(
            { customizeSolleToDisabled() },
            { false }
        ) as Boolean
        return disable
    }

    /**
     * Rebuilds the category list and returns the first item, in list order, that has a folder
     * entry containing the given text. App items come before fixed entries, so for text present in
     * both, the app item wins. Empty or null input returns null.
     */
    fun findSourceByPath(context: Context, path: String?): CategoryItem? {
        if (path == null || path.isEmpty()) {
            return null
        }
        var sourceBean: CategoryItem? = null
        val mainItems = getCategoryItems(context)
        for (item in mainItems) {
            val filePaths = item.fileList
            var find: String? = null
            for (category in filePaths) {
                // The comparison is case-sensitive and tests whether the folder entry contains the
                // query, not the reverse. A full absolute path longer than the relative entry
                // therefore does not match.
                if (category!!.contains(path, false)) {
                    find = category
                    break
                }
            }
            if (find != null) {
                sourceBean = item
                break
            }
        }
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "find source bean from path $path result:$sourceBean"
        )
        return sourceBean
    }

    /**
     * Rebuilds the list and compares the subtitle, or the package name when the subtitle is null,
     * with the argument case-sensitively. Fixed entries set their subtitle to their package
     * string, so either key finds them.
     */
    fun findSourceByPackage(context: Context, packageName: String?): CategoryItem? {
        if (packageName == null || packageName.isEmpty()) {
            return null
        }
        var sourceBean: CategoryItem? = null
        val mainItems = getCategoryItems(context)
        for (item in mainItems) {
            val subtitle = if (item.getSubtitle() != null) item.getSubtitle() else item.getPackageName()
            if (subtitle.equals(packageName, false)) {
                sourceBean = item
                break
            }
        }
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "find source bean from pkgName $packageName result:$sourceBean"
        )
        return sourceBean
    }

    @Synchronized
    fun getInitAppList(ctx: Context?): ArrayList<AppItem>? {
        if (ctx == null) {
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "getInitAppList context is null"
            )
            return null
        }
        var region = (PropertyCompat.romVersion ?: "")
        if (!FeatureCompat.isOverseasVersion()) {
            region = "CN"
        }
        val appCache = PreferencesUtils.getString(
            "app_install_state_cache",
            region,
            null
        )
        FileLogger.debugWithTag(
            "SuperAppHelper",
            "getInitAppList appCache: $appCache region: $region"
        )
        if (TextUtils.isEmpty(appCache)) {
            FileLogger.errorWithTag(
                "SuperAppHelper",
                "getInitAppList appCache = null"
            )
            return null
        }
        // The trailing comma written by saveInstallCacheState leaves an empty last element, which
        // the check below skips.
        val appFlags = appCache!!.split(",".toRegex()).toTypedArray()
        val appList = ArrayList<AppItem>()
        for (flag in appFlags) {
            if (TextUtils.isEmpty(flag)) {
                continue
            }
            val contentList =
                flag.split(":").toTypedArray()
            if (contentList.isEmpty()) {
                continue
            }
            var item: AppItem? = null
            // An element after the colon overrides the localized default label. For example,
            // "7:Chat" gives the label "Chat", while "6" gives the default label for flag 6.
            // Unknown flags leave item null and are dropped.
            when (contentList[0]) {
                "1" -> item = AppItem(
                    DrawableResources.file_facebook_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.facebook
                    )
                )

                "2" -> item = AppItem(
                    DrawableResources.file_whatsapp_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.whatapp
                    )
                )

                "3" -> item = AppItem(
                    DrawableResources.file_bbm_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.bbm
                    )
                )

                "4" -> item = AppItem(
                    DrawableResources.file_zalo_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.zalo
                    )
                )

                "5" -> item = AppItem(
                    DrawableResources.file_line_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.line
                    )
                )

                "6" -> item = AppItem(
                    DrawableResources.main_category_qq,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.string_qq
                    )
                )

                "7" -> item = AppItem(
                    DrawableResources.main_category_wechat,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.string_wechat
                    )
                )

                "8" -> item = AppItem(
                    DrawableResources.file_imo_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.imo
                    )
                )

                "9" -> item = AppItem(
                    DrawableResources.file_messager_plus_icon,
                    if (contentList.size > 1) contentList[1] else ctx.getString(
                        FileManagerStringIds.messenger_plus
                    )
                )
            }
            if (item != null) {
                appList.add(item)
            }
        }
        return appList
    }

    /**
     * AppItem pairs an icon resource with a display label. SaveInitItem's null appName means only
     * the flag is cached.
     */
    data class AppItem(val resourceId: Int, val appName: String)
    data class SaveInitItem(val packageName: String, val appName: String? = null)

    /**
     * Converts cached app entries into categories with sizes of -1 and appends the fixed entries.
     * It returns null when the cache yields no apps, which also means no fixed entries are built
     * on that path.
     */
    fun getMainSuperInitList(): ArrayList<CategoryItem>? {
        val initAppList = getInitAppList(MyApplication.getContext())
        if (!initAppList.isNullOrEmpty()) {
            val mainCategoryItemList = ArrayList<CategoryItem>()
            for (item in initAppList) {
                val categoryBean =
                    CategoryItem(512, item.appName, item.resourceId, -1L, -1L, null, 0)
                // The package name is recovered by finding the first map entry whose icon id
                // equals the item's id. If no entry uses that icon, the package name is set to
                // null.
                categoryBean.setPackageName(getPackageIconMap().entries.firstOrNull { it.value == item.resourceId }?.key)
                mainCategoryItemList.add(categoryBean)
            }
            addExtraCategories(MyApplication.getContext(), mainCategoryItemList)
            FileLogger.debugWithTag(
                "SuperAppHelper",
                "getMainSuperInitList appList: " + mainCategoryItemList.size
            )
            return mainCategoryItemList
        }
        return null
    }

    /**
     * Returns a relative folder for two known package names and an empty string for any other
     * input, including null.
     */
    fun getPackageDirName(packageName: String?): String {
        val discoverPath = when (packageName) {
            "com.tencent.mobileqq" -> {
                "Tencent/QQfile_recv"
            }
            "com.tencent.mm" -> {
                "MicroMsg"
            }
            else -> {
                ""
            }
        }
        return discoverPath
    }
}
