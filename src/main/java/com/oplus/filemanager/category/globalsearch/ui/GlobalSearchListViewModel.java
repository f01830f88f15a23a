/*
 * Gives the global search view model a list layout and counts files from the current selection
 * model. The count reads the live data's value at call time.
 */
package com.oplus.filemanager.category.globalsearch.ui;

import com.oplus.dropdrag.SelectionTracker;

import java.util.List;

import app.base.FileListModel;

public final class GlobalSearchListViewModel extends GlobalSearchFragmentViewModel {
    @Override // com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragmentViewModel
    public SelectionTracker.LAYOUT_TYPE getLayoutType() {
        return SelectionTracker.LAYOUT_TYPE.LIST;
    }

    @Override // com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragmentViewModel
    public int getRealFileSize() {
        List fileList;
        FileListModel model = getSelectionLiveData().getValue();
        // Returns 0 when the live data has no value yet or the model holds no list, rather than
        // failing.
        if (model == null || (fileList = model.getFileList()) == null) {
            return 0;
        }
        return fileList.size();
    }
}
