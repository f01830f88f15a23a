/*
 * Exposes a JSON array of objects as an Android Cursor. Column names come from the first object's
 * keys. Moving the cursor caches the object at the new position, so the typed getters read it by
 * column name. Extras carry side data, such as the error code that createErrorCursor sets on an
 * empty cursor.
 */
package app.search2

import android.database.AbstractCursor
import android.database.Cursor
import android.os.Bundle
import com.velvatra.common.utils.Logger2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cursor的JsonArray
 */
class JsonArrayCursor(jsonStr: String) : AbstractCursor() {
    /**
     * 数据，每一行序列是一个JSONObject
     */
    private val rows: JSONArray

    /**
     * 当前Cursor所在行的数据
     */
    private var currentRow: JSONObject? = null

    /**
     * 列名
     */
    private val columnNames: Array<String>

    /**
     * 扩展数据
     */
    private var extras: Bundle

    init {
        rows = JSONArray(jsonStr)
        extras = Bundle(4)
        // 初始化columnNames
        val names = mutableListOf<String>()
        if (rows.length() > 0) {
            // Only the first row defines the columns, so keys that appear only in later rows are
            // never exposed; a first element that isn't an object throws ClassCastException here.
            val firstRow = rows.get(0) as JSONObject
            val firstRowKeys = firstRow.keys()
            while (firstRowKeys.hasNext()) {
                val key = firstRowKeys.next()
                names.add(key)
            }
        }
        columnNames = Array(names.size) { names[it] }
        Logger2.debugWithTag("SearchCursor", "init columnNames $names")
    }


    override fun getColumnNames(): Array<String> {
        return columnNames
    }

    override fun getCount(): Int {
        return rows.length()
    }

    override fun getDouble(i: Int): Double {
        // Before the first move currentRow is null and the getters return 0 or an empty string; a
        // key missing from the current row throws JSONException.
        return currentRow?.getDouble(columnNames[i]) ?: 0.0
    }

    override fun getExtras(): Bundle {
        return extras
    }

    override fun getFloat(i: Int): Float {
        return currentRow?.getDouble(columnNames[i])?.toFloat() ?: 0F
    }

    override fun getInt(i: Int): Int {
        return currentRow?.getInt(columnNames[i]) ?: 0
    }

    override fun getLong(i: Int): Long {
        return currentRow?.getLong(columnNames[i]) ?: 0
    }

    override fun getShort(i: Int): Short {
        return currentRow?.getInt(columnNames[i])?.toShort() ?: 0
    }

    override fun getString(i: Int): String {
        return currentRow?.getString(columnNames[i]) ?: ""
    }

    override fun isNull(i: Int): Boolean {
        // A value that is an empty string also counts as null, so a column holding "" reads as
        // null.
        return currentRow?.getString(columnNames[i])?.isEmpty() ?: true
    }

    override fun onMove(oldPosition: Int, newPosition: Int): Boolean {
        val moved = super.onMove(oldPosition, newPosition)
        if (moved) {
            currentRow = rows.get(newPosition) as JSONObject
        }

        return moved
    }

    companion object {
        /**
         * 生成一个错误的cursor
         */
        fun createErrorCursor(code: Int): Cursor {
            val cursor = JsonArrayCursor("[]")
            val bundle = Bundle()
            bundle.putInt("code", code)
            cursor.extras = bundle
            return cursor
        }
    }
}
