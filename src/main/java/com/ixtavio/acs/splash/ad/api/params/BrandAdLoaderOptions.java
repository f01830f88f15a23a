/*
 * Shared base for brand ad loader options, extended by the splash and float option classes. It
 * holds timeout, logo, animation, page-opening and callback settings, all copied from a self-typed
 * generic Builder. Each subclass builder names itself as B, so every inherited setter returns the
 * concrete builder for chaining, and names its options class as O for build(). The constructor
 * accepts any builder and copies each value through static getters. checkParam() holds the
 * validation rules: the SDK must be initialised, the timeout must be positive, and a
 * SplashOpenTargetPageListener must be set whenever showWebSelf or openDeepLinkSelf is on.
 */
package com.ixtavio.acs.splash.ad.api.params;

import com.ixtavio.acs.base.ad.api.InitParamsTools;
import com.ixtavio.acs.splash.ad.apiimpl.listner.SplashOpenTargetPageListener;

import java.util.Objects;

public abstract class BrandAdLoaderOptions {
    public final long timeout;
    public final int splashBottomLogo;
    public final int splashTopLogo;
    public final boolean useHttp;
    public final boolean showWebSelf;
    public final boolean openDeepLinkSelf;
    public final boolean openOneLinkSelf;
    public final boolean showAnimation;
    /**
     * May be null. checkParam() requires it only when showWebSelf or openDeepLinkSelf is true.
     */
    public final SplashOpenTargetPageListener splashOpenTargetPageListener;
    public final boolean adClickAfterAdDimiss;
    /**
     * Not final, unlike the other fields, so it can still be changed after the options are
     * constructed.
     */
    public boolean callbackOnMainThread;
    
    /**
     * Copies a snapshot of the builder, so later setter calls on the same builder do not change
     * these fields.
     */
    public BrandAdLoaderOptions(Builder builder) {
        timeout = Builder.getTimeout(builder);
        splashBottomLogo = Builder.getSplashBottomLogo(builder);
        splashTopLogo = Builder.getSplashTopLogo(builder);
        useHttp = Builder.getUseHttp(builder);
        showWebSelf = Builder.getShowWebSelf(builder);
        openDeepLinkSelf = Builder.getOpenDeepLinkSelf(builder);
        openOneLinkSelf = Builder.getOpenOneLinkSelf(builder);
        showAnimation = Builder.getShowAnimation(builder);
        splashOpenTargetPageListener = Builder.getSplashOpenTargetPageListener(builder);
        adClickAfterAdDimiss = Builder.getAdClickAfterAdDimiss(builder);
        callbackOnMainThread = Builder.getCallbackOnMainThread(builder);
    }

    @Override
    public String toString() {
        return "SplashAdOptions{" +
                "timeout=" + timeout +
                ", splashBottomLogo=" + splashBottomLogo +
                ", splashTopLogo=" + splashTopLogo +
                ", useHttp=" + useHttp +
                ", showWebSelf=" + showWebSelf +
                ", openDeepLinkSelf=" + openDeepLinkSelf +
                ", openOneLinkSelf=" + openOneLinkSelf +
                ", showAnimation=" + showAnimation +
                ", splashOpenTargetPageListener=" + splashOpenTargetPageListener +
                ", adClickAfterAdDimiss=" + adClickAfterAdDimiss +
                ", callbackOnMainThread=" + callbackOnMainThread +
                '}';
    }

    /**
     * B is the concrete builder type that the setters return, and O is the options type that
     * build() produces. For example, SplashAdLoaderOptions.Builder uses
     * Builder<SplashAdLoaderOptions.Builder, SplashAdLoaderOptions>.
     */
    public static abstract class Builder<B extends Builder, O extends BrandAdLoaderOptions> {
        private static final long DEFAULT_TIMEOUT = 3000;

        private long timeout = DEFAULT_TIMEOUT;
        /**
         * Without a setter call, both logo values stay at the int default of 0.
         */
        private int splashBottomLogo;
        private int splashTopLogo;
        private boolean useHttp = false;
        private boolean showWebSelf = false;
        private boolean openDeepLinkSelf = false;
        private boolean openOneLinkSelf = false;
        private boolean showAnimation = false;
        private SplashOpenTargetPageListener splashOpenTargetPageListener = null;
        /**
         * Starts true, unlike the other flags, which start false.
         */
        private boolean adClickAfterAdDimiss = true;
        private boolean callbackOnMainThread = true;

