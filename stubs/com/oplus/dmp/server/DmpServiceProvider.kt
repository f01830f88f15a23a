/*
 * Stand-in for the content-index (DMP) service, another program on the phone that the DMP search SDK
 * talks to through content-provider calls (authorities com.oplus.dmp.server and com.oplus.dmp.index).
 * This small replacement answers the SDK's requests from this machine:
 * - "checkVersion": the API versions it speaks;
 * - "query_analyze": the analysis of a query (the SDK's LocalAnalyzer);
 * - "processRemoteDict": takes the caller's dictionary files (reports those it can't open);
 * - index requests (IndexProtocol: config, state, add/update/delete/clear documents) on indexes
 *   kept as JSON files in the app's files dir (DmpIndexStore);
 * - searches (query on content://com.oplus.dmp.server/search/customQuery): the recall strategies of
 *   the request are matched as substrings against the documents of the index, or, for the service's
 *   own "file" index, against the names (and small text contents) of the files on external storage;
 * - the third-app file search switch (content://com.oplus.dmp.index, getSearchOtherAppFile /
 *   setSearchOtherAppFile).
 */
package com.oplus.dmp.server

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import com.google.gson.Gson
import com.oplus.dmp.sdk.analyzer.local.LocalAnalyzer
import com.oplus.dmp.sdk.index.IndexProtocol
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.util.Locale

class DmpServiceProvider : ContentProvider() {

