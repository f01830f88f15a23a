/*
 * Loads float ads. Its Builder collects a context and FloatAdLoaderOptions, and build() calls the
 * private constructor. The base constructor then calls getImpl and keeps the FloatAdLoaderImpl it
 * returns as the delegate that every loadAd overload forwards to.
 */
package com.ixtavio.acs.splash.core.api;

import android.content.Context;

import com.ixtavio.acs.base.core.api.listener.IBrandAdLoaderListener;
import com.ixtavio.acs.splash.ad.api.IFloatAd;
import com.ixtavio.acs.splash.ad.api.listener.IFloatAdActionListener;
import com.ixtavio.acs.splash.ad.api.params.FloatAdLoaderOptions;
import com.ixtavio.acs.splash.ad.api.params.FloatAdParams;
import com.ixtavio.acs.splash.core.api.listener.IBrandActionListener;
import com.ixtavio.acs.splash.core.api.listener.IFloatAdLoaderListener;
import com.ixtavio.acs.splash.core.apiimpl.FloatAdLoaderImpl;
import com.ixtavio.acs.splash.core.apiimpl.IBrandAdLoader;

/**
 *  悬浮广告请求实现类
 */
public final class FloatAdLoader extends AbsBrandAdLoader<IFloatAd, FloatAdLoader.Builder, FloatAdLoaderOptions, FloatAdParams,
        IFloatAdLoaderListener, IFloatAdActionListener> {

    /**
     * An instance field, separate from the base class's static TAG; getTAG returns this value.
     */
    private final String TAG = "OVERSEAS_AD:AD_LOADER: BrandAd: FloatAdLoader";

    public static final class Builder extends AbsBrandAdLoader.Builder<Builder, FloatAdLoader, FloatAdLoaderOptions> {

        @Override
        public FloatAdLoader build() {
            return new FloatAdLoader(this);
        }

        public Builder(Context context) {
            super(context);
        }

    }

    private FloatAdLoader(Builder builder) {
        super(builder);
    }

    /**
     * 获取广告的实现类实例
     *
     * @param context         上下文
     * @param floatAdLoaderOptions 广告设置选项类
     */
    @Override
    public IBrandAdLoader<?, ?, ? extends IBrandActionListener<?>, ? extends IBrandAdLoaderListener<?>> getImpl(Context context, FloatAdLoaderOptions floatAdLoaderOptions) {
        // Called from the base constructor while this object is still being built. The options
        // argument is null unless setAdLoaderOptions was called on the builder.
        return new FloatAdLoaderImpl(context, floatAdLoaderOptions);
    }

    public final String getTAG() {
        return TAG;
    }
}
