/*
 * Backs up the file manager's labels, settings, scan and sort modes, search history and third-app
 * file rows for the backup engine, each as one JSON file under backupPath. onCreate sets
 * backupPath from the engine config; onBackup then runs every writer in turn. Each writer builds a
 * list, serializes it with Gson and hands it to BRUtils.saveToFile with a descriptor for a fixed
 * file name. onPrepare and onPreview report a single unit of work. onDestroy reports completion,
 * using isCancel, which onCancel sets and onContinue clears.
 */
package com.oplus.filemanager.backuprestore

import android.content.Context
import android.os.Bundle
import app.compat2.FeatureCompat
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferencesUtils
import com.google.gson.Gson
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.filemanager.provider.FileLabelDbHelper
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.oplus.filemanager.provider.SearchHistoryDbHelper
import com.oplus.filemanager.provider.ThirdAppFileDbHelper
import labelcard.LabelCardWidgetCodeUtils
import java.io.File
import java.io.FileDescriptor

class FileManagerBackupPlugin : BackupPlugin() {

    /**
     * Lateinit: onCreate must run with a non-null engine config before any backup writer, or
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var backupPath: String
    /**
     * Only onDestroy reads this flag; the backup writers run to the end whether or not it is set.
     */
    var isCancel: Boolean = false

    override fun onPrepare(p0: Bundle?): Bundle {
        val resultBundle = Bundle()
        // One unit of work, matching the max and completed counts of 1 that onDestroy reports.
        ProgressHelper.putMaxCount(resultBundle, 1)
        return resultBundle
    }

    override fun onPreview(p0: Bundle?): Bundle {
        val resultBundle = Bundle()
        ProgressHelper.putMaxCount(resultBundle, 1)
        // Reports the fixed PREVIEW_SIZE of 1000L as the preview data size, whatever is actually
        // stored.
        ProgressHelper.putPreviewDataSize(resultBundle, PREVIEW_SIZE)
        return resultBundle
    }

    /**
     * Writers run in sequence with no catch, so an exception in one skips every writer after it;
     * each writes its own file, so the order only decides which files exist after a failure.
     */
    override fun onBackup(p0: Bundle?) {
        Logger2.verboseWithTag(TAG, "onBackup")
        backupFileLabels()
        backupFileMappings()
        backupLabelCardMapping()

        backupSettingValues()
        backupScanModeValues()
        backupOldSortMode()
        backupAllSortMode()
        backupAllSearchHistory()
        backupThirdAppFileDatas()
    }

    @Suppress("EmptyFunctionBlock")
    override fun onPause(p0: Bundle?) {
    }

    override fun onContinue(p0: Bundle?) {
        // Clearing the flag means a later onDestroy reports finished instead of cancelled.
        isCancel = false
    }

    override fun onCancel(p0: Bundle?) {
        isCancel = true
    }

    override fun onCreate(context: Context?, handler: BRPluginHandler?, brEngineConfig: BREngineConfig?) {
        super.onCreate(context, handler, brEngineConfig)
        // With a null config backupPath is never assigned, and the first writer fails when it
        // reads it.
        brEngineConfig?.let { config ->
            backupPath = config.backupRootPath + File.separator + "FileManager"
        }
    }

    override fun onDestroy(p0: Bundle?): Bundle? {
        val resultBundle = Bundle()
        // result code: 3 when cancelled, 1 when finished
        ProgressHelper.putBRResult(resultBundle, if (isCancel) 3 else 1)
        ProgressHelper.putMaxCount(resultBundle, 1)
        ProgressHelper.putCompletedCount(resultBundle, 1)
        val name = Thread.currentThread().name
        Logger2.debugWithTag(TAG, "onDestroy resultBundle = $resultBundle. $name")
        return resultBundle
    }

