/*
 * Groups int color values used to tint cards by file type and to paint card borders, shadows, file
 * names, tips and setting panels. Every field is public static and not final, so any code may
 * reassign one and all later readers see the new value.
 */
package app.resources2;

public abstract class ColorRes {

    /**
     * Theme-wide background value, kept apart from the per-file-type backgrounds below.
     */
    public static int theme_bg_color = 2131102874;

    //压缩包类型背景色
    public static int archive_bg_color = 2131099808;

    //音频类型背景色
    public static int audio_bg_color = 2131099809;

    //日历类型背景色
    public static int calendar_bg_color = 2131099848;

    //电子书类型背景色
    public static int ebook_bg_color = 2131102036;

    //联系人类型背景色
    public static int contact_bg_color = 2131099905;

    //安装包类型背景色
    public static int apk_bg_color = 2131099805;

    //pdf类型背景色
    public static int pdf_bg_color = 2131102770;

    //doc类型背景色
    public static int doc_bg_color = 2131102022;

    //xls类型背景色
    public static int xls_bg_color = 2131102891;

    //ppt类型背景色
    public static int ppt_bg_color = 2131102779;

    //文本类型背景色
    public static int txt_bg_color = 2131102885;

    //视频类型背景色
    public static int video_bg_color = 2131102887;

    //图片类型背景色
    public static int pic_bg_color = 2131102775;

    //短信类型背景色
    public static int sms_bg_color = 2131102823;

    //下载文件类型背景色
    public static int download_bg_color = 2131102023;

    //html类型背景色
    public static int html_bg_color = 2131102074;

    //未知文件类型背景色
    public static int unknown_bg_color = 2131102886;

    //lyric类型背景色
    public static int lyric_bg_color = 2131102081;

    //卡片图片边框色
    public static int card_img_border_color = 2131099853;

    //卡片背景色
    public static int card_bg_color = 2131099851;

    //卡片边框阴影环境色
    public static int card_outline_ambient_shadow_color = 2131099855;

    //卡片边框阴影点光源色
    public static int card_outline_spot_shadow_color = 2131099856;

    //卡片文件名字颜色
    public static int file_name_color = 2131102061;

    //卡片设置背景色
    public static int card_setting_bg_color = 2131099857;

    //卡片提示文字颜色
    public static int card_tips_text_color = 2131099858;

    /**
     * Background value for a card's label-setting window.
     */
    public static int card_label_setting_window_bg = 2131099854;


    /**
     * Background value for the label card.
     */
    public static int label_card_background = 2131102078;
}
