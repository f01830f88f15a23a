/*
 * Part of the stand-in for the content-index (DMP) service (see DmpServiceProvider): its indexes, each a
 * JSON file {"config": <IndexConfig JSON>, "docs": {<identification>: <document>}} in one folder, and
 * the IndexProtocol requests on them.
 */
package com.oplus.dmp.server

import android.database.MatrixCursor
import android.os.Bundle
import com.oplus.dmp.sdk.index.IndexProtocol
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class DmpIndexStore(private val folder: File) {

    /** Answers one IndexProtocol request: errorCode, errorMessage and the result under "data". */
    @Synchronized
    fun handle(args: Bundle): Bundle {
        val name = args.getString(IndexProtocol.ARG_RESOURCE).orEmpty()
        val data = args.getString(IndexProtocol.ARG_DATA)
        val index = load(name)
        val reply = Bundle()
        var code = IndexProtocol.ERROR_CODE_SUCCESS
        when (args.getString(IndexProtocol.ARG_METHOD)) {
            IndexProtocol.METHOD_GET_CONFIG ->
                index.optJSONObject("config")?.let { reply.putString(IndexProtocol.ARG_DATA, it.toString()) }
            IndexProtocol.METHOD_SET_CONFIG -> code = runCatching {
                index.put("config", JSONObject(data ?: ""))
                save(name, index)
            }.fold({ IndexProtocol.ERROR_CODE_SUCCESS }, { IndexProtocol.ERROR_CODE_CONFIG_PARSE_FAILED })
            IndexProtocol.METHOD_GET_INDEX_STATE ->
                reply.putString(IndexProtocol.ARG_INDEX_STATE_DATA, IndexProtocol.INDEX_STATE_OK)
            IndexProtocol.METHOD_CLEAR -> {
                index.remove("config")
                index.put("docs", JSONObject())
                save(name, index)
            }
            IndexProtocol.METHOD_ADD, IndexProtocol.METHOD_UPDATE -> code = write(name, index, JSONArray(data ?: "[]"))
            IndexProtocol.METHOD_DELETE -> {
                val ids = JSONArray(data ?: "[]")
                for (i in 0 until ids.length()) docs(index).remove(ids.getString(i))
                save(name, index)
            }
            "requestPermission" -> Unit
            else -> code = IndexProtocol.ERROR_CODE_UNSUPPORTED_REQUEST
        }
        reply.putInt(IndexProtocol.ARG_ERROR_CODE, code)
        reply.putString(IndexProtocol.ARG_ERROR_MSG, IndexProtocol.getErrorMessage(code))
        return reply
    }

    private fun write(name: String, index: JSONObject, documents: JSONArray): Int {
        val docs = docs(index)
        val maxCount = index.optJSONObject("config")?.optInt(IndexProtocol.CONFIG_MAX_DOC_CNT, IndexProtocol.CONFIG_VAL_DEFAULT_DOC_CNT)
            ?: IndexProtocol.CONFIG_VAL_DEFAULT_DOC_CNT
        for (i in 0 until documents.length()) {
            val doc = documents.getJSONObject(i)
            val id = doc.optString(IndexProtocol.DOC_IDENTIFICATION)
            if (id.isEmpty()) return IndexProtocol.ERROR_CODE_INDEX_DATA_WRONG
            if (!docs.has(id) && docs.length() >= maxCount) return IndexProtocol.ERROR_CODE_INDEX_DATA_EXCEEDS_LIMIT
            docs.put(id, doc)
        }
        save(name, index)
        return IndexProtocol.ERROR_CODE_SUCCESS
    }

    /** identification and checksum of every document of the index. */
    @Synchronized
    fun documents(name: String): MatrixCursor {
        val cursor = MatrixCursor(arrayOf(IndexProtocol.DOC_IDENTIFICATION, IndexProtocol.DOC_CHECKSUM))
        allDocuments(name).forEach {
            cursor.addRow(arrayOf(it.optString(IndexProtocol.DOC_IDENTIFICATION), it.optLong(IndexProtocol.DOC_CHECKSUM)))
        }
        return cursor
    }

    @Synchronized
    fun allDocuments(name: String): List<JSONObject> {
        val docs = docs(load(name))
        return docs.keys().asSequence().map { docs.getJSONObject(it) }.toList()
    }

    private fun docs(index: JSONObject): JSONObject =
        index.optJSONObject("docs") ?: JSONObject().also { index.put("docs", it) }

    private fun file(name: String) = File(folder, name.replace(Regex("[^\\w.#-]"), "_") + ".json")

    private fun load(name: String): JSONObject =
        file(name).takeIf { it.isFile }?.let { runCatching { JSONObject(it.readText()) }.getOrNull() } ?: JSONObject()

    private fun save(name: String, index: JSONObject) {
        folder.mkdirs()
        file(name).writeText(index.toString())
    }
}
