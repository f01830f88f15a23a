package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** Attributes of DownloadProgressButton. */
public final class StyleableIds {
    public static final int[] DownloadProgressButton = R.styleable.DownloadProgressButton;
    public static final int DownloadProgressButton_progress_btn_background_color_normal = R.styleable.DownloadProgressButton_progress_btn_background_color_normal;
    public static final int DownloadProgressButton_progress_btn_background_color_finish = R.styleable.DownloadProgressButton_progress_btn_background_color_finish;
    public static final int DownloadProgressButton_progress_btn_background_color = R.styleable.DownloadProgressButton_progress_btn_background_color;
    public static final int DownloadProgressButton_progress_btn_background_second_color = R.styleable.DownloadProgressButton_progress_btn_background_second_color;
    public static final int DownloadProgressButton_progress_btn_text_color_normal = R.styleable.DownloadProgressButton_progress_btn_text_color_normal;
    public static final int DownloadProgressButton_progress_btn_text_color_finish = R.styleable.DownloadProgressButton_progress_btn_text_color_finish;
    public static final int DownloadProgressButton_progress_btn_text_color = R.styleable.DownloadProgressButton_progress_btn_text_color;
    public static final int DownloadProgressButton_progress_btn_text_cover_color = R.styleable.DownloadProgressButton_progress_btn_text_cover_color;
    public static final int DownloadProgressButton_progress_btn_radius = R.styleable.DownloadProgressButton_progress_btn_radius;
    public static final int DownloadProgressButton_progress_btn_border_width = R.styleable.DownloadProgressButton_progress_btn_border_width;
    public static final int DownloadProgressButton_progress_btn_border_show = R.styleable.DownloadProgressButton_progress_btn_border_show;
    public static final int DownloadProgressButton_progress_btn_font_family = R.styleable.DownloadProgressButton_progress_btn_font_family;

    private StyleableIds() {
    }
}
