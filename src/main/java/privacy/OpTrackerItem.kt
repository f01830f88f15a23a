/*
 * Holds one aggregated operation record: the operation, its time and path, the source and target
 * directories, and file counts split by media type. increaseCount always adds to allCount and adds
 * to at most one of the image, audio or video buckets, so allCount can be larger than the sum of
 * the three. toMap turns every field into a string keyed by OpKey.
 */
package privacy

import com.oplus.tool.trackinglib.GLog
import com.oplus.tool.trackinglib.MediaType
import com.oplus.tool.trackinglib.OpKey
import com.oplus.tool.trackinglib.OpType

data class OpTrackerItem(
            var op: OpType = OpType.OTHERS,
            var opTime: String = "",
            var opPath: String = "",
            var dirPath: String = "",
            var tgtDirPath: String = "",
            var allCount: Int = 0,
            var imageCount: Int = 0,
            var audioCount: Int = 0,
            var videoCount: Int = 0
    ) { 
        /**
         * Every field is compared, counts included, so an item's equality and hash change as its
         * counts grow. An item added to a hash set before counting can no longer be found there
         * afterwards.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpTrackerItem) return false
            return op == other.op &&
                   opTime == other.opTime &&
                   opPath == other.opPath &&
                   dirPath == other.dirPath &&
                   tgtDirPath == other.tgtDirPath &&
                   allCount == other.allCount &&
                   imageCount == other.imageCount &&
                   audioCount == other.audioCount &&
                   videoCount == other.videoCount
        }

        /**
         * Folds the same fields that equals compares, using the multiplier 31, which keeps
         * hashCode consistent with equals.
         */
        override fun hashCode(): Int {
            var result = op.hashCode()
            result = 31 * result + opTime.hashCode()
            result = 31 * result + opPath.hashCode()
            result = 31 * result + dirPath.hashCode()
            result = 31 * result + tgtDirPath.hashCode()
            result = 31 * result + allCount.hashCode()
            result = 31 * result + imageCount.hashCode()
            result = 31 * result + audioCount.hashCode()
            result = 31 * result + videoCount.hashCode()
            return result
        }

        /**
         * For MEDIA_TYPE_NONE the count goes only to allCount and a debug line is logged. Any
         * other unlisted type also raises only allCount.
         */
        fun increaseCount(mediaType: MediaType, count: Int) {
            allCount += count
            when (mediaType) {
                MediaType.MEDIA_TYPE_IMAGE -> imageCount += count
                MediaType.MEDIA_TYPE_AUDIO -> audioCount += count
                MediaType.MEDIA_TYPE_VIDEO -> videoCount += count
                MediaType.MEDIA_TYPE_NONE -> GLog.b("OpTrackerItem", "increase, invalid media type")
                else -> {}
            }
        }

        /**
         * Counts are written as decimal strings, so 3 images become "3".
         */
        fun toMap(): HashMap<String, String> {
            val result: HashMap<String, String> = hashMapOf()
            result[OpKey.OP.key] = op.type
            result[OpKey.OP_TIME.key] = opTime
            result[OpKey.OP_PATH.key] = opPath
            result[OpKey.DIR_PATH.key] = dirPath
            result[OpKey.TGT_DIR_PATH.key] = tgtDirPath
            result[OpKey.ALL_NUM.key] = allCount.toString()
            result[OpKey.IMAGE_NUM.key] = imageCount.toString()
            result[OpKey.AUDIO_NUM.key] = audioCount.toString()
            result[OpKey.VIDEO_NUM.key] = videoCount.toString()
            return result
        }
    }
