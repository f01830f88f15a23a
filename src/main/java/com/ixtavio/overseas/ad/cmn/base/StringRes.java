package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's string resources. */
public final class StringRes {
    public static final int ad_feedback_thanks = R.string.ad_feedback_thanks;

    private StringRes() {
    }
}
