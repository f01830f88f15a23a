/*
 * Four public, non-final static ints named after colors for search titles, an arrow, and
 * filter-result and label text selectors.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchColors {
    public static int recent_arrow_color = 2131102802;
    public static int search_title_color = 2131102811;
    public static int selector_filter_result_text_color = 2131102818;
    public static int selector_label_primary_text_color = 2131102819;
}
