package app.resources;

/**
 * Layout资源ID常量池
 * 统一管理所有布局文件的资源ID
 */
public abstract class LayoutIds {

    /**
     * 添加活动布局
     */
    public static int add_activity = 2131492912;

    /**
     * 分享活动布局
     */
    public static int share_activity = 2131493443;

    /**
     * 文件选择活动布局
     */
    public static int file_selection_activity = 2131493177;

    /**
     * 文件夹选择活动布局
     */
    public static int folder_picker_activity = 2131493184;

    /**
     * 选择器Fragment布局
     */
    public static int picker_fragment = 2131493354;

    /**
     * 文件选择Fragment布局
     */
    public static int file_selection_fragment = 2131493178;

    /**
     * 文件选择列表项布局
     */
    public static int file_select_list_item = 2131493176;

    /**
     * 文件夹选择器Fragment布局
     */
    public static int folder_picker_fragment = 2131493185;

    /**
     * 文件浏览器活动布局
     */
    public static int file_browser_activity = 2131493165;

    /**
     * 标记列表项文件选择器布局
     */
    public static int mark_list_item_file_picker = 2131493276;

    /**
     * 文件夹选择器项布局
     */
    public static int folder_picker_item = 2131493186;

    /**
     * 底部选择按钮布局
     */
    public static int bottom_select_btn_layout = 2131492944;

    /**
     * 文件夹选择器活动布局
     */
    public static int activity_folder_picker = 2131492897;
}