        /**
         * The checks run in order and the first failure ends the call. A missing value raises
         * NullPointerException with the given message, and a non-positive timeout raises a plain
         * Exception.
         */
        public void checkParam() throws Exception {
            // Checked first, so an uninitialised SDK is reported even when other settings are
            // invalid too.
            Objects.requireNonNull(InitParamsTools.getInitParams(), "acs sdk is not init, please init first.");
            //check timeout
            if (timeout <= 0) {
                throw new Exception("timeout must be > 0.");
            }

            // Either flag on its own requires the listener. For example, showWebSelf=false and
            // openDeepLinkSelf=true with no listener fails at the second check.
            if (showWebSelf) {
                Objects.requireNonNull(splashOpenTargetPageListener, "you want show web self, please set splashOpenTargetPageListener.");
            }

            if (openDeepLinkSelf) {
                Objects.requireNonNull(splashOpenTargetPageListener, "you want open deeplink self, please set splashOpenTargetPageListener.");
            }
        }

        public abstract O build() throws Exception;

        /**
         * Set the timeout for ad request, default value is 3000. Must be > 0.
         */
        public B setTimeout(long timeout) {
            this.timeout = timeout;
            // Unchecked cast. It is valid because each subclass builder passes its own type as B,
            // as SplashAdLoaderOptions.Builder and FloatAdLoaderOptions.Builder do.
            return (B) this;
        }

        public B setSplashBottomLogo(int splashBottomLogo) {
            this.splashBottomLogo = splashBottomLogo;
            return (B) this;
        }

        public B setSplashTopLogo(int splashTopLogo) {
            this.splashTopLogo = splashTopLogo;
            return (B) this;
        }

        public B setUseHttp(boolean useHttp) {
            this.useHttp = useHttp;
            return (B) this;
        }

        public B setShowWebSelf(boolean showWebSelf) {
            this.showWebSelf = showWebSelf;
            return (B) this;
        }

        public B setOpenDeepLinkSelf(boolean openDeepLinkSelf) {
            this.openDeepLinkSelf = openDeepLinkSelf;
            return (B) this;
        }

        public B setOpenOneLinkSelf(boolean openOneLinkSelf) {
            this.openOneLinkSelf = openOneLinkSelf;
            return (B) this;
        }

        public B setShowAnimation(boolean showAnimation) {
            this.showAnimation = showAnimation;
            return (B) this;
        }

        public B setSplashOpenTargetPageListener(SplashOpenTargetPageListener splashOpenTargetPageListener) {
            this.splashOpenTargetPageListener = splashOpenTargetPageListener;
            return (B) this;
        }

        public B setAdClickAfterAdDimiss(boolean adClickAfterAdDimiss) {
            this.adClickAfterAdDimiss = adClickAfterAdDimiss;
            return (B) this;
        }

        public B setCallbackOnMainThread(boolean callbackOnMainThread) {
            this.callbackOnMainThread = callbackOnMainThread;
            return (B) this;
        }


        /**
         * Static reads of a builder's private fields, called by the BrandAdLoaderOptions
         * constructor with the raw Builder type.
         */
        public static long getTimeout(Builder builder) {
            return builder.timeout;
        }

        public static int getSplashBottomLogo(Builder builder) {
            return builder.splashBottomLogo;
        }

        public static int getSplashTopLogo(Builder builder) {
            return builder.splashTopLogo;
        }

        public static boolean getUseHttp(Builder builder) {
            return builder.useHttp;
        }

        public static boolean getShowWebSelf(Builder builder) {
            return builder.showWebSelf;
        }

        public static boolean getOpenDeepLinkSelf(Builder builder) {
            return builder.openDeepLinkSelf;
        }

        public static boolean getOpenOneLinkSelf(Builder builder) {
            return builder.openOneLinkSelf;
        }

        public static boolean getShowAnimation(Builder builder) {
            return builder.showAnimation;
        }

        public static SplashOpenTargetPageListener getSplashOpenTargetPageListener(Builder builder) {
            return builder.splashOpenTargetPageListener;
        }

        public static boolean getAdClickAfterAdDimiss(Builder builder) {
            return builder.adClickAfterAdDimiss;
        }

        public static boolean getCallbackOnMainThread(Builder builder) {
            return builder.callbackOnMainThread;
        }
    }
}
