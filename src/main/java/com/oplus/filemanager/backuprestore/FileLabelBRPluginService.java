/*
 * Extends the backup SDK's plugin service without adding or overriding anything.
 */
package com.oplus.filemanager.backuprestore;

import com.oplus.backup.sdk.component.BRPluginService;

public final class FileLabelBRPluginService extends BRPluginService {
}
