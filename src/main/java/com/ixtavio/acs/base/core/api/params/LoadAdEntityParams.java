/*
 * Immutable options for one ad entity load, assembled through the nested Builder and checked when
 * built. Builder fields start at defaults: timeout 3000, start time 0, both coordinates
 * Double.MAX_VALUE, order type 0, main-thread callbacks on and an empty chain id. build() rejects
 * a non-positive timeout, then hands the builder to the private constructor, which copies each
 * value through the Builder's static getters. When no chain id was given, a fresh one is
 * generated, so callers that never set one still get an id.
 */
package com.ixtavio.acs.base.core.api.params;

import android.text.TextUtils;

import com.ixtavio.ad.overseas.base.utils.ChainIdGenerator;

/**
 * LoadAdEntityParams
 * <p>
 * Ad entity loading params
 */

public class LoadAdEntityParams {

    public final long timeout;
    public final long startTime;
    /**
     * Holds Double.MAX_VALUE when the caller never set a latitude, a value outside the ±90 range
     * of any real latitude; longitude works the same way.
     */
    public final double locationLat;
    public final double locationLon;
    public final int orderTypePreferred;
    public final boolean callbackOnMainThread;
    /**
     * Either the caller's chain id or, when that was null or empty, one generated by
     * ChainIdGenerator.
     */
    public final String chainId;

        /**
         * Private, so build() and its timeout check are the only way to obtain an instance.
         */
        private LoadAdEntityParams(Builder builder) {
            this.timeout = builder.getTimeout(builder);
            this.startTime = builder.getStartTime(builder);
            this.locationLat = builder.getLocationLat(builder);
            this.locationLon = builder.getLocationLon(builder);
            this.orderTypePreferred = builder.getOrderTypePreferred(builder);
            this.callbackOnMainThread = builder.getCallbackOnMainThread(builder);
            // TextUtils.isEmpty is true for both null and "", so setChainId(null) also leads to a
            // generated id.
            if (TextUtils.isEmpty(builder.getChainId(builder))) {
                // no chain id given, generate a new one
                this.chainId = ChainIdGenerator.Companion.generateChainId();
            } else {
                this.chainId = builder.getChainId(builder);
            }
        }

    /**
     * AdLoader's debug lines build their text by string concatenation, which calls this method, so
     * every field shows up in those logs.
     */
    @Override
    public String toString() {
        return "LoadAdEntityParams{" +
                "timeout=" + timeout +
                ", startTime=" + startTime +
                ", locationLat=" + locationLat +
                ", locationLon=" + locationLon +
                ", orderTypePreferred=" + orderTypePreferred +
                ", callbackOnMainThread=" + callbackOnMainThread +
                ", chainId=" + chainId +
                '}';
    }

    public static class Builder {

            /**
             * Used as the starting timeout, so build() succeeds without any setTimeout call.
             */
            private static final long DEFAULT_TIMEOUT = 3000;

            private static final double DEFAULT_LOCATION_LAT = Double.MAX_VALUE;
            private static final double DEFAULT_LOCATION_LON = Double.MAX_VALUE;

            private long timeout = DEFAULT_TIMEOUT;
            private long startTime = 0;
            private boolean useHttp = false;
            private double locationLat = DEFAULT_LOCATION_LAT;
            private double locationLon = DEFAULT_LOCATION_LON;
            private int orderTypePreferred = 0;
            private boolean callbackOnMainThread = true;
            /**
             * An empty default makes the constructor generate a chain id unless the caller sets
             * one.
             */
            private String chainId = "";

            /**
             * Set the timeout for ad request, default value is 3000. Must be > 0.
             */
            public Builder setTimeout(long timeout) {
                this.timeout = timeout;
                return this;
            }

            public Builder setStartTime(long startTime) {
                this.startTime = startTime;
                return this;
            }

            public Builder setUseHttp(boolean useHttp) {
                this.useHttp = useHttp;
                return this;
            }

            /**
             * Set the latitude of the location
             */
            public Builder setLocationLat(double locationLat) {
                this.locationLat = locationLat;
                return this;
            }

            /**
             * Set the longitude of the location
             */
            public Builder setLocationLon(double locationLon) {
                this.locationLon = locationLon;
                return this;
            }

            /**
             * The default value is 0
             */
            public Builder setOrderTypePreferred(int orderTypePreferred) {
                this.orderTypePreferred = orderTypePreferred;
                return this;
            }

            public Builder setCallbackOnMainThread(boolean callbackOnMainThread) {
                this.callbackOnMainThread = callbackOnMainThread;
                return this;
            }

            public Builder setChainId(String chainId) {
                this.chainId = chainId;
                return this;
            }

            /**
             * Only the timeout is validated. For example, setTimeout(0) or setTimeout(-5) makes
             * this throw, while setTimeout(1) passes. Coordinates, order type and chain id are
             * accepted as given.
             */
            public LoadAdEntityParams build() throws Exception {
                if (timeout <= 0) {
                    throw new Exception("timeout must be > 0.");
                }

                return new LoadAdEntityParams(this);
            }


            /**
             * Static reads of a builder's private fields, used by the outer constructor to copy
             * each value.
             */
            public static long getTimeout(Builder builder) {
                return builder.timeout;
            }

            public static long getStartTime(Builder builder) {
                return builder.startTime;
            }

            public static double getLocationLat(Builder builder) {
                return builder.locationLat;
            }

            public static double getLocationLon(Builder builder) {
                return builder.locationLon;
            }

            public static int getOrderTypePreferred(Builder builder) {
                return builder.orderTypePreferred;
            }

            public static boolean getCallbackOnMainThread(Builder builder) {
                return builder.callbackOnMainThread;
            }

            public static String getChainId(Builder builder) {
                return builder.chainId;
            }
        }
}
