package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's layout resources. */
public final class LayoutRes {
    public static final int dialog_ad_feedback = R.layout.dialog_ad_feedback;

    private LayoutRes() {
    }
}
