/*
 * Holds named int handles as mutable public static fields, each distinct and rising in declaration
 * order. The values it shares with CloudDriveIds are listed on CloudDriveIds.actionbar_edit.
 */
package com.oplus.filemanager.valmenia;

public abstract class ValmeNiaIds {

    public static int action_setting = 2131296358;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_search = 2131296374;
    public static int activity_divider_line = 2131296381;
    public static int anchor_view = 2131296416;
    public static int appbar_layout = 2131296436;
    public static int common_permission_empty = 2131296597;
    public static int coordinator_layout = 2131296619;
    public static int fastScroller = 2131296806;
    public static int fragment_container_view = 2131296873;
    public static int navigation_sort = 2131297220;
    public static int navigation_tool = 2131297222;
    /**
     * navigation_type_sort (2131297226) is separate from navigation_sort (2131297220).
     */
    public static int navigation_type_sort = 2131297226;
    public static int recycler_view = 2131297499;
    /**
     * root_view here is 2131297545, not the 2131297541 held by UserInfoIds.rootView.
     */
    public static int root_view = 2131297545;
    /**
     * The five sort_entry fields are consecutive, 2131297689 to 2131297693, with anchor first.
     */
    public static int sort_entry_anchor = 2131297689;
    public static int sort_entry_file_count_text = 2131297690;
    public static int sort_entry_order_img = 2131297691;
    public static int sort_entry_order_text = 2131297692;
    public static int sort_entry_view = 2131297693;
    public static int tab_layout = 2131297748;
    public static int toolbar = 2131297811;
    /**
     * type_order_img and type_order_text are adjacent at 2131297886 and 2131297887.
     */
    public static int type_order_img = 2131297886;
    public static int type_order_text = 2131297887;
    public static int viewPager = 2131297913;
    public static int view_pager_wrapper = 2131297920;
}
