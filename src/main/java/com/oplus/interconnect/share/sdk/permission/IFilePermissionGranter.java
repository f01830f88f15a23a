package com.oplus.interconnect.share.sdk.permission;

import android.content.Context;

/**
 * Share files and their preview images are handled by separate calls. Each grant has a revoke with
 * the same context, package and path parameters. Paths are passed as absolute path strings, not as
 * Uris, and one call covers one target package.
 */
public interface IFilePermissionGranter {

    /**
     * Grants the permission to read the specified share file to the transferring objects.
     *
     * @param context             context
     * @param targetPackage       targetPackage
     * @param fileAbsolutePath    fileAbsolutePath
     */

    void grantShareFile(
            Context context,
            String targetPackage,
            String fileAbsolutePath
    );

    /**
     * Revoke the permission to read the share file.
     *
     * @param context             context
     * @param targetPackage       targetPackage
     * @param fileAbsolutePath    fileAbsolutePath
     */

    void revokeShareFile(
            Context context,
            String targetPackage,
            String fileAbsolutePath
    );

    /**
     * Grant the permission to read the preview image attached to the share file.
     *
     * @param context             context
     * @param targetPackage       targetPackage
     * @param fileAbsolutePath    fileAbsolutePath
     */
    void grantThumbnailFile(
            Context context,
            String targetPackage,
            String fileAbsolutePath
    );

    /**
     * Revoke the permission to read the preview image attached to the share file.
     *
     * @param context             context
     * @param targetPackage       targetPackage
     * @param fileAbsolutePath    fileAbsolutePath
     */
    void revokeThumbnailFile(
            Context context,
            String targetPackage,
            String fileAbsolutePath

    );
}
