/*
 * Public entry point for mixed ads that forwards every call, unchanged, to one MixAdManagerImpl
 * created in its constructor. A shared instance comes from getInstance. Because the constructor is
 * public, other instances can also be made, each with its own delegate.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.api.ITemplateIconListAdsListener;
import com.ixtavio.overseas.ad.biz.mix.interapi.MixAdManagerImpl;
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.InnerMixAdResponse;

public final class MixAdManager implements IMixAdManager {
    public final IMixAdManager delegate;

    /**
     * The holder's static field is set up when the holder class is first used, which is normally
     * the first getInstance call. Because the holder is abstract, it is never instantiated.
     */
    public abstract static class InstanceHolder {
        public static final MixAdManager INSTANCE = new MixAdManager();

        public static MixAdManager get() {
            return INSTANCE;
        }
    }

    public static MixAdManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Each new MixAdManager gets its own delegate, so instances made this way share no state
     * through this class with the getInstance singleton.
     */
    public MixAdManager() {
        delegate = new MixAdManagerImpl();
    }

    @Override
    public InnerMixAdResponse requestMixDiskCacheAd(MixAdRequest request) {
        return delegate.requestMixDiskCacheAd(request);
    }

    @Override
    public InnerMixAdResponse requestMixOnlineAndDisk(String materialCode, long timeoutSecond, MixAdRequest request) {
        return delegate.requestMixOnlineAndDisk(materialCode, timeoutSecond, request);
    }

    @Override
    public void requestMixBidAd(String materialCode, long timeoutSecond, MixAdRequest request, IMixBidAdDataListener callback) {
        delegate.requestMixBidAd(materialCode, timeoutSecond, request, callback);
    }

    @Override
    public void requestMixAdList(String materialCode, long timeoutSecond, MixAdRequest request, IMixAdListListener callback) {
        delegate.requestMixAdList(materialCode, timeoutSecond, request, callback);
    }

    /**
     * Kept for callers that still pass the template icon listener type. It forwards in the same
     * way as the IMixAdListListener overload.
     */
    @Deprecated
    @Override
    public void requestMixAdList(String materialCode, long timeoutSecond, MixAdRequest request, ITemplateIconListAdsListener callback) {
        delegate.requestMixAdList(materialCode, timeoutSecond, request, callback);
    }

    @Override
    public void init(MixInitParam initParam) {
        delegate.init(initParam);
    }

    @Override
    public void enableDebugLog() {
        delegate.enableDebugLog();
    }
}
