package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's color resources. */
public final class ColorRes {
    public static final int ad_header_text_color_os15 = R.color.ad_header_text_color_os15;
    public static final int ad_logo_text_color_os15 = R.color.ad_logo_text_color_os15;
    public static final int ad_publish_text_color_os15 = R.color.ad_publish_text_color_os15;

    private ColorRes() {
    }
}
