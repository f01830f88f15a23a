/*
 * Public, non-final static ints named after views in the audio category screens.
 */
package com.oplus.filemanager.category.audiovideo;

public abstract class AudioVideoViewIds {
    public static int action_setting = 2131296358;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_search = 2131296374;
    public static int common_permission_empty = 2131296597;
    public static int coordinator_layout = 2131296619;
    public static int fastScroller = 2131296806;
    /**
     * footer_layout and footer_view appear in none of the other ViewIds classes. Most remaining
     * fields repeat the numbers of same-named fields in those classes.
     */
    public static int footer_layout = 2131296867;
    public static int footer_view = 2131296868;
    public static int main_frame = 2131297099;
    public static int navigation_sort = 2131297220;
    public static int navigation_tool = 2131297222;
    public static int recycler_view = 2131297499;
}
