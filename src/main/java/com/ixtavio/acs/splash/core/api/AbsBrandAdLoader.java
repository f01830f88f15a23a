package com.ixtavio.acs.splash.core.api;

import android.content.Context;

import com.ixtavio.acs.base.ad.api.params.BrandAdReqParams;
import com.ixtavio.acs.base.core.api.listener.IBrandAdLoaderListener;
import com.ixtavio.acs.splash.ad.api.IBrandAd;
import com.ixtavio.acs.splash.ad.api.params.BrandAdLoaderOptions;
import com.ixtavio.acs.splash.core.api.listener.IBrandActionListener;
import com.ixtavio.acs.splash.core.apiimpl.IBrandAdLoader;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

/**
 *
 * @description  品牌广告loader抽象类，所有的品牌广告类型对应的loader继承此类
 *
 * @param <AD> 品牌广告类型
 * @param <BUILDER> 广告请求类的builder集成类
 * @param <OPTION>  广告设置类的option集成类
 * @param <Param>  广告请求参数类的option集成类
 * @param <L>   广告加载的   listener   集成类
 * @param <A>   广告动作的   listener   集成类
 */
public abstract class AbsBrandAdLoader<AD extends IBrandAd, BUILDER extends AbsBrandAdLoader.Builder, OPTION extends BrandAdLoaderOptions,
        Param extends BrandAdReqParams, L extends IBrandAdLoaderListener, A extends IBrandActionListener> implements IBrandAdLoader<AD,Param, A, L> {
    public static final String TAG = "OVERSEAS_AD:AD_LOADER: BrandAd: AbsBrandAdLoader";

    public IBrandAdLoader<AD,Param, A, L> mISplashLoader;

    public abstract static class Builder<BUILDER, LOADER, OPTION extends BrandAdLoaderOptions> {
        public Context context;
        public OPTION brandAdOptions;

        public Builder(Context context) {
            this.context = context;
        }

        public BUILDER setAdLoaderOptions(OPTION adOptions) {
            this.brandAdOptions = adOptions;
            return (BUILDER) this;
        }

        public abstract LOADER build();
    }

    public AbsBrandAdLoader(BUILDER builder) {
        mISplashLoader = getImpl(builder.context, (OPTION) builder.brandAdOptions);
    }


    /**
     * 获取广告的实现类实例
     *
     * @param context  上下文
     * @param adOption  广告设置option集成类
     */
    public abstract IBrandAdLoader getImpl(Context context, OPTION adOption);


    /**
     *  请求广告
     * @param posId 广告位id
     * @param actionListener   广告点击行为listener
     */
    public AD loadAd(String posId, A actionListener) {
        return loadAd(posId, null, actionListener);
    }

    /**
     * 请求广告
     *
     * @param posId 广告位id
     * @param actionListener  广告点击行为监听
     * @param loaderListener  广告请求结果监听
     */
    public void loadAd(String posId,A actionListener, L loaderListener){
        loadAd(posId, null, actionListener, loaderListener);
    }

    /**
     * 请求广告
     *
     * @param posId 广告位id
     * @param param 广告请求参数
     * @param actionListener  广告点击行为监听
     * @return 广告实例
     */
    @Override
    public AD loadAd(String posId,Param param,A actionListener) {
        if (mISplashLoader == null) {
            AdLogUtils.e(TAG, "loadAd ===> mISplashLoader has not init !!!!  context is null. ");
            return null;
        }
        return mISplashLoader.loadAd(posId,param,actionListener);
    }

    /**
     * 请求广告
     *
     * @param posId 广告位id
     * @param param  广告请求参数
     * @param actionListener 广告点击行为监听
     * @param loaderListener 广告请求结果监听
     */
    @Override
    public void loadAd(String posId, Param param, A actionListener,L loaderListener) {
        if (mISplashLoader == null) {
            AdLogUtils.e(TAG, "loadAd ===> mISplashLoader has not init !!!!  context is null. ");
            return;
        }
         mISplashLoader.loadAd(posId,param,actionListener, loaderListener);
    }

}
