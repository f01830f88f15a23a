/*
 * A single no-argument callback that runs when a panel action is triggered.
 */
package com.oplus.filemanager.addfilepanel.ui;

public interface AddFilePanelActionListener {
    void onActionTriggered();
}
