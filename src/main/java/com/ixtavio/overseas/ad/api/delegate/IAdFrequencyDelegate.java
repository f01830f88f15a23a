package com.ixtavio.overseas.ad.api.delegate;

import android.content.Context;
import android.util.ArrayMap;

import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfo;

/**
 * Frequency control per ad position. recordAdExpTime feeds exposure times and
 * updateAdFrequencyFromStg feeds limits from strategy data, and canRequestAd checks against both.
 */
public interface IAdFrequencyDelegate {

    /**
     * whether the ad can request by frequency.
     *
     * @param context
     * @param pId
     */
    public boolean canRequestAd(Context context, PosIdInfo pId);

    /**
     * init the frequency disk cache
     *
     * @param context
     */
    public void initDiskCache(Context context);

    /**
     * record the ad exposed time
     *
     * @param context
     * @param posId   ad position id
     */
    public void recordAdExpTime(Context context, String posId);

    /**
     * update ad frequency info from the strategy data.
     *
     * @param context
     * @param allPidsInfoMap
     */
    public void updateAdFrequencyFromStg(Context context, ArrayMap<String, PosIdInfo> allPidsInfoMap);
}
