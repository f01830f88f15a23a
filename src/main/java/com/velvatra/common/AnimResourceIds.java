/*
 * Groups int values under readable names as static fields of an abstract class, so code can refer
 * to them by field name instead of by number. The fields are not final, so any code can reassign
 * them, and they cannot serve as switch case labels.
 */
package com.velvatra.common;

public abstract class AnimResourceIds {
    public static int app_push_up_enter = 2130771985;
    public static int app_push_up_interpolator = 2130771986;
    public static int app_slide_interpolator = 2130771987;
    public static int app_zoom_fade_exit = 2130771988;
    /**
     * Values rise in declaration order but skip ranges (2130771988 jumps to 2130772013), so they
     * are not consecutive.
     */
    public static int coui_close_slide_enter_translate_interpolator_zoom = 2130772013;
    public static int coui_close_slide_enter_zoom = 2130772014;
    public static int coui_close_slide_exit_zoom = 2130772018;
    public static int coui_open_slide_enter_zoom = 2130772034;
    public static int coui_open_slide_exit_zoom = 2130772038;
    public static int fade_in = 2130772061;
    public static int fade_out = 2130772062;
    public static int fragment_slide_left_enter = 2130772064;
    public static int fragment_slide_left_exit = 2130772065;
    public static int fragment_slide_right_enter = 2130772066;
    public static int fragment_slide_right_exit = 2130772067;
    public static int interpolator_fragment_alpha_enter = 2130772068;
    public static int interpolator_fragment_alpha_exit = 2130772069;
    public static int interpolator_fragment_translate = 2130772070;
}
