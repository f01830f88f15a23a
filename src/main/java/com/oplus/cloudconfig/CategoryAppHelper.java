/*
 * Holds one shared categories string in a static field, null until setCategories runs. The setter
 * logs only whether the new value is null, not its text.
 */
package com.oplus.cloudconfig;

import com.velvatra.common.utils.FileLogger;

public final class CategoryAppHelper {
    public static String categories;
    public static final CategoryAppHelper INSTANCE = new CategoryAppHelper();

    public final void setCategories(String str) {
        categories = str;
        FileLogger.debugWithTag("CategoryAppHelper", "add categories is null :" + (str == null));
    }

    public final String getCategories() {
        return categories;
    }
}
