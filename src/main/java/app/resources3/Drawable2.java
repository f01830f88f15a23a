/*
 * Holds integer resource ids as public static fields, one field per named resource.
 */
package app.resources3;

public abstract class Drawable2 {
    /**
     * The fields are not final, so they are not compile-time constants: each read loads the
     * current value at run time, and any class may reassign it.
     */
    public static int coui_alert = 2131231439;
    public static int coui_btn_check_mark = 2131231470;
    /**
     * The base name and its _disable, _normal and _pressed variants each carry a separate id;
     * nothing here links them.
     */
    public static int coui_btn_select = 2131231498;
    public static int coui_btn_select_disable = 2131231499;
    public static int coui_btn_select_normal = 2131231500;
    public static int coui_btn_select_pressed = 2131231501;
    public static int coui_dialog_arrow = 2131231523;
    public static int coui_divider_preference_default = 2131231529;
    public static int coui_done = 2131231530;
    public static int coui_icon_loading = 2131231560;
    public static int coui_list_preference_bg = 2131231578;
    public static int coui_list_statusbar_bg = 2131231582;
    public static int coui_list_toolbar_bg = 2131231583;
    /**
     * Likewise, coui_pop_up_next and its three state variants hold four separate ids.
     */
    public static int coui_pop_up_next = 2131231614;
    public static int coui_pop_up_next_disabled = 2131231615;
    public static int coui_pop_up_next_normal = 2131231616;
    public static int coui_pop_up_next_pressed = 2131231617;
    public static int coui_preference_bg_selector = 2131231630;
    public static int coui_preference_category_fold = 2131231631;
    public static int coui_recommended_last_bg = 2131231647;
    public static int coui_window_background_with_card_selector = 2131231722;
    public static int coui_with_card_toolbar_bg = 2131231724;
    public static int down_triangle = 2131231733;
    public static int ic_coui_btn_next = 2131231812;
    public static int recommended_text_ripple_bg = 2131232132;
}
