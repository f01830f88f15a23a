package com.ixtavio.overseas.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelAppInfo;
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfo;

import java.util.List;
import java.util.Map;

/**
 * Read access to strategy data, mostly keyed by posId. getPosIdInfoData hides invalid posIds but
 * getPosIdInfoDataIgnoreInvalid returns them as well. The two getPosIdInfoDataSync overloads are
 * the non-asynchronous forms, and the list overload looks up every posId in posIdList in one call.
 */
public interface IadStrategyDelegate {

    /**
     * get the adsource by posType
     *
     * @param posType
     */
    public String getAdSource(int posType);

    /**
     * get the channel app info map
     */
    public Map<Integer, ChannelAppInfo> getChannelAppInfoDataMap();

    /**
     * get experiment Ids by posId
     *
     * @param posId
     * @return experiment Ids
     */
    public String getExpIds(String posId);

    /**
     * get marketing atd
     */
    public boolean getMarketAtd();

    /**
     * get marketing showStyle
     */
    public int getMarketShowStyle();

    /**
     * get marketing goback
     */
    public int getMarketGoback();

    /**
     * get placement id by posId
     *
     * @param posId
     * @return placement id
     */
    public String getPlacementId(String posId);

    /**
     * get strategyId by posId
     *
     * @param posId
     * @return strategyId
     */
    public String getStrategyId(String posId);

    /**
     * Get posIdInfo Data，It is shielded that posId is invalid
     *
     * @param posId
     */
    public PosIdInfo getPosIdInfoData(final String posId);

    /**
     * Get posIdInfo Data，Allow access to incorrect or invalid posIds
     *
     * @param posId
     */
    public PosIdInfo getPosIdInfoDataIgnoreInvalid(final String posId);

    //非异步
    public PosIdInfo getPosIdInfoDataSync(final Context context, final String posId);

    //非异步
    public List<PosIdInfo> getPosIdInfoDataSync(final Context context, final List<String> posIdList);

    /**
     * get stType by posId
     *
     * @param posId
     */
    public int getStType(String posId);

    /**
     * Marketing token from the strategy data, read alongside getMarketAtd, getMarketShowStyle and
     * getMarketGoback.
     */
    public String getMarketToken();
}
