/*
 * Holds named int handles as mutable public static fields, each value distinct and rising in
 * declaration order. Several names reappear in other classes, and some carry the same value there
 * while document_preview_layout does not, so a same-named field from another class cannot be
 * assumed to be interchangeable.
 */
package com.oplus.filemanager.melvirex;

public abstract class CloudDriveIds {

    public static int actionbar_cancel = 2131296367;
    public static int actionbar_cancel_auth = 2131296368;
    /**
     * This field shares its value 2131296369 with ValmeNiaIds.actionbar_edit. The same is true
     * of actionbar_scan_mode, coordinator_layout, fastScroller, fragment_container_view,
     * navigation_sort, navigation_tool, recycler_view and toolbar, so each pair must change
     * together to stay equal.
     */
    public static int actionbar_edit = 2131296369;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_select_all = 2131296377;
    /**
     * appbar is 2131296435, one below ValmeNiaIds.appbar_layout at 2131296436, so the two are not
     * equal despite their similar names.
     */
    public static int appbar = 2131296435;
    public static int authorization_button = 2131296448;
    public static int authorization_info = 2131296449;
    public static int authorization_scroll_view = 2131296450;
    public static int authorization_view = 2131296451;
    public static int cloud_drive_icon = 2131296585;
    public static int cloud_drive_title = 2131296586;
    public static int cloud_drive_unauthorized = 2131296587;
    public static int cloud_drive_unauthorized_tips = 2131296588;
    public static int coordinator_layout = 2131296619;
    public static int detail_tv = 2131296707;
    public static int divider_line = 2131296734;
    /**
     * This document_preview_layout (2131296735) differs from
     * CloudDriveLayouts.document_preview_layout (2131493154); the two share a name but not a
     * value.
     */
    public static int document_preview_layout = 2131296735;
    public static int fastScroller = 2131296806;
    public static int file_drive_layout = 2131296811;
    /**
     * The grid and list item entries run in parallel but with separate values, e.g.
     * file_grid_item_icon at 2131296813 against file_list_item_icon at 2131296822.
     */
    public static int file_grid_item_icon = 2131296813;
    public static int file_grid_item_icon_container = 2131296814;
    public static int file_grid_item_layout = 2131296815;
    public static int file_list_item_icon = 2131296822;
    public static int file_list_item_icon_container = 2131296823;
    public static int file_list_item_title = 2131296831;
    public static int file_list_title_layout = 2131296832;
    public static int fragment_container_view = 2131296873;
    public static int gridview_scrollchoice_checkbox = 2131296896;
    public static int jump_mark = 2131297017;
    public static int listview_scrollchoice_checkbox = 2131297067;
    public static int mark_file_list_item_detail = 2131297111;
    public static int navigation_sort = 2131297220;
    public static int navigation_tool = 2131297222;
    public static int recycler_view = 2131297499;
    public static int space = 2131297698;
    public static int title_tv = 2131297807;
    public static int toolbar = 2131297811;
    public static int unauthorized_layout = 2131297891;
}
