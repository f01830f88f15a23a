/*
 * Holds static int id constants, each under its own name, in an abstract class with no other
 * members. The fields are static but not final, so they are plain mutable values rather than
 * compile-time constants, and every read sees the value currently assigned.
 */
package com.velvatra.fileoperate;

public abstract class IdRes {
    public static int add = 2131296393;
    public static int anim_view = 2131296420;
    public static int appbar = 2131296435;
    public static int body = 2131296472;
    public static int btn_ok = 2131296496;
    public static int button1 = 2131296498;
    public static int button2 = 2131296499;
    public static int button3 = 2131296500;
    public static int cancel = 2131296511;
    public static int detail_label_group = 2131296706;
    public static int dialog_cancel = 2131296718;
    public static int dialog_sub_title = 2131296721;
    public static int dialog_title = 2131296722;
    public static int input_compress_name = 2131296958;
    public static int line_divider = 2131297052;
    public static int location_layout = 2131297083;
    public static int location_text = 2131297084;
    public static int location_title_tv = 2131297085;
    public static int modify_text = 2131297152;
    public static int name_tv = 2131297196;
    public static int progress_anim = 2131297462;
    public static int replace_file_cb = 2131297515;
    public static int toolbar = 2131297811;
    public static int value_tv = 2131297905;
}
