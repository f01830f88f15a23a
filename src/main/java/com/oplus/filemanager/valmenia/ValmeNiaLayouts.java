/*
 * Five mutable static int handles rising in declaration order; the two fragment entries are
 * adjacent at 2131493193 and 2131493194.
 */
package com.oplus.filemanager.valmenia;

public abstract class ValmeNiaLayouts {

    public static int activity_category_dfm = 2131492893;
    public static int appbar_with_tab_layout_double_sort_secondary = 2131492940;
    public static int fragment_category_dfm = 2131493193;
    public static int fragment_category_parent_dfm = 2131493194;
    public static int layout_type_sort_entry = 2131493246;
}
