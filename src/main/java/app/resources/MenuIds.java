package app.resources;

/**
 * Menu资源ID常量池
 * 统一管理所有菜单的资源ID
 */
public abstract class MenuIds {

    /**
     * 文件夹选择器选项菜单
     */
    public static int folder_picker_option = 2131623952;

    /**
     * 单对话框选项菜单
     */
    public static int single_dialog_option = 2131624003;
}
