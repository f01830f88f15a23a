/*
 * Receives the privacy-policy result for FilePreviewActivity and, whatever the result flags say,
 * either starts the storage-permission check or shows the confirmation fragment with the saved
 * preview code.
 */
package com.oplus.openanyfile.preview.ui;

import com.velvatra.common.controller.PrivacyPolicyController;
import com.velvatra.common.utils.PreferenceUtils;

public final class AutoSwitchCallback implements PrivacyPolicyController.PrivacyPolicyListener {

    public final FilePreviewActivity activity;
    public final boolean autoSwitch;
    public final int previewCode;
    public final boolean sureNeeded;

    public AutoSwitchCallback(boolean autoSwitch, boolean sureNeeded, FilePreviewActivity activity, int previewCode) {
        this.autoSwitch = autoSwitch;
        this.sureNeeded = sureNeeded;
        this.activity = activity;
        this.previewCode = previewCode;
    }

    @Override
    public void onAgreeResult(boolean accepted, boolean remembered) {
        // The stored auto-switch preference must be on and autoSwitch true, or sureNeeded alone
        // must be true. FilePreviewActivity passes "support code is 0" as autoSwitch and the
        // direct-preview check as sureNeeded.
        if ((PreferenceUtils.getBoolean("filemanager_preferences", "sp_name_auto_switch", false) && this.autoSwitch) || this.sureNeeded) {
            this.activity.checkStoragePermission();
        } else {
            FilePreviewActivity.openSureFragment(this.activity, this.previewCode);
        }
    }
}
