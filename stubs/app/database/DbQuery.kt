package app.database

/*
 * Stand-in for the vendor database library's query description (not served by a registry): the
 * arguments of android.database.sqlite.SQLiteDatabase.query, table left to the entity class.
 */
class DbQuery @JvmOverloads constructor(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
