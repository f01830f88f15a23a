/*
 * Static int IDs for layouts such as the settings, personal list, info detail and open source
 * statement screens and their empty states; the fields are non-final and reassignable.
 */
package app.ui.resources;

public abstract class LayoutIds {
    public static int activity_setting = 2131492904;
    public static int activity_setting_function = 2131492905;
    public static int activity_personal_list = 2131492902;
    public static int appbar_with_divider_layout = 2131492932;
    public static int app_icon_version = 2131492930;
    public static int open_source_statement = 2131493336;
    public static int preference_personal_list_empty = 2131493377;
    public static int activity_personal_info_detail = 2131492901;
    public static int preference_info_detail_empty = 2131493372;
}
