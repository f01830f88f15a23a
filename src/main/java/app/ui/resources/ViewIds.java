/*
 * Static int IDs for views in the settings, about and statement screens, including the app bar,
 * toolbar, containers and the empty placeholder.
 */
package app.ui.resources;

public abstract class ViewIds {
    /**
     * Like every field in this class, these are non-final statics, so any code can reassign them
     * at runtime.
     */
    public static int about_app_icon = 2131296280;
    public static int about_app_name = 2131296281;
    public static int about_app_version = 2131296282;
    public static int activity_setting_ll = 2131296382;
    public static int appbar = 2131296435;
    public static int appbar_layout = 2131296436;
    public static int coordinator = 2131296618;
    public static int divider_line = 2131296734;
    public static int fragment_container = 2131296872;
    public static int ll_activity_setting = 2131297068;
    public static int place_holder_empty_view = 2131297340;
    public static int scroll_view = 2131297571;
    public static int statement = 2131297723;
    public static int title = 2131297801;
    public static int toolbar = 2131297811;
}
