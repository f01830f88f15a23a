/*
 * Three mutable static int handles for margins, consecutive from 2131168534 in name order.
 */
package com.oplus.filemanager.domestic;

public abstract class UserInfoDimens {

    public static int user_info_horizontal_margin = 2131168534;
    public static int user_info_horizontal_margin_large = 2131168535;
    public static int user_info_horizontal_margin_middle = 2131168536;
}
