/*
 * A base ad that can be viewed as one of seven specific ad types through typed getters; getAdType
 * re-declares the IBaseAd method.
 */
package com.ixtavio.overseas.ad.api;

public interface IMultipleAd extends IBaseAd {

    IFloatAd getFloatAd();

    IBannerAd getBannerAd();

    IRewardedAd getRewardedAd();

    IInterstitialAd getInterstitialAd();

    INativeAd getNativeAd();

    IVastAd getVastAd();

    IAppOpenAd getAppOpenAd();

    @Override
    int getAdType();
}
