/*
 * Holds the integer resource ID of the panel edit menu.
 */
package com.oplus.labelmanager;

public abstract class MenuResources {
    public static int menu_panel_edit = 2131623965;

    public MenuResources() {
    }
}
