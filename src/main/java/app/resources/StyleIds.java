package app.resources;

/**
 * Style资源ID常量池
 * 统一管理所有样式的资源ID
 */
public abstract class StyleIds {

    /**
     * 应用无标题透明主题（用于分享活动）
     */
    public static int AppNoTitleThemeTranslucentInShareActivity = 2131886138;

    /**
     * 应用无标题透明主题
     */
    public static int AppNoTitleThemeTranslucent = 2131886136;
}
