/*
 * Float-ad request parameters with no fields of its own. Its Builder only supplies a build() that
 * passes itself to the BrandAdReqParams constructor.
 */
package com.ixtavio.acs.splash.ad.api.params;

import com.ixtavio.acs.base.ad.api.params.BrandAdReqParams;

/**
 * FloatAdParams
 */
public final class FloatAdParams extends BrandAdReqParams {
    public FloatAdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseBuilder<Builder> {

        /**
         * Build
         *
         * @return FloatAdParams
         */
        public final FloatAdParams build() {
            return new FloatAdParams(this);
        }
    }
}
