package com.ixtavio.overseas.ad.api;

/**
 * 广告请求参数
 */
public interface IAdLoadParam {

    /**
     * 获取广告请求id
     */
    String getLoadAdReqId();

    /**
     * 获取广告链Id
     */
    String getLoadAdChainId();

    /**
     * 获取开发者自定义的广告请求Id
     */
    String getLoadAdCustomerReqId();

    /**
     * 获取广告请求类型
     */
    AdRequestType getAdRequestType();
}
