/*
 * Ends an open SQLite transaction and ignores any error thrown while doing so.
 */
package app.database

import androidx.sqlite.db.SupportSQLiteDatabase

fun SupportSQLiteDatabase.endTransactionSafety() {
    try {
        if (inTransaction()) {
            endTransaction()
        }
    } catch (throwable: Throwable) {
    }
}
