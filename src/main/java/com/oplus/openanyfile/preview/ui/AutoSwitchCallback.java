package com.oplus.openanyfile.preview.ui;

import helper.AgreementDialog;

import util.PreferenceUtils;

public final class AutoSwitchCallback implements AgreementDialog.Listener {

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
    public void onConfirm(boolean accepted, boolean remembered) {
        if ((PreferenceUtils.getBoolean$default("filemanager_preferences", "sp_name_auto_switch", false, 4, null) && this.autoSwitch) || this.sureNeeded) {
            this.activity.checkStoragePermission();
        } else {
            FilePreviewActivity.openSureFragment(this.activity, this.previewCode);
        }
    }
}
