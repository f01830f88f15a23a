/*
 * Holds one shared map from file path to a Long, filled from BaseFileBean lists or single puts and
 * read back by path, with -1 for any path not present.
 */
package filecache

import app.base.BaseFileBean

object FileModifiedCache {
    private val modifiedTimesCache = HashMap<String, Long>()

    @JvmStatic
    fun cacheModifiedTimes(list: List<BaseFileBean>) {
        list.forEach {
            putModifiedTime(it.path ?: "", it.size)
        }
    }

    @JvmStatic
    fun clearCache() {
        modifiedTimesCache.clear()
    }

    @JvmStatic
    fun getModifiedTime(filePath: String): Long {
        return modifiedTimesCache[filePath] ?: -1
    }

    @JvmStatic
    fun putModifiedTime(filePath: String, modifiedTime: Long) {
        modifiedTimesCache[filePath] = modifiedTime
    }
}
