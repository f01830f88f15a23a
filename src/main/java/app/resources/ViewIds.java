package app.resources;

/**
 * View资源ID常量池
 * 统一管理所有View层的资源ID
 */
public abstract class ViewIds {

    // ==================== 文件列表相关 ====================

    /**
     * 文件列表项图标
     */
    public static int file_list_item_icon = 2131296822;

    /**
     * 文件列表项标题
     */
    public static int file_list_item_title = 2131296831;

    /**
     * 选择按钮（文件选择）
     */
    public static int select_button = 2131297613;

    /**
     * 文件项布局
     */
    public static int select_item_layout = 2131297619;

    /**
     * 文件选择项详情
     */
    public static int select_detail = 2131297615;

    // ==================== 主界面相关 ====================

    /**
     * 主框架
     */
    public static int main_frame = 2131297099;

    /**
     * 导航工具栏
     */
    public static int navigation_tool = 2131297222;

    /**
     * 底部按钮栏（父容器）
     */
    public static int button_parent = 2131296508;

    /**
     * 文本父容器
     */
    public static int text_parent = 2131297788;

    /**
     * 按钮分隔线
     */
    public static int button_divider = 2131296502;

    /**
     * 分隔线
     */
    public static int divider_line = 2131296734;

    // ==================== Fragment相关 ====================

    /**
     * Fragment内容容器
     */
    public static int content = 2131296611;

    /**
     * RecyclerView列表
     */
    public static int recycler_view = 2131297499;

    /**
     * 快速滚动器
     */
    public static int fastScroller = 2131296806;

    // ==================== 菜单相关 ====================

    /**
     * 保存文件
     */
    public static int save_file = 2131297556;

    /**
     * 新建文件夹
     */
    public static int action_new_folder = 2131296351;

    /**
     * 取消
     */
    public static int action_cancel = 2131296330;

    // ==================== 应用栏相关 ====================

    /**
     * 应用栏布局
     */
    public static int appbar = 2131296435;

    /**
     * 协调布局
     */
    public static int coordinator_layout = 2131296619;

    /**
     * 工具栏
     */
    public static int toolbar = 2131297811;

    // ==================== 其他视图 ====================

    /**
     * 跳转标记
     */
    public static int jump_mark = 2131297017;

    /**
     * 标记文件列表项标题
     */
    public static int mark_file_list_item_title = 2131297113;

    /**
     * 标记文件列表项图标
     */
    public static int mark_file_list_item_icon = 2131297112;

    /**
     * 标记文件列表项详情
     */
    public static int mark_file_list_item_detail = 2131297111;

    /**
     * 标记单选按钮
     */
    public static int mark_radio_button = 2131297114;

    /**
     * 滚动選擇检查框列表
     */
    public static int listview_scrollchoice_checkbox = 2131297067;

    /**
     * 图标布局
     */
    public static int icon_layout = 2131296941;

    /**
     * 标题项根
     */
    public static int rl_item_title = 2131297533;

    /**
     * 文件夹选择器项根
     */
    public static int folder_picker_item_root = 2131296864;

    /**
     * 另一個名字视图
     */
    public static int another_name_view = 2131296429;

    /**
     * 选择信息根
     */
    public static int select_info_root = 2131297618;

    /**
     * 文件夹选择器未挂载
     */
    public static int folder_picker_unmounted = 2131296865;
}
