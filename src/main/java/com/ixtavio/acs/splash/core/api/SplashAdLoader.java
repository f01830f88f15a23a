/*
 * Loads splash ads through its Builder: build() calls the private constructor, and the base
 * constructor calls getImpl with the builder's context and options. The returned
 * SplashAdLoaderImpl is kept as the target of every loadAd call.
 */
package com.ixtavio.acs.splash.core.api;

import android.content.Context;

import com.ixtavio.acs.splash.ad.api.ISplashAd;
import com.ixtavio.acs.splash.ad.api.listener.ISplashAdActionListener;
import com.ixtavio.acs.splash.ad.api.params.SplashAdLoaderOptions;
import com.ixtavio.acs.splash.ad.api.params.SplashAdParams;
import com.ixtavio.acs.splash.core.api.listener.ISplashAdLoaderListener;
import com.ixtavio.acs.splash.core.apiimpl.IBrandAdLoader;
import com.ixtavio.acs.splash.core.apiimpl.SplashAdLoaderImpl;

/**
 *  开屏广告请求loader类
 */
public class SplashAdLoader extends AbsBrandAdLoader<ISplashAd, SplashAdLoader.Builder, SplashAdLoaderOptions,
        SplashAdParams, ISplashAdLoaderListener, ISplashAdActionListener> {

    public static final String TAG = "OVERSEAS_AD:AD_LOADER: BrandAd: SplashAdLoader";

    public static class Builder extends AbsBrandAdLoader.Builder<Builder, SplashAdLoader, SplashAdLoaderOptions> {

        @Override
        public SplashAdLoader build() {
            return new SplashAdLoader(this);
        }

        public Builder(Context context) {
            super(context);
        }

    }

    /**
     * Private, so Builder.build() is the only way to get an instance.
     */
    private SplashAdLoader(Builder builder) {
        super(builder);
    }

    /**
     * 获取广告的实现类实例
     *
     * @param context         上下文
     * @param splashAdLoaderOptions 广告设置选项类
     */
    @Override
    public IBrandAdLoader getImpl(Context context, SplashAdLoaderOptions splashAdLoaderOptions) {
        // Runs inside the base constructor; splashAdLoaderOptions is null unless the builder's
        // setAdLoaderOptions was called.
        return new SplashAdLoaderImpl(context, splashAdLoaderOptions);
    }

}
