/*
 * Splash-ad variant of BrandAdLoaderOptions that adds only a reference back to the builder it was
 * made from.
 */
package com.ixtavio.acs.splash.ad.api.params;

/**
 * SplashAdLoaderOptions
 *
 * <p>
 * Loader options for splash ads, built with {@link Builder}.
 *
 */
public final class SplashAdLoaderOptions extends BrandAdLoaderOptions {
    /**
     * Returned by getBuilder(). Setter calls made on it later do not alter the fields already
     * copied.
     */
    private final Builder builder;

    public SplashAdLoaderOptions(Builder builder) {
        super(builder);

        this.builder = builder;
    }

    public final Builder getBuilder() {
        return builder;
    }

    public static final class Builder extends BrandAdLoaderOptions.Builder<Builder, SplashAdLoaderOptions> {

        /**
         * Constructs directly from this builder. Validation lives in checkParam(), which is a
         * separate call.
         */
        @Override
        public SplashAdLoaderOptions build() {
            return new SplashAdLoaderOptions(this);
        }
    }
}
