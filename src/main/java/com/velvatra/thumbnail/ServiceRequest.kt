package com.velvatra.thumbnail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.HandlerThread
import app.thumbnail.fetch.DocThumbnailLoadCallback
import com.velvatra.thumbnail.doc.DocThumbnail
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One thumbnail service of the documents-reader app (six are exported; OccupyServiceResolver picks
 * the ones this app may use). Each load binds a [YozoLoadServiceConnection] to it.
 */
internal enum class ServiceRequest(private val action: String) {
    SERVICE_1("com.yozo.office.thumbnail.SERVICE_1"),
    SERVICE_2("com.yozo.office.thumbnail.SERVICE_2"),
    SERVICE_3("com.yozo.office.thumbnail.SERVICE_3"),
    SERVICE_4("com.yozo.office.thumbnail.SERVICE_4"),
    SERVICE_5("com.yozo.office.thumbnail.SERVICE_5"),
    SERVICE_6("com.yozo.office.thumbnail.SERVICE_6");

    private val connections = CopyOnWriteArrayList<YozoLoadServiceConnection>()

    fun createIntent(packageName: String): Intent = Intent(action)
        .setPackage(ThumbnailManager.YoZoDocConfigs.getYoZoPackage())
        .putExtra(EXTRA_CALLER_PACKAGE, packageName)

    fun load(
        context: Context,
        handlerThread: HandlerThread,
        docThumbnail: DocThumbnail,
        callback: DocThumbnailLoadCallback,
        width: Int
    ) {
        val connection = YozoLoadServiceConnection(context, handlerThread, docThumbnail, callback, width)
        connection.serviceRequest = this
        connections.add(connection)
        if (!connection.bindWithIntent("load", createIntent(context.packageName))) {
            removeConnection(connection)
            callback.onLoadFailed(IllegalStateException("YoZo service bind failed: $this"))
            callback.loader.onReleaseThumbnailService(this)
        }
    }

    /** Cancels the running loads of [uri] (all of them for null); true when one was running. */
    fun cancelFor(uri: Uri?): Boolean {
        var found = false
        for (connection in connections) {
            if (uri == null || connection.docThumbnail.uri == uri) {
                connection.unbind(false)
                found = true
            }
        }
        return found
    }

    fun removeConnection(connection: YozoLoadServiceConnection) {
        connections.remove(connection)
    }

    companion object {
        private const val EXTRA_CALLER_PACKAGE = "caller_package"

        /** Apps that use the second group of services (SERVICE_4..6); this build lists none. */
        val secondGroupPackages: Set<String> = emptySet()
    }
}