    private val store: DmpIndexStore by lazy { DmpIndexStore(File(requireContext().filesDir, "dmp_server")) }

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val args = extras ?: Bundle()
        val data = when (method) {
            "checkVersion" -> Bundle().apply { putIntArray("api_versions", API_VERSIONS) }
            "query_analyze" -> Bundle().apply {
                putString("result", Gson().toJson(LocalAnalyzer().analyze(args.getString("query").orEmpty())))
            }
            "processRemoteDict" -> processRemoteDict(args)
            "" -> store.handle(args)
            else -> return envelope(IndexProtocol.ERROR_CODE_UNSUPPORTED_REQUEST, "unsupported method $method", null)
        }
        return envelope(0, "success", data)
    }

    private fun envelope(code: Int, message: String, data: Bundle?) = Bundle().apply {
        putInt("code", code)
        putString("message", message)
        putBundle("data", data)
    }

    private fun processRemoteDict(args: Bundle): Bundle {
        val failed = ArrayList<String>()
        if (args.getString("method") == "update") {
            val names = JSONArray(args.getString("dictConfigs") ?: "[]")
            val uris = args.getParcelableArrayList("uris", Uri::class.java).orEmpty()
            uris.forEachIndexed { i, uri ->
                val readable = runCatching { requireContext().contentResolver.openInputStream(uri)?.use { true } }
                    .getOrNull() == true
                if (!readable) failed.add(names.optJSONObject(i)?.optString("mDictName") ?: uri.toString())
            }
        }
        return Bundle().apply { putStringArrayList("failedCopyDicts", failed) }
    }

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor? {
        val args = queryArgs ?: Bundle()
        if (uri.authority == INDEX_AUTHORITY) {
            return switchCursor(args)
        }
        val result = if (args.getString("method") == "queryDocuments") {
            store.documents(args.getString("index").orEmpty())
        } else {
            search(args.getString("resource").orEmpty(), JSONObject(args.getString("request") ?: "{}"))
        }
        result.extras = envelope(0, "success", Bundle())
        return result
    }

    private fun switchCursor(args: Bundle): Cursor {
        val prefs = requireContext().getSharedPreferences("dmp_server", Context.MODE_PRIVATE)
        val extras = Bundle()
        when (args.getString("method")) {
            "setSearchOtherAppFile" -> {
                prefs.edit().putBoolean(KEY_OTHER_APP_FILE, args.getBoolean("value")).apply()
                extras.putBoolean("result", true)
            }
            "getSearchOtherAppFile" -> {
                extras.putBoolean("result", true)
                extras.putBoolean("value", prefs.getBoolean(KEY_OTHER_APP_FILE, true))
            }
            else -> extras.putString("errMsg", "unsupported method ${args.getString("method")}")
        }
        return MatrixCursor(arrayOf("_id")).apply { this.extras = extras }
    }

    /** Rows of the matched documents: "_id", the requested columns, "highlight" and "recallType", best recall first. */
    private fun search(index: String, request: JSONObject): MatrixCursor {
        val documents = if (index == FILE_INDEX) fileDocuments() else store.allDocuments(index)
        val strategies = request.optJSONArray("recallStrategies") ?: JSONArray()
        val hits = ArrayList<Pair<Int, Pair<JSONObject, String>>>()
        for (doc in documents) {
            for (i in 0 until strategies.length()) {
                val highlight = match(doc, strategies.getJSONObject(i)) ?: continue
                hits.add(i to (doc to highlight))
                break
            }
        }
        hits.sortWith(compareBy<Pair<Int, Pair<JSONObject, String>>> { it.first }.thenByDescending { timeOf(it.second.first) })
        val columns = ArrayList<String>()
        val requested = request.optJSONArray("columnNames") ?: JSONArray()
        for (i in 0 until requested.length()) columns.add(requested.getString(i))
        listOf("identification", "checksum").forEach { if (it !in columns) columns.add(it) }
        val cursor = MatrixCursor((listOf("_id") + columns + "highlight" + "recallType").toTypedArray())
        val pageSize = request.optInt("pageSize", hits.size).coerceAtLeast(1)
        val page = request.optInt("pageNum", 1).coerceAtLeast(1)
        hits.drop((page - 1) * pageSize).take(pageSize).forEachIndexed { row, (strategy, hit) ->
            val (doc, highlight) = hit
            val values = ArrayList<Any?>()
            values.add(row)
            columns.forEach { values.add(if (doc.isNull(it)) null else doc.opt(it)) }
            values.add(if (index == FILE_INDEX) fileHighlight(doc, highlight, strategies.getJSONObject(strategy)) else highlight)
            // The recall type: the index of the request's first strategy that found the row, as a serialized Integer.
            values.add(ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(strategy) } }.toByteArray())
            cursor.addRow(values)
        }
        return cursor
    }

    /**
     * The file index's highlight as JSON: the matched text under "title" (or "content" for the file's
     * text) with the start and end of each hit of the strategy's word in it.
     */
    private fun fileHighlight(doc: JSONObject, text: String, strategy: JSONObject): String {
        val params = JSONObject(strategy.optString("params", "{}"))
        val word = params.optString("keyword").ifEmpty {
            params.optJSONArray("terms")?.optJSONObject(0)?.optString("word").orEmpty()
        }.lowercase(Locale.ROOT)
        val lower = text.lowercase(Locale.ROOT)
        val positions = ArrayList<Int>()
        var at = if (word.isEmpty() || word == "*") -1 else lower.indexOf(word)
        while (at >= 0) {
            positions += listOf(at, at + word.length)
            at = lower.indexOf(word, at + word.length)
        }
        val key = if (doc.optString("content") == text) "content" else "title"
        return JSONObject().put(key, JSONObject().put("content", text).put("position", positions.ifEmpty { listOf(0, 0) }.joinToString(" "))).toString()
    }

    /** The field text a recall strategy matched in the document, or null. */
    private fun match(doc: JSONObject, strategy: JSONObject): String? {
        val params = JSONObject(strategy.optString("params", "{}"))
        if (strategy.optString("name") == "SubstringMatchRecallStrategy") {
            val keyword = params.optString("keyword").lowercase(Locale.ROOT)
            if (keyword.isEmpty()) return null
            val fields = params.optJSONArray("fieldNames")?.let { a -> (0 until a.length()).map { a.getString(it) } }
            val texts = texts(doc, fields) + if (params.optBoolean("isSearchContent")) texts(doc, listOf("content")) else emptyList()
            return texts.firstOrNull { it.lowercase(Locale.ROOT).contains(keyword) }
        }
        val terms = params.optJSONArray("terms") ?: return null
        for (i in 0 until terms.length()) {
            val term = terms.getJSONObject(i)
            val word = term.optString("word").lowercase(Locale.ROOT)
            if (word == "*") return texts(doc, null).firstOrNull().orEmpty()
            if (word.isEmpty()) continue
            val hit = texts(doc, listOf(term.optString("field"))).firstOrNull { it.lowercase(Locale.ROOT).contains(word) }
            if (hit != null) return hit
        }
        return null
    }

    /**
     * The string values of the named fields; a "_pingyin"/"_PinYin" field is read from its plain twin,
     * and an unknown field (or none) stands for every text field but the content.
     */
    private fun texts(doc: JSONObject, fields: List<String>?): List<String> {
        val names = fields?.map { it.removeSuffix("_pingyin").removeSuffix("_PinYin") }?.filter { doc.has(it) }
        val keys = if (names.isNullOrEmpty()) doc.keys().asSequence().filter { it != "content" }.toList() else names
        return keys.mapNotNull { doc.opt(it) as? String }.filter { it.isNotEmpty() }
    }

    private fun timeOf(doc: JSONObject): Long =
        TIME_FIELDS.firstNotNullOfOrNull { if (doc.has(it)) doc.optLong(it) else null } ?: 0L

    /** The media store's row id of each file it holds. */
    private fun mediaIds(): Map<String, Int> = runCatching {
        context?.contentResolver?.query(MediaStore.Files.getContentUri("external"), arrayOf("_id", "_data"), null, null, null)?.use { c ->
            buildMap { while (c.moveToNext()) c.getString(1)?.let { put(it, c.getInt(0)) } }
        }
    }.getOrNull().orEmpty()

    /** The files on external storage as documents of the "file" index (text of small text files as content). */
    private fun fileDocuments(): List<JSONObject> {
        val root = Environment.getExternalStorageDirectory()
        val mediaIds = mediaIds()
        return root.walkTopDown().onEnter { !it.isHidden }.filter { it != root && !it.isHidden }.take(MAX_FILES)
            .map { file ->
                JSONObject().apply {
                    // The file index keys a file by its media store row id (read back with getInt).
                    put("identification", mediaIds[file.absolutePath] ?: file.absolutePath.hashCode())
                    put("absolutePath", file.absolutePath)
                    put("filename", file.name)
                    put("title", file.name)
                    put("type", if (file.isDirectory) 1 else 0)
                    put("size", file.length())
                    put("lastModified", file.lastModified())
                    put("briefTime", file.lastModified())
                    put("checksum", file.lastModified())
                    if (file.isFile && file.length() <= MAX_CONTENT && file.extension.lowercase(Locale.ROOT) in TEXT_TYPES) {
                        put("content", runCatching { file.readText() }.getOrDefault(""))
                    }
                }
            }.toList()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        query(uri, projection, null as Bundle?, null)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    private companion object {
        const val INDEX_AUTHORITY = "com.oplus.dmp.index"
        const val FILE_INDEX = "file"
        const val KEY_OTHER_APP_FILE = "search_other_app_file"
        const val MAX_FILES = 20000
        const val MAX_CONTENT = 256 * 1024L
        val API_VERSIONS = intArrayOf(1, 2, 3)
        val TIME_FIELDS = listOf("detect_time", "briefTime", "lastModified", "file_time")
        val TEXT_TYPES = setOf("txt", "md", "csv", "json", "xml", "html", "htm", "log")
    }
}
