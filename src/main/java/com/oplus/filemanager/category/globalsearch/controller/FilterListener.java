package com.oplus.filemanager.category.globalsearch.controller;

import com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem;

import java.util.List;

import app.base.BaseFileBean;

/**
 * Callback for changes to the search filter and for delivery of the list that results from
 * filtering.
 */
public interface FilterListener {

    public void onFilterChanged(FilterItem filterItem);

    public void onFilterCleared();

    public <T extends BaseFileBean> void onFilteredListLoaded(List<? extends T> list);

}
