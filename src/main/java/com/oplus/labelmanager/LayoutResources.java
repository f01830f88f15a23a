/*
 * Holds integer layout resource IDs for the add-label activity, the add-label panel fragment and
 * the label edit item.
 */
package com.oplus.labelmanager;

public abstract class LayoutResources {
    public static int add_label_activity = 2131492919;
    public static int fragment_add_label_panel = 2131493192;
    public static int item_label_edit = 2131493217;

    public LayoutResources() {
    }
}
