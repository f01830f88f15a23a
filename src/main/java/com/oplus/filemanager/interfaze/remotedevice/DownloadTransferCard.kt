/*
 * Describes the state of a file download as a card whose fields are serialized to JSON, with
 * subclasses supplying the page ID. Status uses the companion codes, progress runs toward
 * PROGRESS_MAX, and isMilestone marks the states worth reporting. A process-wide flag in the
 * companion records whether the fluid cloud is shown.
 */
package com.oplus.filemanager.interfaze.remotedevice

import androidx.annotation.Keep
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.GsonUtil
import org.json.JSONObject

@Keep
abstract class DownloadTransferCard(
    val status: Int,
    val progress: Int,
    val files: List<String>,
    val appIcon: String = "@drawable/ic_launcher_filemanager",
    val appName: String = MyApplication.getContext().getString(FileManagerStringIds.file_mana_app_name),
    var fileIcon: String = "",
) {

    /**
     * 页面 ID 标识。
     */
    abstract fun pageId(): String

    /**
     * title and subTitle are not constructor parameters, so callers set them after creating the
     * card and before calling toJSON.
     */
    var title = ""
    var subTitle = ""

    fun toJSON(): JSONObject {
        return JSONObject(GsonUtil.toJson2(this))
    }

    /**
     * 判断当前卡片状态是否为“里程碑”状态。
     *
     * @return Boolean 下载中且进度为 0 或 100，或处于等待/失败状态时返回 true。
     */
    fun isMilestone(): Boolean {
        // Example: status 1 with progress 0 or 100 gives true, while progress 50 gives false;
        // status 0 gives false whatever the progress.
        return if (status == STATUS_DOWNLOADING) {
            // 下载中状态下，包含了初始停滞(progress=0)和完成(progress=100)节点也认为是里程碑
            progress == 0 || progress == PROGRESS_MAX
        } else {
            // 等待、失败状态视为里程碑
            status == STATUS_FAIL || status == STATUS_WAIT
        }
    }

    companion object {
        const val STATUS_DEFAULT = 0

        const val STATUS_DOWNLOADING = 1

        const val STATUS_WAIT = 2

        const val STATUS_FAIL = 3

        const val PROGRESS_MAX = 100


        /**
         * @desc 流体云显示状态。
         */
        private var showFluidCloud = false
        /**
         * The flag lives in the companion, so it is shared by every card and every subclass rather
         * than stored per instance.
         */
        fun isShowFluidCloud(): Boolean {
            return showFluidCloud
        }

        fun setShowFluidCloud(show: Boolean) {
            showFluidCloud = show
        }

    }
}
