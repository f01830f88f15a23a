/*
 * Lists the supported filter type numbers and builds a map from each type to its localized filter
 * title. The title table is read by position, so its order must track the order of getFilterTypes.
 * Building the map calls getString on the application context, so that context must already be
 * available.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter;

import android.util.ArrayMap;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.MyApplication;

import java.util.List;

import java.util.Arrays;

public final class FilterConfig {
    public static final FilterConfig INSTANCE = new FilterConfig();

    public static List<Integer> getFilterTypes() {
        // Type 10 is absent, so it gets no title entry.
        return Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 11);
    }

    public static ArrayMap<Integer, String> buildFilterNames() {
        ArrayMap<Integer, String> map = new ArrayMap<>();
        // Position i pairs with the i-th filter type: type 1 gets the time title, type 2 source,
        // types 3 to 7 format, and types 8, 9 and 11 source. Inserting a type in the middle shifts
        // every later pairing.
        Integer[] stringIds = {FileManagerStringIds.search_filtrate_time, FileManagerStringIds.search_filtrate_source, FileManagerStringIds.search_filtrate_format, FileManagerStringIds.search_filtrate_format, FileManagerStringIds.search_filtrate_format, FileManagerStringIds.search_filtrate_format, FileManagerStringIds.search_filtrate_format, FileManagerStringIds.search_filtrate_source, FileManagerStringIds.search_filtrate_source, FileManagerStringIds.search_filtrate_source, FileManagerStringIds.search_filtrate_source};
        int i = 0;
        for (Object next : INSTANCE.getFilterTypes()) {
            int i2 = i + 1;
            int filterKey = ((Number) next).intValue();
            map.put(filterKey, MyApplication.getContext().getString(stringIds[i].intValue()));
            i = i2;
        }
        return map;
    }
}
