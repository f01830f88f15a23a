/*
 * Declares one operation that narrows a bean list by a filter item.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter;

import java.util.List;

import app.base.BaseFileBean;

public interface FilterStrategy {

    List<BaseFileBean> applyFilter(FilterItem filterItem, List<BaseFileBean> list);

}
