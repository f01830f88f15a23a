/*
 * Marks a BaseFileBean with no fields of its own, distinguishable only by type.
 */
package com.oplus.filemanager.category.globalsearch.bean;

import app.base.BaseFileBean;

public final class SearchHeaderBean extends BaseFileBean {}
