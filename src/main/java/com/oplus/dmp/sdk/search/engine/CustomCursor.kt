/*
 * Wraps another Cursor and forwards every Cursor method to it unchanged, so row position, column
 * data, observers and closing all live in the wrapped cursor. It adds three readers for the
 * current row: getBoolean treats a long column as a flag, and getHitTermIds and getScore read the
 * hitTerms and score columns. Those two column indexes are looked up once, when the wrapper is
 * built. When a column is absent, the matching reader returns a default instead of touching the
 * cursor.
 */
package com.oplus.dmp.sdk.search.engine

import af.FileBean
import android.content.ContentResolver
import android.database.CharArrayBuffer
import android.database.ContentObserver
import android.database.Cursor
import android.database.DataSetObserver
import android.net.Uri
import android.os.Bundle

/**
 * Holds no row state of its own, so the extra readers always see whatever row the wrapped cursor
 * is on after any move call.
 */
class CustomCursor(private val delegated: Cursor) : Cursor {

    /**
     * getColumnIndex gives -1 when the result has no hitTerms column, and getHitTermIds checks for
     * that -1 to return an empty array.
     */
    private val hitTermFieldIndex = delegated.getColumnIndex("hitTerms")
    /**
     * Same lookup for the score column; a result of -1 makes getScore return 0.0.
     */
    private val scoreFieldIndex = delegated.getColumnIndex("score")

    /**
     * Closing the wrapper closes the wrapped cursor, so only one of the two needs to be closed.
     */
    override fun close() {
        delegated.close()
    }

    override fun copyStringToBuffer(columnIndex: Int, buffer: CharArrayBuffer?) {
        delegated.copyStringToBuffer(columnIndex, buffer)
    }

    override fun deactivate() {
        delegated.deactivate()
    }

    override fun getBlob(columnIndex: Int): ByteArray {
        return delegated.getBlob(columnIndex)
    }

    /**
     * Not part of the Cursor interface; any non-zero long counts as true, so 1 or -5 give true and
     * 0 gives false.
     */
    fun getBoolean(columnIndex: Int): Boolean {
        return delegated.getLong(columnIndex) != 0L
    }

    override fun getColumnCount(): Int {
        return delegated.columnCount
    }

    override fun getColumnIndex(columnName: String): Int {
        return delegated.getColumnIndex(columnName)
    }

    override fun getColumnIndexOrThrow(columnName: String): Int {
        return delegated.getColumnIndexOrThrow(columnName)
    }

    override fun getColumnName(columnIndex: Int): String {
        return delegated.getColumnName(columnIndex)
    }

    override fun getColumnNames(): Array<out String> {
        return delegated.columnNames
    }

    override fun getCount(): Int {
        return delegated.count
    }

    override fun getDouble(columnIndex: Int): Double {
        return delegated.getDouble(columnIndex)
    }

    override fun getExtras(): Bundle {
        return delegated.extras
    }

    override fun getFloat(columnIndex: Int): Float {
        return delegated.getFloat(columnIndex)
    }

    /**
     * When the column exists, decoding the current row's value is left to FileBean.getHitTermIds,
     * which gets the wrapped cursor and the cached index.
     */
    fun getHitTermIds(): IntArray {
        return if (hitTermFieldIndex == -1) {
            intArrayOf()
        } else {
            FileBean.getHitTermIds(delegated, hitTermFieldIndex)
        }
    }

    override fun getInt(columnIndex: Int): Int {
        return delegated.getInt(columnIndex)
    }

    override fun getLong(columnIndex: Int): Long {
        return delegated.getLong(columnIndex)
    }

    override fun getNotificationUri(): Uri? {
        return delegated.notificationUri
    }

    override fun getPosition(): Int {
        return delegated.position
    }

    /**
     * A result without a score column and a row whose score really is 0.0 both give 0.0 here.
     */
    fun getScore(): Double {
        return if (scoreFieldIndex == -1) {
            0.0
        } else {
            delegated.getDouble(scoreFieldIndex)
        }
    }

    override fun getShort(columnIndex: Int): Short {
        return delegated.getShort(columnIndex)
    }

    override fun getString(columnIndex: Int): String? {
        return delegated.getString(columnIndex)
    }

    override fun getType(columnIndex: Int): Int {
        return delegated.getType(columnIndex)
    }

    override fun getWantsAllOnMoveCalls(): Boolean {
        return delegated.wantsAllOnMoveCalls
    }

    override fun isAfterLast(): Boolean {
        return delegated.isAfterLast
    }

    override fun isBeforeFirst(): Boolean {
        return delegated.isBeforeFirst
    }

    override fun isClosed(): Boolean {
        return delegated.isClosed
    }

    override fun isFirst(): Boolean {
        return delegated.isFirst
    }

    override fun isLast(): Boolean {
        return delegated.isLast
    }

    override fun isNull(columnIndex: Int): Boolean {
        return delegated.isNull(columnIndex)
    }

    override fun move(offset: Int): Boolean {
        return delegated.move(offset)
    }

    override fun moveToFirst(): Boolean {
        return delegated.moveToFirst()
    }

    override fun moveToLast(): Boolean {
        return delegated.moveToLast()
    }

    override fun moveToNext(): Boolean {
        return delegated.moveToNext()
    }

    override fun moveToPosition(position: Int): Boolean {
        return delegated.moveToPosition(position)
    }

    override fun moveToPrevious(): Boolean {
        return delegated.moveToPrevious()
    }

    override fun registerContentObserver(observer: ContentObserver?) {
        delegated.registerContentObserver(observer)
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        delegated.registerDataSetObserver(observer)
    }

    override fun requery(): Boolean {
        return delegated.requery()
    }

    override fun respond(extras: Bundle): Bundle {
        return delegated.respond(extras)
    }

    override fun setExtras(extras: Bundle?) {
        delegated.setExtras(extras)
    }

    override fun setNotificationUri(cr: ContentResolver?, uri: Uri?) {
        delegated.setNotificationUri(cr, uri)
    }

    override fun unregisterContentObserver(observer: ContentObserver?) {
        delegated.unregisterContentObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        delegated.unregisterDataSetObserver(observer)
    }
}
