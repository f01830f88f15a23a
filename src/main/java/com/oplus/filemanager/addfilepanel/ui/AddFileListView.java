/*
 * Lets a list view receive new items or a refresh signal.
 */
package com.oplus.filemanager.addfilepanel.ui;

import java.util.List;

public interface AddFileListView {
    void onItemsChanged(List list);

    void onRefresh();
}
