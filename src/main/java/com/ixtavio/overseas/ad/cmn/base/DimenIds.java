package com.ixtavio.overseas.ad.cmn.base;

import com.oplus.filemanager.R;

/** The ad SDK's dimen resources. */
public final class DimenIds {
    public static final int ad_dp_1 = R.dimen.ad_dp_1;
    public static final int ad_dp_10 = R.dimen.ad_dp_10;
    public static final int ad_dp_12 = R.dimen.ad_dp_12;
    public static final int ad_dp_120 = R.dimen.ad_dp_120;
    public static final int ad_dp_14 = R.dimen.ad_dp_14;

    private DimenIds() {
    }
}
