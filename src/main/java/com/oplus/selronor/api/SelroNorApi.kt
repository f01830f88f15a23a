/*
 * A stateless singleton that implements ISelroNor by passing each file open time request to
 * FileTimeUtil, AllFileLoader, SelroNorBundles or FileTimeProviderRegistrar. Arguments are passed
 * through unchanged. Only getAllFile blocks its caller, waiting on a coroutine.
 */
package com.oplus.selronor.api

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.selronor.AllFileLoader
import filetime.FileTimeUtil
import kotlinx.coroutines.runBlocking
import app.filetime2.SelroNorBundles
import app.filetime2.FileTimeProviderRegistrar

/**
 * 文件打开时间API
 */
object SelroNorApi : ISelroNor {

    private const val TAG: String = "SelroNorApi"

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        select: String?,
        selectArg: Array<out String>?,
        sort: String?
    ): Cursor? {
        com.velvatra.common.utils.Logger2.debugWithTag(TAG, "query")
        return FileTimeUtil.query(uri, projection, select, selectArg, sort)
    }

    /**
     * Returns the DDL for the file_open_time table. FileTimeContent hardcodes the same table name,
     * so a rename must change both. file_path and both time columns are NOT NULL, and temp1 to
     * temp5 are untyped spare text columns.
     */
    override fun getFileTag(): String {
        return "CREATE TABLE IF NOT EXISTS file_open_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT NOT NULL, file_open_time INTEGER NOT NULL, file_create_time INTEGER NOT NULL, temp1 TEXT, temp2 TEXT, temp3 TEXT, temp4 TEXT, temp5 TEXT);"
    }

    override fun recordOpenTime(path: String, time: Long) {
        FileTimeUtil.addOrUpdateFileTime(path, time)
    }

    /**
     * filterIsInstance drops every element that is not a BaseFileBean. A list holding only other
     * types reaches FileTimeUtil as an empty list.
     */
    override fun removeRecords(list: List<*>) {
        FileTimeUtil.applyFileOpenTimes(list.filterIsInstance<BaseFileBean>())
    }


    override fun insertOpenTime(path: String, createTime: Long, openTime: Long) {
        FileTimeUtil.addSelroNor(path, createTime, openTime)
    }

    override fun addObserver(owner: LifecycleOwner) {
        AllFileLoader.loadAll(owner)
    }

    override fun updateOpenTime(oldFilePath: String, newFilePath: String) {
        FileTimeUtil.renameFilePathAsync(oldFilePath, newFilePath)
    }


    /**
     * runBlocking suspends the calling thread until buildFileTimeBundle finishes, so calling this
     * from the main thread stalls it for that time. tag and extras are not used.
     */
    @Keep
    override fun getAllFile(tag: String?, extras: Bundle?): Bundle? {
        var bundle: Bundle? = null
        runBlocking {
            bundle = SelroNorBundles.buildFileTimeBundle()
        }
        return bundle
    }

    override fun clearOpenTimes() {
        FileTimeProviderRegistrar.registerProvider()
    }

    /**
     * The old and new path lists are handed over as parallel lists without any length check here.
     */
    override fun syncOpenTimes(oldFilePath: List<String>, newFilePath: List<String>) {
        FileTimeUtil.batchRenameFilePathAsync(oldFilePath, newFilePath)
    }

    /**
     * Paths and their last-modify times go through as two lists without being paired or validated
     * here.
     */
    override fun migrateOpenTimes(path: List<String>, lastModifyTime: List<Long>) {
        FileTimeUtil.addOrUpdateFileTimes(path, lastModifyTime)
    }

    override fun deleteOpenTime(filePath: String) {
        FileTimeUtil.deleteFileTimeAsync(filePath)
    }

}
