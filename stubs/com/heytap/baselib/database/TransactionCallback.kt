package com.heytap.baselib.database

/*
 * Stand-in for the vendor database library's transaction body (not served by a registry): returns
 * true to commit what it wrote, false to roll it back.
 */
fun interface TransactionCallback {
    fun onTransaction(db: ITapDatabase): Boolean
}
