package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.database.DatabaseConfig
import app.database.DbQuery
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/*
 * Stand-in for the vendor database library (not served by a registry), on android.database.sqlite.
 * Each entity class of the config is a table named after the class in snake case
 * (BalanceHashCompleteness -> balance_hash_completeness) with a row id "_id" (a field "id" or "_id"
 * holds it) and one column per field of a plain type, named in snake case (dnUnitSet ->
 * dn_unit_set). Field names in camel case inside the callers' SQL are read as those columns.
 * Values reach SQLite as parameters (ContentValues, selection arguments); the callers' own where
 * clauses are used as they give them. A version change drops and re-creates the tables.
 */
class TapDatabase(context: Context, private val config: DatabaseConfig) : ITapDatabase {

    private val helper = object : SQLiteOpenHelper(context, config.dbName, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            config.dbTableClasses.forEach { db.execSQL(createSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = recreate(db)

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = recreate(db)

        private fun recreate(db: SQLiteDatabase) {
            config.dbTableClasses.forEach { db.execSQL("DROP TABLE IF EXISTS ${tableName(it)}") }
            onCreate(db)
        }
    }

    fun getOpenHelper(): SQLiteOpenHelper = helper

    /** The database of the transaction running on this thread, else the writable one. */
    private val current = ThreadLocal<SQLiteDatabase?>()

    private fun db(): SQLiteDatabase = current.get() ?: helper.writableDatabase

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): List<Long>? =
        entities.map { entity ->
            val values = ContentValues()
            columns(entity.javaClass).forEach { (field, column) ->
                val value = field.get(entity)
                if (column == ROW_ID && (value == null || (value as Number).toLong() <= 0L)) return@forEach
                putValue(values, column, value)
            }
            db().insertWithOnConflict(tableName(entity.javaClass), null, values, type.conflictAlgorithm)
        }

    override fun <T> query(query: DbQuery, clazz: Class<T>): MutableList<T>? {
        val fields = columns(clazz)
        db().query(
            query.distinct, tableName(clazz), query.columns?.map { sql(it, clazz) }?.toTypedArray(),
            query.selection?.let { sql(it, clazz) }, query.selectionArgs,
            query.groupBy?.let { sql(it, clazz) }, query.having?.let { sql(it, clazz) },
            query.orderBy?.let { sql(it, clazz) }, query.limit
        ).use { cursor ->
            val list = ArrayList<T>()
            while (cursor.moveToNext()) {
                val entity = newInstance(clazz)
                fields.forEach { (field, column) ->
                    val index = cursor.getColumnIndex(column)
                    if (index >= 0 && !cursor.isNull(index)) field.set(entity, readValue(cursor, index, field.type))
                }
                list.add(entity)
            }
            // No matching row gives null: the callers take a non-null answer as "the row exists".
            return list.takeIf { it.isNotEmpty() }
        }
    }

    override fun update(values: ContentValues, where: String?, clazz: Class<*>): Int {
        val named = ContentValues()
        values.keySet().forEach { key -> putValue(named, sql(key, clazz), values.get(key)) }
        return db().update(tableName(clazz), named, where?.takeIf { it.isNotEmpty() }?.let { sql(it, clazz) }, null)
    }

    override fun delete(where: String?, clazz: Class<*>): Int =
        db().delete(tableName(clazz), where?.takeIf { it.isNotEmpty() }?.let { sql(it, clazz) }, null)

    override fun execSql(sql: String) {
        var text = sql
        config.dbTableClasses.forEach { text = sql(text, it) }
        db().execSQL(text)
    }

    fun <T> i(query: DbQuery, clazz: Class<T>) = query(query, clazz)

    fun c(entities: List<Any>, type: ITapDatabase.InsertType) = insert(entities, type)

    /** Runs the callback in one transaction; it commits only when the callback returns true. */
    fun doTransaction(callback: TransactionCallback) {
        val db = helper.writableDatabase
        if (current.get() != null) {
            callback.onTransaction(this)
            return
        }
        db.beginTransaction()
        current.set(db)
        try {
            if (callback.onTransaction(this)) db.setTransactionSuccessful()
        } finally {
            current.set(null)
            db.endTransaction()
        }
    }

    fun runTransaction(callback: TransactionCallback) = doTransaction(callback)

    /** Empties every table of the config. */
    fun clearAll() {
        doTransaction { db ->
            config.dbTableClasses.forEach { db.delete(null, it) }
            true
        }
    }

    fun close() = helper.close()

    companion object {
        private const val ROW_ID = "_id"
        private val CAMEL = Regex("([a-z0-9])([A-Z])")

        private fun snake(name: String) = name.replace(CAMEL, "$1_$2").lowercase()

        fun tableName(clazz: Class<*>) = snake(clazz.simpleName)

        private fun columnName(field: Field) =
            if (field.name == "id" || field.name == ROW_ID) ROW_ID else snake(field.name)

        /** The fields of plain types down the class's hierarchy, with their column names. */
        private fun columns(clazz: Class<*>): List<Pair<Field, String>> {
            val result = ArrayList<Pair<Field, String>>()
            var type: Class<*>? = clazz
            while (type != null && type != Any::class.java) {
                type.declaredFields.filter {
                    !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic &&
                        '$' !in it.name && sqlType(it.type) != null && result.none { r -> r.first.name == it.name }
                }.forEach {
                    it.isAccessible = true
                    result.add(it to columnName(it))
                }
                type = type.superclass
            }
            return result
        }

        private fun sqlType(type: Class<*>): String? = when (type) {
            Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Short::class.javaPrimitiveType,
            Byte::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaObjectType, Short::class.javaObjectType, Byte::class.javaObjectType,
            Boolean::class.javaObjectType -> "INTEGER"
            Float::class.javaPrimitiveType, Double::class.javaPrimitiveType, Float::class.javaObjectType,
            Double::class.javaObjectType -> "REAL"
            String::class.java -> "TEXT"
            ByteArray::class.java -> "BLOB"
            else -> if (type.isEnum) "TEXT" else null
        }

        private fun createSql(clazz: Class<*>): String {
            val columns = columns(clazz).filter { it.second != ROW_ID }
                .joinToString("") { ", ${it.second} ${sqlType(it.first.type)}" }
            return "CREATE TABLE IF NOT EXISTS ${tableName(clazz)} ($ROW_ID INTEGER PRIMARY KEY AUTOINCREMENT$columns)"
        }

        /** Writes the entity's camel-case field names in the SQL as their columns; quoted text stays. */
        private fun sql(text: String, clazz: Class<*>): String {
            val names = columns(clazz).filter { it.first.name != it.second }.associate { it.first.name to it.second }
            if (names.isEmpty()) return text
            return text.split('\'').mapIndexed { index, part ->
                if (index % 2 == 1) part
                else Regex("\\b[A-Za-z_][A-Za-z0-9_]*\\b").replace(part) { names[it.value] ?: it.value }
            }.joinToString("'")
        }

        private fun putValue(values: ContentValues, column: String, value: Any?) {
            when (value) {
                null -> values.putNull(column)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                is Short -> values.put(column, value)
                is Byte -> values.put(column, value)
                is Boolean -> values.put(column, if (value) 1 else 0)
                is Float -> values.put(column, value)
                is Double -> values.put(column, value)
                is ByteArray -> values.put(column, value)
                is Enum<*> -> values.put(column, value.name)
                else -> values.put(column, value.toString())
            }
        }

        private fun readValue(cursor: Cursor, index: Int, type: Class<*>): Any? = when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> cursor.getInt(index).toByte()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
            ByteArray::class.java -> cursor.getBlob(index)
            String::class.java -> cursor.getString(index)
            else -> cursor.getString(index).let { name -> type.enumConstants.first { (it as Enum<*>).name == name } }
        }

        /** Makes an entity through its no-argument constructor (Kotlin classes with defaults have one). */
        private fun <T> newInstance(clazz: Class<T>): T {
            val constructor = clazz.declaredConstructors.firstOrNull { it.parameterCount == 0 }
                ?: throw IllegalArgumentException("${clazz.name} has no no-argument constructor")
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return constructor.newInstance() as T
        }
    }
}
