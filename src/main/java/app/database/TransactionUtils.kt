package app.database

import db.Database

/**
 * Ends a transaction only when one is open; every error is swallowed.
 */
fun Database.endTransactionSafety() {
    try {
        if (inTransaction()) {
            endTransaction()
        }
    } catch (throwable: Throwable) {
    }
}
