/*
 * Accepts one call method, "update_short_cut", which refreshes pinned shortcuts; query, insert,
 * update, delete and getType are inert. The extras carry a serialized HashMap from file id to
 * media id, both Long. Each media id becomes a MediaStore external files URI, which is resolved to
 * a file bean and paired with the existing shortcut id for its file id to rebuild a ShortcutInfo.
 * The rebuilt infos update the pinned shortcuts in one batch, and a statistics event reports their
 * local types.
 */
package com.oplus.filemanager.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.content.pm.ShortcutInfo
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ShortcutUtils
import java.util.HashMap

/**
 * Provider for updating FileManager shortcuts.
 */
class ShortCutProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "update_short_cut") {
            processData(extras)
        }
        // The base ContentProvider.call returns null, so callers get null even after an update.
        return super.call(method, arg, extras)
    }


    private fun processData(extras: Bundle?) {
        // From TIRAMISU on, the typed getSerializable overload is used; older releases use the
        // untyped one with a cast.
        val longPairs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getSerializable(
                "key_uri_pair_list",
                HashMap::class.java
            )
        } else {
            extras?.getSerializable("key_uri_pair_list") as? HashMap<*, *>
        }
        val shortCutInfoRes: MutableList<ShortcutInfo> = mutableListOf()
        val localTypeList: MutableList<String> = mutableListOf()
        // Entries whose key or value is not a Long are skipped silently.
        longPairs?.forEach { (fileId, imageId) ->
            if (fileId is Long && imageId is Long) {
                val uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), imageId)
                val fileBean = UriHelper.getFileBeanFromUri(context, uri)
                fileBean?.let {
                    val availableId = ShortcutUtils.getShortcutIdByFileId(context, fileId)
                    // Only files that already have a non-empty shortcut id are updated; this path
                    // never creates a new shortcut.
                    if(context != null && availableId != null && availableId.isNotEmpty()) {
                        val shortcutInfo = ShortcutUtils.buildShortcutInfoWithId(
                            context!!, it, availableId
                        )
                        shortCutInfoRes.add(
                            shortcutInfo
                        )
                        localTypeList.add(it.localType.toString())
                    }
                }
            }
        }

        // When no entry resolves, neither the update nor the statistics report happens.
        if (shortCutInfoRes.isNotEmpty()){
            context?.let{
                ShortcutUtils.updatePinnedShortcuts(it, shortCutInfoRes)
            }
            // Local types are joined with ";", so two entries of types 4 and 2 report "4;2".
            OptimizeStatisticsUtil.reportKeyShortcut(1, localTypeList.joinToString(";"), null)
        }
    }
}
