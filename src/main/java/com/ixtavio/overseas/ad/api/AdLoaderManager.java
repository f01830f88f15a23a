/*
 * Public entry point for SDK setup and queries: every method forwards unchanged to one
 * AdLoaderManagerImpl created along with the singleton. The class also publishes region codes and
 * brand values copied from BrandConstants. Callers reach the object only through getInstance,
 * since the constructor is private.
 */
package com.ixtavio.overseas.ad.api;

import android.content.Context;

import brand.BrandConstants;

import com.ixtavio.overseas.ad.api.params.InitParams;
import com.ixtavio.overseas.ad.interapi.AdLoaderManagerImpl;
import com.ixtavio.overseas.ad.interapi.IAdLoaderManager;

/**
 * 广告加载管理
 */
public final class AdLoaderManager implements IAdLoaderManager {

    public static final String REGION_OF_IN = "IN";
    public static final String REGION_OF_ID = "ID";
    public static final String REGION_OF_CN = "CN";

    /**
     * Set once in the constructor and never reassigned; it is the only instance field.
     */
    private final IAdLoaderManager mAdLoaderManagerImpl;

    /**
     * Abstract so it cannot be instantiated; it only holds the singleton. The JVM builds INSTANCE
     * when this holder is first initialized, and class-initialization locking makes that happen
     * once even under concurrent getInstance calls.
     */
    public abstract static class InstanceHolder {

        public static final AdLoaderManager INSTANCE = new AdLoaderManager();

        public static AdLoaderManager getInstance() {
            return INSTANCE;
        }

    }

    public static AdLoaderManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Private, so InstanceHolder.INSTANCE is the only AdLoaderManager.
     */
    private AdLoaderManager() {
        this.mAdLoaderManagerImpl = new AdLoaderManagerImpl();
    }

    /**
     * Mirrors BrandConstants so a brand value for the init overloads can come from this class.
     */
    public static final String BRAND_OF_P = BrandConstants.BRAND_P;
    public static final String BRAND_OF_R = BrandConstants.BRAND_R;
    public static final String BRAND_OF_O = BrandConstants.BRAND_O;

    @Override
    public void init(Context context, String appKey, String apkName, String brand) {
        mAdLoaderManagerImpl.init(context, appKey, apkName, brand);
    }

    @Override
    @Deprecated
    public void init(Context context, String appKey, String apkName, String brand, InitParams initParams) {
       mAdLoaderManagerImpl.init(context, appKey, apkName, brand, initParams);
    }

    /**
     * Not part of IAdLoaderManager; it calls the two-argument init with a null callback.
     */
    public void init(InitParams initParams) {
        mAdLoaderManagerImpl.init(initParams, null);
    }

    @Override
    public void init(InitParams initParams, IInitCallback iInitCallback) {
        mAdLoaderManagerImpl.init(initParams, iInitCallback);
    }

    @Override
    public boolean isDevSDK() {
        return mAdLoaderManagerImpl.isDevSDK();
    }

    @Override
    public String getSdkBuildTime() {
        return mAdLoaderManagerImpl.getSdkBuildTime();
    }

    @Override
    public String getSdkVerName() {
        return mAdLoaderManagerImpl.getSdkVerName();
    }

    @Override
    public int getSdkVerCode() {
        return mAdLoaderManagerImpl.getSdkVerCode();
    }

    @Override
    public boolean hasAdStrategy(Context context, String posId) {
        return mAdLoaderManagerImpl.hasAdStrategy(context, posId);
    }

    @Override
    public void openDebugLog(Context context) {
        mAdLoaderManagerImpl.openDebugLog(context);
    }

    @Override
    public void exit(Context context) {
        mAdLoaderManagerImpl.exit(context);
    }

    @Override
    public void removeInitCallback(IInitCallback iInitCallback) {
        mAdLoaderManagerImpl.removeInitCallback(iInitCallback);
    }

    @Override
    public void showThirdSdkDebugger(Context context, int channel) {
        mAdLoaderManagerImpl.showThirdSdkDebugger(context, channel);
    }
}
