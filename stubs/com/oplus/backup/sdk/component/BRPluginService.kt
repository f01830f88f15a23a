/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): the
 * service the system backup app, another program, binds to. It sends a Message: what BACKUP or
 * RESTORE with the backup folder under KEY_ROOT_PATH, or CANCEL. The service runs the plugin named
 * by its manifest meta-data (META_BACKUP_PLUGIN / META_RESTORE_PLUGIN) through prepare, backup or
 * restore and destroy on a worker thread, and answers replyTo with the result bundle of onDestroy.
 */
package com.oplus.backup.sdk.component

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.plugin.BRPlugin
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.component.plugin.RestorePlugin

open class BRPluginService : Service() {

    private val thread by lazy { HandlerThread("br-plugin").apply { start() } }
    @Volatile
    private var running: BRPlugin? = null

    private val messenger by lazy {
        Messenger(object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    BACKUP, RESTORE -> run(msg.what, msg.data, msg.replyTo)
                    CANCEL -> running?.onCancel(msg.data)
                }
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    private fun pluginClassName(key: String): String? {
        val info = packageManager.getServiceInfo(
            ComponentName(this, javaClass), PackageManager.GET_META_DATA
        )
        return info.metaData?.getString(key)
    }

    private fun run(what: Int, data: Bundle, replyTo: Messenger?) {
        val root = data.getString(KEY_ROOT_PATH)
        val className = pluginClassName(if (what == BACKUP) META_BACKUP_PLUGIN else META_RESTORE_PLUGIN)
        val plugin = className?.let { Class.forName(it).getDeclaredConstructor().newInstance() as BRPlugin }
        val result = if (plugin == null) {
            Bundle()
        } else {
            running = plugin
            val config = if (what == BACKUP) BREngineConfig(root, null) else BREngineConfig(null, root)
            try {
                plugin.onCreate(this, BRPluginHandler(replyTo), config)
                plugin.onPrepare(data)
                when (plugin) {
                    is BackupPlugin -> plugin.onBackup(data)
                    is RestorePlugin -> plugin.onRestore(data)
                }
                plugin.onDestroy(data) ?: Bundle()
            } finally {
                plugin.closeFiles()
                running = null
            }
        }
        replyTo?.send(Message.obtain(null, what).apply { this.data = result })
    }

    override fun onDestroy() {
        thread.quitSafely()
        super.onDestroy()
    }

    companion object {
        const val BACKUP = 1
        const val RESTORE = 2
        const val CANCEL = 3
        const val KEY_ROOT_PATH = "root_path"
        const val META_BACKUP_PLUGIN = "com.oplus.backup.plugin.backup"
        const val META_RESTORE_PLUGIN = "com.oplus.backup.plugin.restore"
    }
}
