/*
 * Holds four int values in mutable static fields of an abstract holder class.
 */
package com.velvatra.common;

public abstract class BoolResourceIds {
    public static int animations_rtl = 2131034114;
    public static int file_note_rtl = 2131034124;
    public static int is_immersive_theme = 2131034130;
    public static int is_status_white = 2131034136;
}
