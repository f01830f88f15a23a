/*
 * Works out which file a card-widget click refers to, then opens it, browses to it or sends the
 * user to a file manager page, and finishes itself. onCreate runs three loaders in a fixed order:
 * recent-card index, then label-card JSON, then an item-info path. Each later loader runs only
 * while currentFileBean is still null. The loaders set the shared fields currentFileBean,
 * fromItemInfo and shouldReportRecent, and onCreate reads them to choose the outcome. Ordinary
 * files go through FileActionOpen, whose observer decides when the activity finishes.
 */
package com.oplus.filemanager.cardwidget.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.filemanager.cardwidget.provider.RecentFilesCardWidgetProvider
import com.oplus.filemanager.recent.utils.RecentManager
import app.result.RecentFileEntity
import app.filemanager.intent.FileManagerIntents
import org.apache.commons.io.FilenameUtils
import org.json.JSONException
import org.json.JSONObject

class CardWidgetOpenFileActivity : AppCompatActivity() {

    /**
     * Set by the first loader that produces a bean; if it is still null after all three loaders,
     * onCreate finishes without opening anything.
     */
    private var currentFileBean: BaseFileBean? = null
    /**
     * Becomes true whenever the "itemInfo" extra is present, even if it is empty. For special file
     * types it selects navigateToRecentCardPage instead of openFileManagerFromLabel.
     */
    private var fromItemInfo = false
    /**
     * Passed to the open builder as both the recent flag and the finish-on-open flag, and also
     * gates the success report in onDialogResult.
     */
    private var shouldReportRecent = true

    /**
     * The JSON keys differ from the bean fields: "filePath" fills path and "fileModified" fills
     * dateModified. A missing key or malformed text throws inside apply before the assignment, so
     * currentFileBean stays null and the item-info loader runs next.
     */
    private fun loadLabelCardFile() {
        val fileBeanText: String? = intent?.extras?.getString("fileBaseBean")
        if (fileBeanText != null) {
            try {
                val json = JSONObject(fileBeanText)
                currentFileBean = BaseFileBean().apply {
                    displayName = json.getString("displayName")
                    path = json.getString("filePath")
                    localType = json.getInt("localType")
                    size = json.getLong("size")
                    dateModified = json.getLong("fileModified")
                }
            } catch (e: JSONException) {
                FileLogger.debugWithTag(TAG, "checkIsFromLabelCard json $e")
            }
        }
        // Set even when the extra is absent or parsing failed.
        shouldReportRecent = true
        FileLogger.debugWithTag(TAG, "checkLabelCardFile fileBeanText：$fileBeanText  $currentFileBean")
    }

    private fun loadRecentCardFile() {
        // A missing "index" extra defaults to -1, so no recent file is used and the other
        // sources are tried. The card's click params carry the index as text.
        val itemIndex = IntentExtrasUtil.getStringExtra(intent, "index")?.toIntOrNull()
            ?: IntentExtrasUtil.getIntExtra(intent, "index", -1)
        val recentList = RecentFilesCardWidgetProvider.getRecentFiles()
        // Out-of-range indexes are ignored. With three recent files, index 3 or the default -1
        // leaves currentFileBean null.
        if (itemIndex >= 0 && itemIndex < recentList.size) {
            currentFileBean = recentList[itemIndex]
            // Records the chosen entry in the provider as the opened file.
            RecentFilesCardWidgetProvider.setOpenFile(recentList[itemIndex] as RecentFileEntity)
            shouldReportRecent = true
            FileLogger.debugWithTag(TAG, "checkRecentCardFile：index$itemIndex  $currentFileBean")
        }
    }

    private fun loadFileFromItemInfo() {
        val filePath = IntentExtrasUtil.getStringExtra(intent, "itemInfo")
        FileLogger.debugWithTag(TAG, "checkRecentCardFileData -> filePath = $filePath")
        if (filePath != null) {
            // An empty path builds no bean but still marks fromItemInfo, so onCreate then
            // finishes. The statistic is sent only for a non-empty path.
            if (filePath.isNotEmpty()) {
                val fileBean = BaseFileBean().apply {
                    path = filePath
                    val ext = FilenameUtils.getExtension(filePath)
                    // The type comes only from the extension, falling back to 1 when the helper
                    // returns null. For "/a/b.zip", the extension passed is "zip".
                    localType = FileTypeHelper.getLocalTypeByExtension(ext) ?: 1
                }
                currentFileBean = fileBean
                reportRecentFileOpen(filePath)
            }
            fromItemInfo = true
        }
    }

    // These local types are routed to a file manager page instead of being opened directly
    private fun isSpecialFileType(fileBean: BaseFileBean): Boolean =
        fileBean.localType == 128 ||
            fileBean.localType == FileTypeHelper.TYPE_ZIP ||
            fileBean.localType == FileTypeHelper.TYPE_RAR ||
            fileBean.localType == FileTypeHelper.TYPE_JAR ||
            fileBean.localType == FileTypeHelper.TYPE_7Z

