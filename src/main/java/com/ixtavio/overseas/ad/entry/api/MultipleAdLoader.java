/*
 * Loads native ads for one placement id and hands the results to a listener, delegating the work
 * to the shared NativeAdManager instance. The static init sets up that manager, and only its first
 * call does so. Each loader fixes its context and placement id at construction. preLoadAd reuses
 * loadAd with the preload flag set, loadCacheAd reads back a cached ad for the same placement, and
 * release detaches the listener.
 */
package com.ixtavio.overseas.ad.entry.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager;

/**
 * 原生请求模块
 */
public final class MultipleAdLoader implements IMultiAdLoader {
    private static boolean sIsInit;
    private final String mPosId;
    private final Context mContext;
    private IMultipleAdListener mMultipleAdListener;
    private static final String TAG = "MultipleAdLoader";

    public static void init(final Context context, final InitParams initParams){
        // The flag is set before delegating, so any later call returns at once, even if the first
        // setup threw.
        if (!sIsInit) {
            sIsInit = true;
            final long startTime = System.currentTimeMillis();
            NativeAdManager.getInstance().init(context, initParams);
            AdLogUtils.d(TAG, "MixAdLoader init cost time "+(System.currentTimeMillis()-startTime));
        }
    }

    /**
     * posId must be non-empty and the listener non-null, or construction fails with
     * IllegalArgumentException. The context is stored without a check.
     */
    public MultipleAdLoader(Context context, String posId, IMultipleAdListener multipleAdListener) {
        if (!TextUtils.isEmpty(posId) && multipleAdListener != null) {
            this.mContext = context;
            this.mPosId = posId;
            this.mMultipleAdListener = multipleAdListener;
        } else {
            AdLogUtils.d(TAG, "MultipleAdLoader param err! TextUtils.isEmpty(posId) or multipleAdListener = null");
            throw new IllegalArgumentException("MultipleAdLoader param err! TextUtils.isEmpty(posId) or multipleAdListener = null");
        }
    }


    @Override
    public void loadAd(final ReqNativeAdParams reqNativeEntryAdParams) {
        //广告调用
        AdLogUtils.d(TAG, "loadAd posId>>" + this.mPosId + " reqAdParams>>" + (reqNativeEntryAdParams == null ? "null" : reqNativeEntryAdParams.toString()));
        // The listener is read from the field at call time, so a request started before release
        // keeps the original listener.
        NativeAdManager.getInstance().loadAd(this.mContext, this.mPosId, reqNativeEntryAdParams, this.mMultipleAdListener);
    }

    @Override
    public void preLoadAd(final ReqNativeAdParams reqNativeEntryAdParams) {
        //广告请求缓存
        AdLogUtils.d(TAG, "loadAd posId>>" + this.mPosId + " reqAdParams>>" + (reqNativeEntryAdParams == null ? "null" : reqNativeEntryAdParams.toString()));
        ReqNativeAdParams.Builder reqParamsBuilder;
        // With no parameters a default Builder is used. Otherwise the caller's parameters are
        // turned into a Builder through newBuilder before the preload flag is set.
        if (null == reqNativeEntryAdParams) {
            AdLogUtils.d(TAG, "loadAd...null == reqNativeEntryAdParams!");
            reqParamsBuilder = new ReqNativeAdParams.Builder();
        } else {
            reqParamsBuilder = reqNativeEntryAdParams.newBuilder();
        }

        this.loadAd(reqParamsBuilder.setPreload(true).build());
    }

    @Override
    public IMultipleAd loadCacheAd() {
        //广告缓存获取
        return NativeAdManager.getInstance().getCacheAd(this.mPosId);
    }

    @Override
    public void release() {
        //外部释放
        this.mMultipleAdListener = IMultipleAdListener.NONE;
    }

}
