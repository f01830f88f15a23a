/*
 * Holds two static, non-final int constants named for menu panel entries.
 */
package com.velvatra.fileoperate;

public abstract class MenuPanelRes {
    public static int menu_panel_cancel = 2131623963;
    public static int menu_panel_compress = 2131623964;
}
