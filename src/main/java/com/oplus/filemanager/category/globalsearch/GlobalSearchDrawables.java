/*
 * Public, non-final static ints named after drawables for search results: per-source icons, filter
 * icons in several states, device and storage icons, and backgrounds.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchDrawables {
    public static int card_bg_shap = 2131231399;
    public static int card_icon_new = 2131231401;
    public static int dingtalk_source_icon = 2131231731;
    public static int feishu_source_icon = 2131231760;
    /**
     * Five ic_filter_icon_ fields cover new, unselected and selected states, some with a disabled
     * variant. selector_filter_icon and selector_filter_icon_selected further down are separate
     * fields with their own numbers.
     */
    public static int ic_filter_icon_new = 2131231870;
    public static int ic_filter_icon_new_disable = 2131231871;
    public static int ic_filter_icon_no_select = 2131231872;
    public static int ic_filter_icon_selected = 2131231873;
    public static int ic_filter_icon_selected_disable = 2131231874;
    /**
     * ic_remote_pc, otg_icon, pad_icon, phone_icon and sdcard_icon are named after device or
     * storage kinds and each holds a distinct number.
     */
    public static int ic_remote_pc = 2131231948;
    public static int ic_search_history_delete = 2131231954;
    public static int icon_calviro = 2131231980;
    public static int otg_icon = 2131232101;
    public static int pad_icon = 2131232102;
    public static int phone_icon = 2131232110;
    public static int qq_source_icon = 2131232129;
    public static int round_corner_bg = 2131232139;
    public static int sdcard_icon = 2131232140;
    public static int select_filter_container_bg = 2131232142;
    public static int select_list_item_bg_hover_selector = 2131232144;
    public static int selector_filter_icon = 2131232148;
    public static int selector_filter_icon_selected = 2131232149;
    public static int wechat_source_icon = 2131232185;
    public static int wework_source_icon = 2131232187;
}
