/*
 * Requests native entry ads for one posId. The static init sets up the shared AdCacheManager once
 * per process. Each loader is built through Builder with a non-empty posId and a non-null
 * listener, then sends loads, preloads and cache reads to that manager, keyed by its posId.
 * preLoadAd copies the request, marks it as a preload and goes through loadAd. release swaps the
 * listener for a no-op, so loads issued after it carry that listener.
 */
package com.ixtavio.overseas.ad.entry.nv.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IMultipleAd;
import com.ixtavio.overseas.ad.api.IMultipleAdListener;
import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.entry.nv.api.params.NativeEntryParams;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.entry.nv.interapi.AdCacheManager;

/**
 * 内容流入口广告请求类
 *
 */
public class NativeEntryAdLoader {
    private static final String TAG = "NativeEntryAdLoader";
    /**
     * Static, so it guards initialisation for the whole process rather than for each loader.
     */
    private static boolean sIsInit = false;
    private final Context mContext;
    private final String mPosId;
    /**
     * Not final because release replaces it; the current value is read at each loadAd call.
     */
    private IMultipleAdListener mMultipleAdListener;

    public NativeEntryAdLoader(Builder builder) {
        mContext = Builder.getContext(builder);
        mPosId = Builder.getPosId(builder);
        mMultipleAdListener = Builder.getMultipleAdListener(builder);
    }

    /**
     * 退出
     */
    public static void exit() {

    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @param initParams 初始化参数
     */
    public static void init(Context context, InitParams initParams) {
        // Only the first call initialises the manager; later calls return at once, even if they
        // pass different InitParams.
        if (sIsInit) {
            return;
        }
        sIsInit = true;
        long startTime = System.currentTimeMillis();
        AdCacheManager.getInstance().init(context, initParams);
        long cost = System.currentTimeMillis() - startTime;
        AdLogUtils.d(TAG, "NativeAdLoader init cost time " + cost);
    }

    /**
     * 请求原生广告
     *
     * @param reqAdParams 请求参数
     */
    public void loadAd(ReqNativeAdParams reqAdParams) {
        AdLogUtils.d(TAG, "loadAd posId>>" + mPosId + " reqAdParams>>"
                + (reqAdParams == null ? "null" : reqAdParams.toString()));
        // A null reqAdParams is passed on unchanged; only the log line above handles the null
        // case.
        AdCacheManager.getInstance().loadAd(mContext, mPosId, reqAdParams, mMultipleAdListener);
    }

    /**
     * 获取缓存的原生广告
     *
     * @return 原生广告封装
     */
    public IMultipleAd loadCacheAd() {
        return AdCacheManager.getInstance().loadCacheAd(mPosId);
    }

    /**
     * 预请求原生广告接口
     *
     * @param reqAdParams 请求参数
     */
    public void preLoadAd(ReqNativeAdParams reqAdParams) {
        AdLogUtils.d(TAG, "loadAd posId>>" + mPosId + " reqAdParams>>"
                + (reqAdParams == null ? "null" : reqAdParams.toString()));
        ReqNativeAdParams.Builder builder;
        // With no caller params, a default Builder supplies them, so a preload works without any
        // request settings.
        if (null == reqAdParams) {
            AdLogUtils.d(TAG, "loadAd...null == reqNativeEntryAdParams!");
            builder = new ReqNativeAdParams.Builder();
        } else {
            // Copying through newBuilder leaves the caller's object untouched. The copy gets a
            // fresh reqId and chainId, because both ids are generated when a Builder and a params
            // object are created.
            builder = reqAdParams.newBuilder();
        }
        // Overrides whatever type the copy carried, so every preLoadAd call reaches loadAd as
        // REQUEST_PRELOAD.
        builder.setAdRequestType(AdRequestType.REQUEST_PRELOAD);
        loadAd(builder.build());
    }

    public void release() {
        // Uses the interface's NONE listener instead of null, so a loadAd after release still
        // passes a non-null listener.
        mMultipleAdListener = IMultipleAdListener.NONE;
    }

    public static class Builder {
        private final Context mContext;
        private final String mPosId;
        private final IMultipleAdListener mMultipleAdListener;

        public Builder(Context context, String posId, IMultipleAdListener listener) {
            mContext = context;
            mPosId = posId;
            mMultipleAdListener = listener;
        }

        public static Context getContext(Builder builder) {
            return builder.mContext;
        }

        public static String getPosId(Builder builder) {
            return builder.mPosId;
        }

        public static IMultipleAdListener getMultipleAdListener(Builder builder) {
            return builder.mMultipleAdListener;
        }

        /**
         * Returns this without storing the params, so they never reach the loader.
         */
        @Deprecated
        public Builder withNativeEntryParams(NativeEntryParams params) {
            return this;
        }

        /**
         * An empty or null posId, or a null listener, raises a NullPointerException whose message
         * names the missing value, and no loader is created.
         */
        public NativeEntryAdLoader build() throws NullPointerException {
            if (TextUtils.isEmpty(mPosId)) {
                throw new NullPointerException("posId is empty!");
            }
            if (mMultipleAdListener == null) {
                throw new NullPointerException("INativeEntryAdListener is null!");
            }

            AdLogUtils.d(TAG, "ThirdAdLoader mPosId=" + mPosId);

            return new NativeEntryAdLoader(this);
        }

        @Override
        public String toString() {
            return "BaseBuilder{" +
                    ", mPosId='" + mPosId + '\'' +
                    '}';
        }
    }
}
