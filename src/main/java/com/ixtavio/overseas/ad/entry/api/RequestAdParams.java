/*
 * Describes one native ad request: location, page, sizes, test devices, extra key-value data, and
 * the preload and cache flags, all set through a chained Builder. Each construction also draws a
 * fresh chainId from ChainIdGenerator, so two objects built from the same Builder still carry
 * different ids. Values are stored as given, so the array, list and map are shared with the caller
 * rather than copied.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.ad.overseas.base.utils.ChainIdGenerator;

import java.util.List;
import java.util.Map;

/**
 * 原生广告请求数据定义
 */

public class RequestAdParams {
    private static final String TAG = "ReqNativeAdParams";
    //当前请求对应的唯一标识
    public final String chainId;
    //是否为预加载
    public final boolean isPreload;
    //是否使用缓存
    public final boolean isUseCache;
    //请求的经纬度
    public final double lat;
    public final double lon;
    //请求页面
    public final String reqPage;
    //尺寸
    public final String[] posSize;
    public final List<String> testDeviceList;
    public final Map<String, String> dataMap;


    /**
     * The constructor is public, so calling it with a Builder directly gives the same result as
     * build.
     */
    public RequestAdParams(Builder builder) {
        // Generated rather than taken from the Builder, so this class offers no way to set or
        // reuse a chain id.
        this.chainId = ChainIdGenerator.generator.newChainId();
        this.lat = Builder.getLat(builder);
        this.lon = Builder.getLon(builder);
        this.posSize = Builder.getPosSize(builder);
        this.dataMap = Builder.getDataMap(builder);
        this.testDeviceList = Builder.getTestDeviceList(builder);
        this.isUseCache = Builder.isUseCache(builder);
        this.isPreload = Builder.isPreload(builder);
        this.reqPage = Builder.getReqPage(builder);
    }

    public static class Builder {
        /**
         * Defaults are: not a preload, cache use on, and lat and lon of 0.0 when setLocation is
         * never called.
         */
        private boolean isPreload = false;
        private boolean isUseCache = true;
        private double lat;
        private double lon;
        private String[] posSize;
        private Map<String, String> dataMap;
        private List<String> testDeviceList;
        private String reqPage;

        public static Map getDataMap(Builder builder) {
            return builder.dataMap;
        }

        public static boolean isPreload(Builder builder) {
            return builder.isPreload;
        }

        public static boolean isUseCache(Builder builder) {
            return builder.isUseCache;
        }

        public static double getLat(Builder builder) {
            return builder.lat;
        }

        public static double getLon(Builder builder) {
            return builder.lon;
        }

        public static String[] getPosSize(Builder builder) {
            return builder.posSize;
        }

        public static String getReqPage(Builder builder) {
            return builder.reqPage;
        }

        public static List getTestDeviceList(Builder builder) {
            return builder.testDeviceList;
        }

        /**
         * build方法
         * 构建【RequestAdParams】实体类
         */
        public RequestAdParams build() {
            // Nothing is validated. Every call constructs a new object with a new chainId.
            return new RequestAdParams(this);
        }

        public Builder setDataMap(Map<String, String> dataMap) {
            this.dataMap = dataMap;
            return this;
        }

        //设置位置
        public Builder setLocation(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
            return this;
        }

        public Builder setPosSize(String[] posSize) {
            this.posSize = posSize;
            return this;
        }

        public Builder setPreload(boolean isPreload) {
            this.isPreload = isPreload;
            return this;
        }

        public Builder setReqPage(String reqPage) {
            this.reqPage = reqPage;
            return this;
        }

        public Builder setTestDeviceList(List<String> deviceList) {
            this.testDeviceList = deviceList;
            return this;
        }

        public Builder setUseCache(boolean isUseCache) {
            this.isUseCache = isUseCache;
            return this;
        }
    }
}
