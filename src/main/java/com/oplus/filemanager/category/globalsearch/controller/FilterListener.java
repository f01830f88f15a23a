package com.oplus.filemanager.category.globalsearch.controller;

import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem;

import java.util.List;

/**
 * Callback for changes to the search filter and for delivery of the filter items that the
 * filtering reports back.
 */
public interface FilterListener {

    public void onFilterChanged(FilterItem filterItem);

    public void onFilterCleared();

    public void onFilteredListLoaded(List<FilterItem> list);

}
