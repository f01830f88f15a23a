package com.heytap.baselib.database

import android.content.ContentValues
import app.database.DbQuery

/*
 * Stand-in for the vendor database library's table access (not served by a registry). Entities are
 * plain classes: one table per class, one column per field (see TapDatabase). The one-letter names
 * are the library's own names that the callers use; each hands on to the named member.
 */
interface ITapDatabase {
    enum class InsertType(val conflictAlgorithm: Int) {
        TYPE_INSERT_IGNORE_ON_CONFLICT(android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE),
        TYPE_INSERT_REPLACE_ON_CONFLICT(android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Inserts each entity into its class's table; gives the row ids (-1 for a row not written). */
    fun insert(entities: List<Any>, type: InsertType): List<Long>?

    fun <T> query(query: DbQuery, clazz: Class<T>): MutableList<T>?

    fun update(values: ContentValues, where: String?, clazz: Class<*>): Int

    fun delete(where: String?, clazz: Class<*>): Int

    fun execSql(sql: String)

    fun a(values: ContentValues, where: String?, clazz: Class<*>): Int = update(values, where, clazz)

    fun b(sql: String) = execSql(sql)

    fun <T> c(query: DbQuery, clazz: Class<T>): MutableList<T>? = query(query, clazz)

    fun d(where: String?, clazz: Class<*>): Int = delete(where, clazz)

    fun e(entities: List<Any>, type: InsertType): List<Long>? = insert(entities, type)
}
