/*
 * Defines no fields or checks beyond BrandAdReqParams. Its Builder only supplies a build() that
 * passes the builder to the inherited constructor, which yields a SplashAdParams.
 */
package com.ixtavio.acs.splash.ad.api.params;

import com.ixtavio.acs.base.ad.api.params.BrandAdReqParams;

/**
 * SplashAdParams
 * <p>
 * 开屏广告请求参数
 */
public final class SplashAdParams extends BrandAdReqParams {
    public SplashAdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseBuilder<Builder> {

        /**
         * Build
         *
         * @return SplashAdParams
         */
        public final SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
