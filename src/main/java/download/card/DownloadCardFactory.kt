/*
 * Builds a download transfer card from a Bundle, choosing the card type from its status and
 * progress values. It throws IllegalArgumentException when either key is missing.
 */
package download.card

import android.os.Bundle
import com.velvatra.common.utils.GsonUtil
import com.oplus.filemanager.cardwidget.download.DownloadCompleteCard
import com.oplus.filemanager.cardwidget.download.DownloadFailCard
import com.oplus.filemanager.cardwidget.download.DownloadingCard
import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard

object DownloadCardFactory {
    fun create(data : Bundle) : DownloadTransferCard{
        return when  {
            data.containsKey("status") && data.containsKey("progress") -> {
                val dataStatus = data.getInt("status")
                val dataProgress = data.getInt("progress", 0)
                val dataFiles = data.getString("files")
                // File names come from a JSON list; filterIsInstance drops any element that is not
                // a String.
                val dataNames = GsonUtil.toList(dataFiles, String::class.java).filterIsInstance<String>()

                when (dataStatus) {
                    1 -> {
                        // Without a count key, the count is the size of the name list; for example
                        // status 1, progress 40, files ["a","b"] and no taskId gives
                        // DownloadingCard(0, 40, [a, b], 2).
                        val dataCount = data.getInt("count", dataNames.size)
                        when  {
                            dataProgress == 100 -> {
                                val dataPath = data.getString("destPath") ?: ""
                                DownloadCompleteCard(dataNames, dataCount, dataPath)
                            }
                            else -> {
                                val dataTaskId = data.getInt("taskId", 0)
                                DownloadingCard(dataTaskId, dataProgress, dataNames, dataCount)
                            }
                        }

                    }
                    3 -> {
                        // This getString overload returns the "" default when the key is missing
                        // or maps to null.
                        val dataFailMsg = data.getString("failMsg", "")!!
                        DownloadFailCard(dataNames, dataFailMsg)
                    }
                    else -> {
                        // Any other status gives a downloading card with task id 0 and a count
                        // taken from the names, ignoring the count and taskId keys.
                        DownloadingCard(0, dataProgress, dataNames, dataNames.size)
                    }
                }
            }
            else -> {
                throw IllegalArgumentException("data is wrong")
            }
        }
    }
}
