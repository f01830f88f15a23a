/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): the
 * plugin's line back to the backup app that runs it.
 */
package com.oplus.backup.sdk.component

import android.os.Bundle
import android.os.Message
import android.os.Messenger

class BRPluginHandler(private val replyTo: Messenger?) {

    /** Sends [bundle] to the backup app as message [what]. */
    fun send(what: Int, bundle: Bundle) {
        replyTo?.send(Message.obtain(null, what).apply { data = bundle })
    }
}
