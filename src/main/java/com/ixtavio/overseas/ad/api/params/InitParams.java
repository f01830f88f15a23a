/*
 * Holds SDK initialization settings that can only be created through the nested Builder, because
 * the constructor is private. The builder collects a browser flag and a download config, build()
 * hands the builder to the constructor, and the constructor copies both values into final fields
 * after the base class has read its own builder state.
 */
package com.ixtavio.overseas.ad.api.params;

import android.content.Context;

import com.ixtavio.overseas.ad.api.OapsDownloadConfig;
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams;

/**
 * Initialization parameter class
 * <p/>
 * SDK InitializationParameter encapsulation:
 * <p/>
 * <ul>
 * <li>{@link #isBrowser} browser flag, false by default.</li>
 * <li>{@link #oapsDownloadConfig} download config</li>
 * </ul>
 */
public class InitParams extends InitBaseParams {
    public final boolean isBrowser;
    public final OapsDownloadConfig oapsDownloadConfig;

    private InitParams(Builder builder) {
        // The base constructor runs first, so the inherited settings are filled in before the two
        // fields below are read from the same builder.
        super(builder);
        isBrowser = Builder.getBrowser(builder);
        oapsDownloadConfig = Builder.getOapsDownloadConfig(builder);
    }

    public static final class Builder extends BaseBuilder {
        private boolean browser;
        /**
         * Stays null unless setOapsDownloadConfig is called, and build() passes null through as it
         * is.
         */
        private com.ixtavio.overseas.ad.api.OapsDownloadConfig oapsDownloadConfig;

        public Builder(Context context) {
            super(context);
            this.browser = false;
        }

        public InitParams build() {
            return new InitParams(this);
        }

        public InitParams.Builder isBrowser(boolean browser) {
            this.browser = browser;
            return this;
        }

        public InitParams.Builder setOapsDownloadConfig(com.ixtavio.overseas.ad.api.OapsDownloadConfig oapsDownloadConfig) {
            this.oapsDownloadConfig = oapsDownloadConfig;
            return this;
        }

        /**
         * Static accessors let the outer constructor read the builder's private fields.
         */
        private static boolean getBrowser(InitParams.Builder builder) {
            return builder.browser;
        }

        private static com.ixtavio.overseas.ad.api.OapsDownloadConfig getOapsDownloadConfig(InitParams.Builder builder) {
            return builder.oapsDownloadConfig;
        }
    }

    @Override
    public String toString() {
        return "InitParams{isBrowser=" + this.isBrowser + ", oapsDownloadConfig=" + this.oapsDownloadConfig + "} " + super.toString();
    }
}
