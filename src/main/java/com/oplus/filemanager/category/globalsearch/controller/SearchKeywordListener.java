/*
 * Declares one callback that receives a keyword string.
 */
package com.oplus.filemanager.category.globalsearch.controller;

public interface SearchKeywordListener {

    public void onSearchKeyword(final String str);

}
