/*
 * Stand-in for a DMP search SDK helper (com.oplus.dmp.sdk, minified as af.FileBean, absent): reads
 * the ids of the query terms a result row hit from the cursor's "hitTerms" column, written by the
 * service as comma-separated numbers.
 */
package af

import android.database.Cursor

object FileBean {
    @JvmStatic
    fun getHitTermIds(cursor: Cursor, columnIndex: Int): IntArray {
        val text = cursor.getString(columnIndex) ?: return intArrayOf()
        return text.split(',').mapNotNull { it.trim().toIntOrNull() }.toIntArray()
    }
}
