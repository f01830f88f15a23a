package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's id resources. */
public final class IdRes {
    public static final int ad_container = R.id.ad_container;
    public static final int tvFeedbackCancel = R.id.tvFeedbackCancel;
    public static final int rgSelectFeedback = R.id.rgSelectFeedback;
    public static final int tvSeenManyTimes = R.id.tvSeenManyTimes;
    public static final int tvInappropriate = R.id.tvInappropriate;
    public static final int tvNotInterested = R.id.tvNotInterested;
    public static final int tvCovered = R.id.tvCovered;

    private IdRes() {
    }
}
