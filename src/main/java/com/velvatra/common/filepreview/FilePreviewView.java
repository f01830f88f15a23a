/*
 * Contract for a file preview screen backed by a Fragment: it exposes its file list, path and
 * position, handles back, search, drag and menu events, and restores state from a Bundle. Three
 * default methods route to a nested helper whose bodies return nothing useful, so implementers
 * must supply only the abstract methods.
 */
package com.velvatra.common.filepreview;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.List;

import ui.hooks.ActivityHook;

public interface FilePreviewView {

    void dismissDialogs();

    Fragment asFragment();

    boolean isDataLoaded();

    ArrayList getFileList();

    String getCurrentPath();

    int getCurrentPosition();

    /**
     * By default no adapter is supplied: the helper returns null, so callers must handle null.
     */
    default ActivityHook getPreviewAdapter() {
        return FilePreviewViewHelper.getDefaultPreviewAdapter(this);
    }

    boolean isSelectionMode();

    boolean pressBack();

    boolean toggleSearchMode(boolean enable);

    boolean handleDragEvent(DragEvent dragEvent);

    void setToolbar2(COUIToolbar toolbar);

    void setMenuListener(FilePreviewMenuListener filePreviewMenuListener);

    void collapseAll();

    void showMessage(String msg);

    void showLoading();

    void hideLoading();

    void refreshToolbar();

    void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater);

    void onResumeLoadData();

    void onViewReady();

    boolean onMenuItemSelected(MenuItem menuItem);

    /**
     * Default does nothing, since applyDefaults has an empty body.
     */
    default void saveState() {
        FilePreviewViewHelper.applyDefaults(this);
    }

    void onRestoreState(Bundle bundle);

    void updateItems(int position, List list);

    void setEditable(boolean editable);

    ActivityHook.SelectionListener createSelectionHandler(ActivityHook.ActivityInfoProvider activityInfoProvider);

    default void refreshMenu() {
        FilePreviewViewHelper.applyDefaults(this);
    }

    boolean onNavigationItemSelected(MenuItem menuItem);

    // DefaultImpls class for FilePreviewView
    abstract class FilePreviewViewHelper {
        /**
         * Shared target of the saveState and refreshMenu defaults; its body is empty.
         */
        public static void applyDefaults(FilePreviewView filePreviewView) {}
        public static ActivityHook getDefaultPreviewAdapter(FilePreviewView filePreviewView) { return null; }
    }

    void refreshData();
}
