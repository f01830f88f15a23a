/*
 * Gson model for highlighted text. Its positionString holds space-separated integer offsets into
 * contentString, read as start/end pairs. Both derived lists are parsed lazily on first read and
 * are marked Transient, so Gson neither reads nor writes them.
 */
package com.velvatra.common.bean

import android.util.Log
import com.google.gson.annotations.SerializedName

data class HighLightItem(
    @SerializedName("content")
    var contentString: String,
    @SerializedName("position")
    var positionString: String,
    @SerializedName("hasPrefix")
    var hasPrefefix: Boolean = false,
    @SerializedName("hasSuffix")
    var hasSuffix: Boolean = false
) {
    companion object {
        const val TAG = "HighLightItem"
    }

    @Transient
    var positionList: MutableList<Pair<Int, Int>> = mutableListOf()
        get() {
            // An empty result is rebuilt on every read, and the null check also covers a field
            // that deserialization left unset.
            if (field.isNullOrEmpty()) {
                field = initPositionList() as MutableList
            }
            return field
        }
        private set

    @Transient
    var keyWordList: List<String> = mutableListOf()
        get() {
            if (field.isNullOrEmpty()) {
                field = initKeyWordList()
            }
            return field
        }
        private set

    private fun initKeyWordList(): List<String> {
        val result = mutableListOf<String>()
        val split = positionString.split(" ")
        val indexSize = split.size
        // Pairs are counted by halving the token count. For "2 5 8" that gives one pair, and the
        // trailing 8 is ignored. An empty positionString splits into one blank token, which gives
        // zero pairs.
        val doubleIndexSize = indexSize / 2
        Log.d(TAG, "HighLightEntity indexSize $doubleIndexSize")
        if (doubleIndexSize == 0) {
            // 无关键字
            return result
        }

        for (i in 0 until doubleIndexSize) {
            val start = split[2 * i].toInt()
            val end = split[2 * i + 1].toInt()
            // Unlike initPositionList, this throws NumberFormatException on a non-numeric token,
            // and substring throws on offsets beyond contentString. With content "hello world" and
            // positions "6 11", the keyword is "world".
            val origString = contentString.substring(start, end)
            result.add(origString)
            Log.d(TAG, "HighLightEntity key $origString")
        }
        return result
    }

    private fun initPositionList(): List<Pair<Int, Int>> {
        Log.i(TAG, "initPositionList start positionString $positionString")
        val list = mutableListOf<Pair<Int, Int>>()
        val strList = positionString.split(" ")
        var start = 0
        strList.forEachIndexed { idx, current ->
            val end: Int? = current.runCatching { toInt() }.getOrNull()
            if (end == null) {
                return@forEachIndexed
            }

            // Tokens keep their original index, so a skipped non-number does not shift the
            // pairing: "1 x 4 9" yields only (4,9).
            if (idx % 2 == 0) {
                start = end
            } else {
                list.add(start to end)
            }
        }
        Log.i(TAG, "initPositionList end positionList $list")
        return list
    }
}
