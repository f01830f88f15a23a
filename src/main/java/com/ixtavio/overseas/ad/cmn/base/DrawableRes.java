package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's drawable resources. */
public final class DrawableRes {
    public static final int ad_bg_container = R.drawable.ad_bg_container;
    public static final int ad_logo_background_os15 = R.drawable.ad_logo_background_os15;
    public static final int ad_ic_close_o15_feed = R.drawable.ad_ic_close_o15_feed;
    public static final int ad_ic_close_o15 = R.drawable.ad_ic_close_o15;

    private DrawableRes() {
    }
}