    fun backupFileLabels() {
        // Every label row is serialized as a JSON array; an empty table gives "[]".
        val allLabels = FileLabelDbHelper.getAllLabels()
        val leApps = Gson().toJson(allLabels)
        Logger2.verboseWithTag(TAG, "backupFileLabels backupContent = $leApps")
        //save object to file directly, not file path
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}FileLabelsBackup")
        BRUtils.saveToFile(fileDescriptor, leApps)
    }

    fun backupFileMappings() {
        // A null result becomes an empty list, so the file is still written, containing "[]".
        val fileLabelMappings = FileLabelMappingDBHelper.getAllMappings() ?: emptyList()
        val leApps = Gson().toJson(fileLabelMappings)
        Logger2.verboseWithTag(TAG, "backupFileMappings backupContent = $leApps")
        //save object to file directly, not file path
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}FileLabelsMappingBackup")
        BRUtils.saveToFile(fileDescriptor, leApps)
    }

    fun backupLabelCardMapping() {
        // Backs up the label card widget's in-memory cache list, not a database table.
        val fileLabelCardMapping = LabelCardWidgetCodeUtils.instance.getCacheList()
        val path = "$backupPath${File.separator}FileLabelCardMappingBackup"
        val backupContent: String = Gson().toJson(fileLabelCardMapping)
        Logger2.debugWithTag(TAG, "backupLabelCardMapping backupContent:$backupContent ")
        val fileDescriptor = getFileDescriptor(path)
        BRUtils.saveToFile(fileDescriptor, backupContent)
    }

    fun backupSettingValues() {
        val settingValueList = mutableListOf<BackupBean>()
        val backupKeyList = mutableListOf<String>()

        // The reduced feature set saves five switches and the full set ten; the list order is also
        // the order of entries in the JSON.
        if (FeatureCompat.isReducedFeatureSet()) {
            backupKeyList.add("need_show_hidden_files")
            backupKeyList.add("need_show_encrypt_box")
            backupKeyList.add("owork_function_show")
            backupKeyList.add("need_show_recent_camera_screenshot")
            backupKeyList.add("pref_android_data_access")
        } else {
            backupKeyList.add("need_show_hidden_files")
            backupKeyList.add("need_show_encrypt_box")
            backupKeyList.add("cloud_function_show")
            backupKeyList.add("cleanup_function_show")
            backupKeyList.add("owork_function_show")
            backupKeyList.add("k_docs_function_show")
            backupKeyList.add("tencent_docs_function_show")
            backupKeyList.add("third_app_search_function_show")
            backupKeyList.add("need_show_recent_camera_screenshot")
            backupKeyList.add("pref_android_data_access")
        }

        for (key in backupKeyList) {
            getSettingsValue(settingValueList, key)
        }
        val backupContent = Gson().toJson(settingValueList)
        Logger2.verboseWithTag(TAG, "backupSettingValues backupContent = $backupContent")
        //save object to file directly, not file path
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}SettingValuesBackup")
        BRUtils.saveToFile(fileDescriptor, backupContent)
    }

    fun getSettingsValue(
        settingValueList: MutableList<BackupBean>, key: String
    ) {
        // Example: if "cloud_function_show" was never stored the value becomes true, but a stored
        // false is kept; keys not named below keep whatever getBoolean returns.
        var booleanSettingsValue =
            PreferencesUtils.getBoolean(key = key)
        // a switch that was never stored is backed up with its default state
        when (key) {
            "cloud_function_show", "cleanup_function_show", "owork_function_show", "k_docs_function_show", "tencent_docs_function_show", "need_show_encrypt_box", "pref_android_data_access" ->
                if (!PreferencesUtils.contains(key = key)) {
                    booleanSettingsValue = true
                }
            "third_app_search_function_show", "need_show_recent_camera_screenshot" ->
                if (!PreferencesUtils.contains(key = key)) {
                    booleanSettingsValue = false
                }
        }
        Logger2.verboseWithTag(
            TAG, "getSettingsValue key = $key  value = $booleanSettingsValue"
        )

        // Only the key and the boolean are set; the other BackupBean fields keep their defaults.
        settingValueList.add(BackupBean(key, settingValue = booleanSettingsValue))
    }

    fun backupScanModeValues() {
        val sacnModeValueList = mutableListOf<BackupBean>()
        // Nine keys are read; a key that is absent is saved with the value 0.
        getScanModeKeyAndValue(sacnModeValueList, ALBUM_SCAN_MODE_SP_KEY)
        getScanModeKeyAndValue(sacnModeValueList, "audio_scan_mode4")
        getScanModeKeyAndValue(sacnModeValueList, "audio_scan_mode2")
        getScanModeKeyAndValue(sacnModeValueList, DOC_SCAN_MODE_SP_KEY)
        getScanModeKeyAndValue(sacnModeValueList, APK_SCAN_MODE_SP_KEY)
        getScanModeKeyAndValue(sacnModeValueList, COMPRESS_SCAN_MODE_SP_KEY)
        getScanModeKeyAndValue(sacnModeValueList, SUPER_SCAN_MODE_SP_KEY)

        getScanModeKeyAndValue(sacnModeValueList, FILE_LABEL_SCAN_MODE_SP_KEY)
        getScanModeKeyAndValue(sacnModeValueList, FILE_BROWSER_SCAN_MODE_SP_KEY)
        val backupContent = Gson().toJson(sacnModeValueList)
        Logger2.verboseWithTag(TAG, "backup sacnModeValueList backupContent = $backupContent")
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}ScanModeValuesBackup")
        BRUtils.saveToFile(fileDescriptor, backupContent)
    }

    fun getScanModeKeyAndValue(
        sacnModeValueList: MutableList<BackupBean>, key: String
    ) {
        // Missing keys are read with the default 0, so each listed key gets an entry.
        val scanModeValue = FileManagerConfig.getInt(key, 0)
        sacnModeValueList.add(BackupBean(key, scanMode = scanModeValue))
    }

    /**
     * Writes three files holding fixed entries instead of reading preferences: one entry each in
     * the first two, two in the third.
     */
    fun backupOldSortMode() {
        //save object to file directly, not file path
        val xSpaceModeList = mutableListOf<BackupBean>()
        var fileDescriptor: FileDescriptor?
        var xScaneModeJson: String

        //回收站排序规则
        xSpaceModeList.add(
            BackupBean(
                null, null, 0, 99,
                true
            )
        )
        xScaneModeJson = Gson().toJson(xSpaceModeList)
        fileDescriptor = getFileDescriptor("$backupPath${File.separator}RecycleBinSortMode")
        BRUtils.saveToFile(fileDescriptor, xScaneModeJson)
        // Clearing the shared list keeps the previous file's entry out of the next file.
        xSpaceModeList.clear()

        //特定类型排序规则
        xSpaceModeList.add(
            BackupBean(
                null, null, 0, 9,
                true
            )
        )
        xScaneModeJson = Gson().toJson(xSpaceModeList)
        fileDescriptor = getFileDescriptor("$backupPath${File.separator}ParticularSortMode")
        BRUtils.saveToFile(fileDescriptor, xScaneModeJson)
        xSpaceModeList.clear()

        //分类和文件管理通用排序规则
        xSpaceModeList.add(
            BackupBean(
                null, null, 0, 9,
                true
            )
        )
        xSpaceModeList.add(
            BackupBean(
                null, null, 0, 0,
                true
            )
        )
        xScaneModeJson = Gson().toJson(xSpaceModeList)
        fileDescriptor = getFileDescriptor("$backupPath${File.separator}CategoryAndBrowserSortMode")
        BRUtils.saveToFile(fileDescriptor, xScaneModeJson)
    }

    fun backupAllSortMode() {
        //save object to file directly, not file path
        val xSpaceModeList = mutableListOf<BackupBean>()
        val fileDescriptor: FileDescriptor?
        val xScaneModeJson: String

        // Example: stored "k"=3 and "k_order"=true give BackupBean("k", null, 0, 3, true); a
        // missing or non-Boolean "_order" gives null; non-Int values are skipped. If preferences
        // are null the file still gets "[]".
        val preferences = PreferencesUtils.getAppPreferences("com.velvatra_preferences")
        val all: Map<String, *>? = preferences?.all
        all?.keys?.forEach { key ->
            when (val any = all[key]) {
                is Int -> {
                    val desc = all[key + "_order"] as? Boolean
                    xSpaceModeList.add(
                        BackupBean(
                            key, null, 0, any, desc
                        )
                    )
                    Logger2.verboseWithTag(TAG, "key:$key value is Int $any  desc:$desc")
                }
            }
        }
        xScaneModeJson = Gson().toJson(xSpaceModeList)
        fileDescriptor = getFileDescriptor("$backupPath${File.separator}FileManagerAllSortMode")
        BRUtils.saveToFile(fileDescriptor, xScaneModeJson)
    }

    fun backupAllSearchHistory() {
        // Unlike the mappings backup, a null result writes no file at all.
        val allHistorySearch = SearchHistoryDbHelper.getAll() ?: return

        val backupString = Gson().toJson(allHistorySearch)
        Logger2.verboseWithTag(TAG, "backupAllSearchHistory backupContent = $backupString")
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}AllSearchHistoryList")
        BRUtils.saveToFile(fileDescriptor, backupString)
    }

    fun backupThirdAppFileDatas() {
        // The whole table is serialized; restore merges it back through
        // ThirdAppFileDataRestoreHelper.
        val allThirdAppFileDatas = ThirdAppFileDbHelper.queryAll()
        val leApps = Gson().toJson(allThirdAppFileDatas)
        Logger2.verboseWithTag(TAG, "backupThirdAppFileDatas backupContent = $leApps")
        val fileDescriptor = getFileDescriptor("$backupPath${File.separator}FileThirdAppDataBackup")
        BRUtils.saveToFile(fileDescriptor, leApps)
    }

    companion object {
        const val TAG = "FileManagerBackupPlugin"

        private const val COMPRESS_SCAN_MODE_SP_KEY = "compress_scan_mode"
        private const val APK_SCAN_MODE_SP_KEY = "apk_scan_mode"
        private const val DOC_SCAN_MODE_SP_KEY = "doc_scan_mode"
        private const val ALBUM_SCAN_MODE_SP_KEY = "album_scan_mode"
        private const val AUDIO_SCAN_MODE_SP_KEY = "audio_scan_mode"
        private const val SUPER_SCAN_MODE_SP_KEY = "super_scan_mode"
        private const val FILE_LABEL_SCAN_MODE_SP_KEY = "file_label_scan_mode"
        private const val FILE_BROWSER_SCAN_MODE_SP_KEY = "file_browser_scan_mode"
        private const val PREVIEW_SIZE = 1000L
    }
}
