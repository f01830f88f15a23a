/*
 * Declares callbacks for closing, item selection, path changes and refresh requests.
 */
package com.oplus.filemanager.category.globalsearch.controller;

public interface SearchActionListener {
    public void onClose();
    public void onItemSelected(final String str);
    public void onPathChanged(final String str);
    public void onRefresh();
}
