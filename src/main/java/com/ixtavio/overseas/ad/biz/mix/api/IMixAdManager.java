/*
 * Contract for requesting mixed ads, either synchronously from the disk cache or from online plus
 * disk, or asynchronously through a listener for bid ads or an ad list. Before requests are made
 * it is set up through init, and it can switch on debug logging.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.api.ITemplateIconListAdsListener;
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.InnerMixAdResponse;

public interface IMixAdManager {

    InnerMixAdResponse requestMixDiskCacheAd(MixAdRequest request);

    InnerMixAdResponse requestMixOnlineAndDisk(String materialCode, long timeoutSecond, MixAdRequest request);

    void requestMixBidAd(String materialCode, long timeoutSecond, MixAdRequest request, IMixBidAdDataListener callback);

    void requestMixAdList(String materialCode, long timeoutSecond, MixAdRequest request, IMixAdListListener callback);

    /**
     * This overload differs from the one above only in its callback type, so passing a bare null
     * callback would be ambiguous at compile time.
     */
    void requestMixAdList(String materialCode, long timeoutSecond, MixAdRequest request, ITemplateIconListAdsListener callback);

    void init(MixInitParam initConfig);

    void enableDebugLog();

}
