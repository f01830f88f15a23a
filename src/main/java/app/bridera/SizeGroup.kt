/*
 * Buckets files into five size ranges by comparing the byte size against thresholds that grow
 * tenfold from 1 MiB, returning the matching string resource's text.
 */
package app.bridera

import com.velvatra.common.MyApplication
import com.velvatra.common.R
import data.MediaFileWrapper

class SizeGroup : FileGroupConverter() {

    override fun getGroupName(item: MediaFileWrapper): String {
        return MyApplication.appContext.resources.getString(getSizeStringRes(item))
    }

    private fun getSizeStringRes(item: MediaFileWrapper): Int {
        // Upper bounds are exclusive: a 5,000,000-byte file is at least 1,048,576 and below
        // 10,485,760, so it gets the 1MB to 10MB label.
        return when {
            item.size < MEMORY_LEVEL1 -> {
                R.string.document_sort_string_memory_below_1MB
            }

            item.size < MEMORY_LEVEL2 -> {
                R.string.document_sort_string_memory_1MB_10MB
            }

            item.size < MEMORY_LEVEL3 -> {
                R.string.document_sort_string_memory_10MB_100MB
            }

            item.size < MEMORY_LEVEL4 -> {
                R.string.document_sort_string_memory_100MB_1GB
            }

            else -> {
                R.string.document_sort_string_memory_over_1GB
            }
        }
    }

    companion object {
        private const val BYTE = 1L
        private const val KB = 1024
        private const val MB = KB * KB
        /**
         * Multiplying by the Long BYTE makes this and every later level a Long; level four is
         * 1,048,576,000 bytes.
         */
        private const val MEMORY_LEVEL1 = MB * BYTE
        private const val MEMORY_LEVEL2 = MEMORY_LEVEL1 * 10
        private const val MEMORY_LEVEL3 = MEMORY_LEVEL2 * 10
        private const val MEMORY_LEVEL4 = MEMORY_LEVEL3 * 10
    }
}
