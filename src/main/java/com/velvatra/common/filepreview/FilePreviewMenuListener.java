/*
 * Callbacks a file preview uses to decide whether its menu is available, to prepare and handle
 * menu actions, and to mark when a selection starts and ends.
 */
package com.velvatra.common.filepreview;

import android.view.Menu;

import androidx.lifecycle.LiveData;

import app.base.BaseFileBean;

import java.util.List;

public interface FilePreviewMenuListener {

    boolean canHandleItems(List list);

    boolean onMenuActionSelected(BaseFileBean baseFileBean, LiveData resultHolder);

    boolean canSelectAll();

    void prepareMenu(Menu menu);

    void onSelectionStart();

    void onSelectionEnd();

    boolean isMenuEnabled();
}
