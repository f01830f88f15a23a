/*
 * Holds integer dimension resource IDs for chip sizing, padding, spacing and corners, plus generic
 * dp sizes, label padding and recipient edit-text sizes. The fields are public static and not
 * final, so their values can be reassigned at run time.
 */
package com.oplus.labelmanager;

public abstract class DimenResources {
    public static int chip_bg_corners = 2131165421;
    public static int chip_delete_margin_start = 2131165423;
    public static int chip_height = 2131165425;
    public static int chip_padding = 2131165428;
    public static int chip_padding_horizontal = 2131165430;
    public static int chip_padding_vertical = 2131165432;
    public static int chip_spacing_horizontal = 2131165433;
    public static int chip_spacing_vertical = 2131165434;
    public static int chip_title_padding = 2131165436;
    public static int dp_10 = 2131167038;
    public static int dp_16 = 2131167039;
    public static int dp_30 = 2131167040;
    public static int label_tv_padding = 2131167269;
    public static int recipient_edittext_chip_text_size = 2131168204;
    public static int recipient_edittext_text_size = 2131168205;

    public DimenResources() {
    }
}
