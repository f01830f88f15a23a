/*
 * Describes a failed ad load with a code and message plus the request ids, channel, placement,
 * strategy text and cost time. The extra info slot is an untyped Object set and read through its
 * own accessors.
 */
package com.ixtavio.overseas.ad.api;

public interface IErrorResult {

    int getErrCode();

    String getErrMsg();

    String getPosId();

    String getReqId();

    String getCustomReqId();

    String getChainId();

    void setCustomReqId(String reqId);

    int getChannel();

    void setReqId(String reqId);

    int getCreative();

    void setExtInfo(Object extInfo);

    String getPlacementId();

    String getStrategyInfo();

    Object getExtInfo();

    long getCostTime();

    /**
     * @return {@link AdRequestType}
     */
    AdRequestType getAdRequestType();

}
