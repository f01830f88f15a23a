/*
 * Joins the backup SDK by extending BRPluginService, and adds no members of its own.
 */
package com.oplus.filemanager.backuprestore;

import com.oplus.backup.sdk.component.BRPluginService;

public final class FileManagerBRPluginService extends BRPluginService {
}
