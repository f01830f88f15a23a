/*
 * Carries the inputs for one tracked operation into OpTracker.classify. The Builder collects them
 * with chainable setters, and build copies them into a new request. The request's fields stay
 * mutable, and classify rewrites tgtDirPath in place. The defaults are OTHERS, empty strings,
 * MEDIA_TYPE_NONE and an empty file list.
 */
package privacy

import com.oplus.tool.trackinglib.MediaType
import com.oplus.tool.trackinglib.OpType

class TrackerRequest {
    var opType: OpType = OpType.OTHERS
    var opTime: String = ""
    var opPath: String = ""
    var dirPath: String = ""
    var tgtDirPath: String = ""
    var mediaType: MediaType = MediaType.MEDIA_TYPE_NONE
    var filePaths: List<String> = emptyList()

    class Builder {
        var opType: OpType = OpType.OTHERS
        var opTime: String = ""
        var opPath: String = ""
        var dirPath: String = ""
        var tgtDirPath: String = ""
        var mediaType: MediaType = MediaType.MEDIA_TYPE_NONE
        var filePaths: List<String> = emptyList()

        fun withOpType(op: OpType): Builder {
            opType = op
            return this
        }

        fun withOpTime(opTime: String): Builder {
            this.opTime = opTime
            return this
        }

        fun withOpPath(opPath: String): Builder {
            this.opPath = opPath
            return this
        }

        // Appends a trailing slash so the path lines up with the slash-ended relative paths from
        // StoragePathUtils. A directory that is never set stays "" without a slash.
        fun withDirPath(dirPath: String): Builder {
            this.dirPath = if (!dirPath.endsWith("/")) "$dirPath/" else dirPath
            return this
        }

        // Calling this with "" stores "/". classify then treats that as a target outside /storage/
        // and resolves it to "".
        fun withTgtDirPath(tgtDirPath: String): Builder {
            this.tgtDirPath = if (!tgtDirPath.endsWith("/")) "$tgtDirPath/" else tgtDirPath
            return this
        }

        fun withMediaType(mediaType: MediaType): Builder {
            this.mediaType = mediaType
            return this
        }

        fun withFilePaths(filePathList: List<String>): Builder {
            filePaths = filePathList
            return this
        }

        // Each call creates a new request, but the file list is the same list object the builder
        // holds.
        fun build(): TrackerRequest {
            val maker = TrackerRequest()
            maker.opType = opType
            maker.opTime = opTime
            maker.opPath = opPath
            maker.dirPath = dirPath
            maker.tgtDirPath = tgtDirPath
            maker.mediaType = mediaType
            maker.filePaths = filePaths
            return maker
        }
    }
}
