/*
 * String helpers that split an absolute shared-storage path into a volume prefix and a relative
 * directory, and rebuild a path around a replacement directory.
 */
package privacy

import java.util.regex.Pattern

object StoragePathUtils {
    /**
     * Matches a leading /storage/emulated/<digits>/ or /storage/<volume>/, ignoring case.
     */
    val relativePathPattern: Pattern = Pattern.compile("(?i)^/storage/(?:emulated/[0-9]+/|[^/]+/)")

    fun trimTrailingSlash(str: String): String {
        var result = str
        if (result.isNotEmpty() && result.endsWith("/")) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * /storage/emulated/0/Music/a.mp3 gives Music/. A file sitting directly in the volume root
     * gives "/", and a path that does not match gives null.
     */
    fun extractRelativePath(data: String?): String? {
        if (data == null) return null
        val m = relativePathPattern.matcher(data)
        if (m.find()) {
            val lastSlash = data.lastIndexOf('/')
            return if (lastSlash != -1 && lastSlash >= m.end()) {
                data.substring(m.end(), lastSlash + 1)
            } else {
                "/"
            }
        }
        return null
    }

    /**
     * Cuts filePath at the first case-insensitive occurrence of relativePath, appends the
     * replacement, and makes sure the result ends with a slash.
     */
    fun buildValidPath(filePath: String, relativePath: String, validRelativePath: String): String {
        val idx = filePath.indexOf(relativePath, ignoreCase = true)
        val base = filePath.substring(0, idx)
        val result = "$base$validRelativePath"
        return if (result.endsWith("/")) result else "$result/"
    }
}
