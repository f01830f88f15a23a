/*
 * Float-ad variant of BrandAdLoaderOptions that adds only a reference back to the builder it was
 * made from.
 */
package com.ixtavio.acs.splash.ad.api.params;

/**
 * FloatAdLoaderOptions
 *
 * <p>
 * Loader options for float ads, built with {@link Builder}.
 *
 */
public class FloatAdLoaderOptions extends BrandAdLoaderOptions {
    /**
     * Returned by getBuilder(). Setter calls made on it later do not alter the fields already
     * copied.
     */
    private final Builder builder;

    public FloatAdLoaderOptions(Builder builder) {
        super(builder);

        this.builder = builder;
    }

    public final Builder getBuilder() {
        return builder;
    }

    public static final class Builder extends BrandAdLoaderOptions.Builder<Builder, FloatAdLoaderOptions> {

        /**
         * Constructs directly from this builder. Validation lives in checkParam(), which is a
         * separate call.
         */
        @Override
        public FloatAdLoaderOptions build() {
            return new FloatAdLoaderOptions(this);
        }
    }
}
