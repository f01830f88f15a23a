/*
 * Builds StartActivityClickEntity objects that open file-manager screens: a label's file list, the
 * main screen flagged as coming from the label card, and label settings. Each builder makes a
 * fresh entity aimed at this app's package, packs its extras into one JSON string parameter, and
 * adds task flags; the builders share no state.
 */
package app.labels

import android.content.Intent
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.smartenginehelper.entity.StartActivityClickEntity
import org.json.JSONObject

class LabelCardIntents {
    private val tag = "LabelCardStartActivityUtil"

    fun buildLabelFileList(
        labelName: String,
        labelId: Long
    ): StartActivityClickEntity {
        return StartActivityClickEntity().apply {
            // Read from the application context on every call.
            packageName = MyApplication.getAppContext().packageName
            action = "oplus.intent.action.filemanager.LABEL_FILE_LIST"
            // E.g. name "Work" and id 3 give {"TITLE":"Work","labelId":3} under a single parameter
            // key.
            setParams("title_and_label_id", JSONObject().apply {
                put("TITLE", labelName)
                put("labelId", labelId)
            }.toString())
            category = "android.intent.category.DEFAULT"
            // CLEAR_TOP drops screens above an existing instance of the target; NEW_TASK allows
            // starting from a non-activity context.
            addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun buildLabelTabIntent(
        showAddLabelDialog: Boolean = false
    ): StartActivityClickEntity {
        FileLogger.debugWithTag(
            tag,
            "startFileManagerMainActivityLabelTab showAddLabelDialog:$showAddLabelDialog"
        )
        return StartActivityClickEntity().apply {
            packageName = MyApplication.getAppContext().packageName
            action = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
            // With the default false, only {"key_is_from_label_card":true} is sent.
            setParams("key_is_from_label_card", JSONObject().apply {
                put("key_is_from_label_card", true)
                if (showAddLabelDialog) {
                    put("from_label_card_show_rename_label_dialog", true)
                }
            }.toString())
            category = "android.intent.category.DEFAULT"
            // CLEAR_TASK plus NEW_TASK empties the existing task before the main screen starts.
            addFlag(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun buildLabelSettingsIntent(
        widgetCode: String
    ): StartActivityClickEntity {
        return StartActivityClickEntity().apply {
            packageName = MyApplication.getAppContext().packageName
            action = "com.oplus.filemanager.card.label.settings"
            // Same key as the file-list builders, but TITLE carries the widget code and no labelId
            // is sent.
            setParams("title_and_label_id", JSONObject().apply {
                put("TITLE", widgetCode)
            }.toString())
            category = "android.intent.category.DEFAULT"
            // Suppresses the opening transition for the settings screen.
            addFlag(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun buildLabelFileListWithAddDialog(
        labelName: String,
        labelId: Long
    ): StartActivityClickEntity {
        return StartActivityClickEntity().apply {
            packageName = MyApplication.getAppContext().packageName
            action = "oplus.intent.action.filemanager.LABEL_FILE_LIST"
            setParams("title_and_label_id", JSONObject().apply {
                put("TITLE", labelName)
                put("labelId", labelId)
                // Only difference from buildLabelFileList: this extra flag in the payload.
                put("show_add_file_dialog", true)
            }.toString() ?: "")
            category = "android.intent.category.DEFAULT"
            addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
