/*
 * Holds four static, non-final int constants, each under a layout name.
 */
package com.velvatra.fileoperate;

public abstract class LayoutRes {
    public static int compress_confirm_layout = 2131492970;
    public static int dialog_security_chip = 2131493150;
    public static int fop_detail_recycler_item = 2131493187;
    public static int fop_dialog_replace_layout = 2131493188;
}
