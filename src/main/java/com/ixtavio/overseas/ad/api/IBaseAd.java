/*
 * Common contract for every ad type: listener registration, destroy state, request ids, channel
 * and placement details, validity and reward status. getRawData returns a plain Object, so a
 * caller must know the concrete type behind it. IErrorResult shares the request-id accessors.
 */
package com.ixtavio.overseas.ad.api;

public interface IBaseAd {

    void registerAdListener(IAdListener iAdListener);

    void unregisterAdListener();

    void destroy();

    boolean isDestroyed();

    Object getRawData();

    String getAdId();

    String getRankId();

    int getAdType();

    int getChannel();

    int getStoreType();

    /**
     * 获取请求广告类型
     */
    AdRequestType getAdRequestType();

    String getReqId();

    boolean isAdValid();

    boolean isVideo();

    String getChainId();

    String getCustomReqId();

    @Deprecated
    int getCreative();

    //设置自定义的请求参数id
    void setCustomReqId(String id);

    void setReqId(String id);

    long getCostTime();

    void setAsDestroyed();

    //是否领取了奖励
    boolean isEarnedReward();

    String getAdSource();

    String getPosId();

    int getPosType();

    int getPosStyle();

    String getPlacementId();

}
