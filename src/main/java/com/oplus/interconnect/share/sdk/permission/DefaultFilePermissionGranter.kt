/*
 * Grants and revokes read access to thumbnail URIs for a target package through the Context, while
 * share-file grant and revoke only write a debug line. The thumbnail calls skip empty URIs and
 * turn a SecurityException into a debug log, so the caller never learns whether a grant or revoke
 * took effect.
 */
package com.oplus.interconnect.share.sdk.permission

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.oplus.interconnect.share.sdk.logger.SdkLogger

/**
 * Default implementation that delegates permission management to Android system framework.
 */
internal class DefaultFilePermissionGranter : IFilePermissionGranter {
    private val logger: SdkLogger = SdkLogger.getDefault("DefaultFilePermissionGranter")

    override fun grantShareFile(context: Context, toPackage: String, uri: String) {
        // no-op
        logger.debug("grantShareFile")
    }

    override fun grantThumbnailFile(context: Context, toPackage: String, uri: String) {
        try {
            // An empty URI is ignored before any parsing, so neither a log line nor a permission
            // call happens.
            if (uri.isEmpty()) return
            logger.debug("grantThumbnailFile, uri:$uri")
            context.grantUriPermission(
                toPackage, Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: SecurityException) {
            logger.debug("grantThumbnailFile, exception $e")
        }
    }

    override fun revokeShareFile(context: Context, toPackage: String, uri: String) {
        // no-op
        logger.debug("revokeShareFile")
    }

    override fun revokeThumbnailFile(context: Context, toPackage: String, uri: String) {
        try {
            if (uri.isEmpty()) return
            logger.debug("revokeThumbnailFile, uri:$uri")
            // Revokes the same read flag that grantThumbnailFile grants for this package and URI.
            context.revokeUriPermission(toPackage, Uri.parse(uri), Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            logger.debug("revokeThumbnailFile, exception $e")
        }
    }
}