    private fun openFileManagerFromLabel() {
        val intent = Intent().apply {
            action = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
        }
        val jsonObject = JSONObject()
        jsonObject.put("key_is_from_label_card", true)
        // The flag is sent as a JSON string under the same key, not as a boolean extra.
        intent.putExtra("key_is_from_label_card", jsonObject.toString())
        startActivity(intent)
        reportAction("2", "label")
        finish()
    }

    /**
     * A null, empty or non-numeric cardType, or -1, opens the main file manager page. For example,
     * "abc" fails toInt and becomes -1. Any other number picks its action from
     * FileManagerIntents.getAction.
     */
    private fun navigateToRecentCardPage(intent: Intent) {
        val cardTypeStr = IntentExtrasUtil.getStringExtra(intent, "cardType")
        FileLogger.debugWithTag(TAG, "navigateToRecentCardPage -> cardType = $cardTypeStr")
        val cardType = cardTypeStr?.let {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                FileLogger.errorWithTag(TAG, "navigateToRecentCardPage -> cardType parse error = $e")
                -1
            }
        }
        if (cardTypeStr.isNullOrEmpty() || cardType == null || cardType == -1) {
            val intent1 = Intent().apply {
                action = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
            }
            startActivity(intent1)
            reportAction("1", "main")
            finish()
        } else {
            val action = FileManagerIntents.getAction(cardType)
            val recentIntent = Intent().apply {
                this.action = action
                // The original string is forwarded, not the parsed number.
                putExtra("cardType", cardTypeStr)
                putExtra("isFromRecentCardWidget", IntentExtrasUtil.getStringExtra(intent, "isFromRecentCardWidget"))
                putExtra("sourceAppName", IntentExtrasUtil.getStringExtra(intent, "sourceAppName"))
                // Starts the page in a fresh task, clearing any activities already in that task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(recentIntent)
            reportAction("1", "super")
            finish()
        }
    }

    private fun reportRecentFileOpen(filePath: String) {
        val params = mutableMapOf<String, String>()
        val extension = FilenameUtils.getExtension(filePath)
        params["file_extension"] = extension
        // Only the extension is reported. FilenameUtils gives an empty string for a path with no
        // extension.
        StatisticsUtils.reportMapEvent(MyApplication.getAppContext(), "recent_file_open_from_card", params)
    }

    private fun reportAction(entry: String, item: String) {
        // Entry "1" is used for recent, main, super and fileBrowser launches, and "2" for the
        // label launch.
        StatisticsUtils.reportEntryLaunch(this, "com.android.launcher", entry, item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadRecentCardFile()
        if (currentFileBean == null) {
            loadLabelCardFile()
        }
        if (currentFileBean == null) {
            loadFileFromItemInfo()
        }
        val fileBean = currentFileBean
        if (fileBean == null) {
            finish()
            return
        }
        // A selected bean opens the browser at its localPath instead of opening the file.
        if (fileBean.selected) {
            val intent = Intent().apply {
                action = "oplus.intent.action.filemanager.BROWSER_FILE"
                putExtra("CurrentDir", currentFileBean?.localPath)
                putExtra("fromDetail", true)
            }
            startActivity(intent)
            reportAction("1", "fileBrowser")
            finish()
        } else if (isSpecialFileType(fileBean)) {
            if (fromItemInfo) {
                navigateToRecentCardPage(intent)
            } else {
                openFileManagerFromLabel()
            }
        } else {
            // Ordinary files are opened through the action builder. The observer below finishes
            // the activity on failure or when the dialog closes.
            val openAction = FileActionOpen.Companion.Builder(this, fileBean)
                .setRecent(shouldReportRecent)
                .setFinishOnOpen(shouldReportRecent)
                .build()
            openAction.attachObserver(object : FileOpenObserver(this@CardWidgetOpenFileActivity) {
                override fun onDialogResult(result: Boolean, extra: Any?) {
                    FileLogger.debugWithTag(TAG, "onActionDone result $result")
                    // On success the bean is handed to RecentManager as its delegate. On success
                    // the activity is not finished here, so finishing is left to the
                    // finish-on-open setting or to onDialogClosed.
                    if (result && shouldReportRecent) {
                        reportAction("1", "recent")
                        RecentManager.getInstance().setDelegate(currentFileBean)
                    }
                    if (!result) {
                        this@CardWidgetOpenFileActivity.finish()
                    }
                }

                override fun onDialogClosed() {
                    super.onDialogClosed()
                    this@CardWidgetOpenFileActivity.finish()
                }
            })
        }
    }

    companion object {
        private const val TAG = "CardWidgetOpenFileActivity"
    }
}
