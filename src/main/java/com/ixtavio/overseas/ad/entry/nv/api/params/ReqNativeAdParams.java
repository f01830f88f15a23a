/*
 * Parameters for one native ad request, passed to the loaders as an IAdLoadParam. Builder collects
 * placement ids, server data, template and width settings, the icon-ad count and layout, the
 * callback thread, request type and test devices, with defaults for the AdChoices corner, callback
 * thread, radius and type. build copies these into mostly final public fields. Two ids are
 * generated: reqId once per Builder and chainId once per built object. newBuilder turns a built
 * object back into a Builder, which is how preLoadAd switches the request type.
 */
package com.ixtavio.overseas.ad.entry.nv.api.params;

import com.ixtavio.ad.overseas.base.utils.IdGenerator;
import com.ixtavio.overseas.ad.api.AdCallbackThreadType;
import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IAdLoadParam;
import com.ixtavio.overseas.ad.third.api.IconAdCardSize;
import com.ixtavio.overseas.ad.third.api.IconAdsDisplayParam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 原生广告请求参数
 */
public class ReqNativeAdParams implements IAdLoadParam {
    //全球子模块内部每次请求唯一id
    public final String chainId = IdGenerator.generator.nextId();

    /**
     * The array reference is stored as given by the Builder, not copied, so changes to the
     * caller's array show through here and in copies made by newBuilder.
     */
    public final String[] posSize;

    //模板广告
    public boolean isUseTemplate;

    /**
     * 额外服务端返回的数据
     */
    public final Map<String, String> dataMap;

    /**
     * adChoices 显示位置 1:默认右上角 0:左上角 2:右下角 3示左下角
     */
    public final int adChoicesPlacement;

    // 一个自定义ID，由接入方定义，从请求入参中透传，可用于关联请求与回调。
    public final String customReqId;
    // 全球子模块内部每次请求唯一id
    public final String reqId;
    // 返回信息回调的thread选择，主线程或者跟异步请求一个线程
    public final AdCallbackThreadType adCallbackThreadOn;
    //定制宽高像素 受相应 广告源限制
    public final int adWidthPixels;
    //卡片式广告展示参数
    public IconAdsDisplayParam iconAdsDisplayParam;
    //卡片式广告尺寸,点击开屏广告中的卡片式广告
    public IconAdCardSize iconAdInnerCardSize;
    //卡片式广告尺寸,点击开屏广告外的卡片式广告
    public IconAdCardSize iconAdOutCardSize;
    //卡片式广告数量
    public final int iconAdsLoadCount;
    //模板布局
    public final int iconAdsTempLayoutRes;

    //广告显示圆角度数
    public final int adDisplayRadius;
    //测试设备列表
    public final List<String> testDeviceList;
    /**
     * ad请求的类型  正常请求 or 预请求 默认正常请求
     */
    public final AdRequestType adRequestType;

    /**
     * 请求参数
     */
    @Deprecated
    public final double lat;
    /**
     * 请求参数
     */
    @Deprecated
    public final double lon;
    /**
     * 请求参数，请传该请求是在哪个页面的请求，1:launch 2:Lockscreen 3:Unlockscreen 4:Cleanguide 5:Clean  6:batterymode
     * 7:taskboost 8:locksettingguide 9:gamebooster 10:clean_result 11:notificationcleaner 12:applock
     * 13:applocklocksuspension 14:applockalbum 15:applockguide 16:applockfakeStop
     */
    @Deprecated
    public final String reqPage;

    /**
     * Reads each Builder field through static getters. The icon display and card size values it
     * reads always stay null, because their Builder setters ignore their arguments.
     */
    public ReqNativeAdParams(Builder builder) {
        lat = Builder.getLat(builder);
        lon = Builder.getLon(builder);
        posSize = Builder.getPosSize(builder);
        // The map and list references are kept as given, like posSize.
        dataMap = Builder.getDataMap(builder);
        testDeviceList = Builder.getTestDeviceList(builder);

        reqPage = Builder.getReqPage(builder);
        // isUseTemplate and the three icon-ad display and size fields are public but not final, so
        // code holding the object can still change them after build.
        this.isUseTemplate = Builder.isUseTemplate(builder);
        this.adChoicesPlacement = Builder.getAdChoicesPlacement(builder);
        this.adWidthPixels = Builder.getAdWidthPixels(builder);
        this.iconAdInnerCardSize = Builder.getIconAdInnerCardSize(builder);
        this.iconAdOutCardSize = Builder.getIconAdOutCardSize(builder);
        this.iconAdsTempLayoutRes = Builder.getIconAdsTempLayoutRes(builder);
        this.iconAdsLoadCount = Builder.getIconAdsLoadCount(builder);
        this.adDisplayRadius = Builder.getAdDisplayRadius(builder);
        this.iconAdsDisplayParam = Builder.getIconAdsDisplayParam(builder);
        this.adCallbackThreadOn = Builder.getAdCallbackThreadOn(builder);
        this.customReqId = Builder.getCustomReqId(builder);
        this.reqId = Builder.getReqId(builder);
        this.adRequestType = Builder.getAdRequestType(builder);
    }

    @Override
    public String getLoadAdReqId() {
        // Each IAdLoadParam getter maps null to a neutral value, an empty string for ids and
        // UNKNOW for the type, so these getters never return null.
        return reqId == null ? "" : reqId;
    }

    @Override
    public String getLoadAdChainId() {
        return chainId == null ? "" : chainId;
    }

    @Override
    public AdRequestType getAdRequestType() {
        return adRequestType == null ? AdRequestType.UNKNOW : adRequestType;
    }

    @Override
    public String getLoadAdCustomerReqId() {
        return customReqId == null ? "" : customReqId;
    }

    /**
     * Copies most settings into a new Builder, which brings a new reqId, and the object it builds
     * gets a new chainId. customReqId and the icon display param are not carried over, so the copy
     * starts with the Builder default customReqId, and the card sizes are passed as null to
     * setters that ignore them. For example, params with customReqId "abc" produce a copy with the
     * default customReqId.
     */
    public Builder newBuilder() {
        return new Builder().setTestDeviceList(testDeviceList).setAdRequestType(adRequestType).setLocation(lat, lon).
                setPosSize(posSize).
                setDataMap(dataMap).setUseTemplate(isUseTemplate).setReqPage(reqPage).
                setAdWidthPixels(adWidthPixels)
                .setIconAdsLoadCount(iconAdsLoadCount)
                .setAdChoicesPlacement(adChoicesPlacement)
                .setAdDisplayRadius(adDisplayRadius)
                .setIconAdInnerCardSize(null)
                .setIconAdOutCardSize(null)
                .setIconAdsTempLayoutRes(iconAdsTempLayoutRes)
                .setAdCallbackThreadOn(adCallbackThreadOn);
    }

    /**
     * Mutable collector: each setter returns this for chaining, and build may be called more than
     * once. Objects built from one Builder share its reqId but each gets its own chainId, so two
     * build() calls give equal getLoadAdReqId values and different getLoadAdChainId values.
     */
    public static class Builder {
        @Deprecated
        private double lat;
        @Deprecated
        private double lon;
        //需要获取的广告位，如果非模板拉取，则ID 跟size一一对应
        private String[] posSize;

        private Map<String, String> dataMap;
        //模板广告
        private boolean isUseTemplate;

        @Deprecated
        private String reqPage;
        /**
         * Defaults to 1, the top-right corner in setAdChoicesPlacement's list, when the caller
         * sets no corner.
         */
        private int adChoicesPlacement = 1;

        /**
         * Starts as an empty string, but setCustomReqId can still store null, which
         * getLoadAdCustomerReqId then reports as an empty string.
         */
        private String customReqId = "";

        /**
         * Generated once when the Builder is created, and final, so no setter can change it.
         */
        private final String reqId = IdGenerator.generator.nextId();

        /**
         * Callbacks default to the main thread unless setAdCallbackThreadOn picks another type.
         */
        private AdCallbackThreadType adCallbackThreadOn = AdCallbackThreadType.THREAD_MAIN;

        private int adWidthPixels;

        /**
         * Defaults to -1 when no radius is set; newBuilder copies whatever value is present.
         */
        private int adDisplayRadius = -1;

        private int iconAdsLoadCount;
        private IconAdsDisplayParam iconAdsDisplayParam;
        private IconAdCardSize iconAdInnerCardSize;
        private IconAdCardSize iconAdOutCardSize;
        private int iconAdsTempLayoutRes;

        /**
         * Starts as a normal request; preLoadAd and setPreload(true) switch it to REQUEST_PRELOAD.
         */
        private AdRequestType adRequestType = AdRequestType.REQUEST_NORMAL;

        private List<String> testDeviceList;

        /**
         * Static readers of a Builder's private fields, used by the outer constructor to copy each
         * value.
         */
        public static AdCallbackThreadType getAdCallbackThreadOn(Builder b) {
            return b.adCallbackThreadOn;
        }

        public static int getAdChoicesPlacement(Builder b) {
            return b.adChoicesPlacement;
        }

        public static int getAdDisplayRadius(Builder b) {
            return b.adDisplayRadius;
        }

        public static AdRequestType getAdRequestType(Builder b) {
            return b.adRequestType;
        }

        public static int getAdWidthPixels(Builder b) {
            return b.adWidthPixels;
        }

        public static String getCustomReqId(Builder b) {
            return b.customReqId;
        }

        /**
         * Returns the raw Map type, so the constructor's assignment to a Map<String, String> field
         * is an unchecked conversion; the raw List getter below works the same way.
         */
        public static Map getDataMap(Builder b) {
            return b.dataMap;
        }

        public static IconAdCardSize getIconAdInnerCardSize(Builder b) {
            return b.iconAdInnerCardSize;
        }

        public static IconAdCardSize getIconAdOutCardSize(Builder b) {
            return b.iconAdOutCardSize;
        }

        public static IconAdsDisplayParam getIconAdsDisplayParam(Builder b) {
            return b.iconAdsDisplayParam;
        }

        public static int getIconAdsLoadCount(Builder b) {
            return b.iconAdsLoadCount;
        }

        public static int getIconAdsTempLayoutRes(Builder b) {
            return b.iconAdsTempLayoutRes;
        }

        public static boolean isUseTemplate(Builder b) {
            return b.isUseTemplate;
        }

        public static double getLat(Builder b) {
            return b.lat;
        }

        public static double getLon(Builder b) {
            return b.lon;
        }

        public static String[] getPosSize(Builder b) {
            return b.posSize;
        }

        public static String getReqId(Builder b) {
            return b.reqId;
        }

        public static String getReqPage(Builder b) {
            return b.reqPage;
        }

        public static List getTestDeviceList(Builder b) {
            return b.testDeviceList;
        }

        public Builder() {
        }

        /**
         * 是否为模板广告
         *
         * @param isUse true使用模板，默认false
         * @return Builder
         */
        public Builder setUseTemplate(boolean isUse) {
            this.isUseTemplate = isUse;
            return this;
        }

        /**
         * 自定义请求AD的宽度
         *
         * @param adWidthPixels px
         * @return Builder
         */
        public Builder setAdWidthPixels(int adWidthPixels) {
            this.adWidthPixels = adWidthPixels;
            return this;
        }

        /**
         * 自定义请求IconAd加载数量
         *
         * @param iconAdsLoadCount 数量
         * @return Builder
         */
        public Builder setIconAdsLoadCount(int iconAdsLoadCount) {
            this.iconAdsLoadCount = iconAdsLoadCount;
            return this;
        }

        /**
         * 自定义请求IconAd尺寸（当前忽略该参数）
         *
         * @param iconAdsDisplayParam 尺寸密度
         * @return Builder
         */
        public Builder setIconAdsDisplayParam(IconAdsDisplayParam iconAdsDisplayParam) {
            // The argument is dropped and the field keeps its default null; the two card size
            // setters below behave the same way.
            return this;
        }

        /**
         * 自定义请求IconAd点击开屏广告返回的卡片式广告尺寸（当前忽略该参数）
         *
         * @param iconAdInnerCardSize 尺寸密度
         * @return Builder
         */
        public Builder setIconAdInnerCardSize(IconAdCardSize iconAdInnerCardSize) {
            return this;
        }

        /**
         * 自定义请求IconAd尺寸点击开屏广告外返回的卡片式广告尺寸（当前忽略该参数）
         *
         * @param iconAdOutCardSize 尺寸密度
         * @return Builder
         */
        public Builder setIconAdOutCardSize(IconAdCardSize iconAdOutCardSize) {
            return this;
        }

        /**
         * 自定义IconAd模板布局资源
         *
         * @param iconAdsTempLayoutRes 布局资源id
         * @return Builder
         */
        public Builder setIconAdsTempLayoutRes(int iconAdsTempLayoutRes) {
            this.iconAdsTempLayoutRes = iconAdsTempLayoutRes;
            return this;
        }

        /**
         * 自定义广告显示圆角度数
         * @param radius 圆角度数
         * @return
         */
        public Builder setAdDisplayRadius(int radius) {
            // Stored without any range check, so any int, including the default -1, passes
            // through.
            this.adDisplayRadius = radius;
            return this;
        }

        /**
         * @param reqPage 1:launch 2:Lockscreen 3:Unlockscreen 4:Cleanguide 5:Clean 6:batterymode
         *                7:taskboost 8:locksettingguide 9:gamebooster 10:clean_result 11:notificationcleaner 12:applock
         *                13:applocklocksuspension 14:applockalbum 15:applockguide 16:applockfakeStop
         * @return
         */
        public Builder setReqPage(String reqPage) {
            this.reqPage = reqPage;
            return this;
        }

        /**
         * 设置广告请求地址位置，有助于定位
         *
         * @param lat 纬度
         * @param lon 经度
         * @return Builder
         */
        public Builder setLocation(double lat, double lon) {
            // Both coordinates are stored as plain doubles with no range check; if never set, they
            // stay 0.0.
            this.lat = lat;
            this.lon = lon;
            return this;
        }

        /**
         * 占位广告位ID[String]
         *
         * @param posIdArray
         * @return Builder
         */
        public Builder setPosSize(String[] posIdArray) {
            this.posSize = posIdArray;
            return this;
        }

        /**
         * key-value运营方广告配置
         *
         * @param dataMap
         * @return Builder
         */
        public Builder setDataMap(Map<String, String> dataMap) {
            this.dataMap = dataMap;
            return this;
        }

        /**
         * 设置AdChoices广告点击跳转图标位置
         *
         * @param position 1右上角 0左上角 2右下角 3左下角 (默认右上角)
         * @return Builder
         */
        public Builder setAdChoicesPlacement(int position) {
            this.adChoicesPlacement = position;
            return this;
        }

        /**
         * 设置广告请求自定义ID,用于自定义链路信息上报
         *
         * @param customReqId id
         * @return Builder
         */
        public Builder setCustomReqId(String customReqId) {
            this.customReqId = customReqId;
            return this;
        }

        /**
         * 设置广告回调线程类型：UI线程，或者为异步线程
         *
         * @param type 回调在主线程或者为异步线程
         * @return Builder
         */
        public Builder setAdCallbackThreadOn(AdCallbackThreadType type) {
            // Null is stored as given here, unlike setAdRequestType, which ignores null.
            this.adCallbackThreadOn = type;
            return this;
        }

        /**
         * 设置Ad请求类型 正常请求 or 预请求
         */
        public Builder setAdRequestType(AdRequestType type) {
            // A null type is ignored and the previous value stays:
            // setAdRequestType(REQUEST_PRELOAD) followed by setAdRequestType(null) still yields
            // REQUEST_PRELOAD.
            if (type != null) {
                this.adRequestType = type;
            }
            return this;
        }

        /** A preload asks for the ad ahead of its display: the request type becomes REQUEST_PRELOAD. */
        public Builder setPreload(boolean preload) {
            // true always sets REQUEST_PRELOAD. false only undoes a preload, turning
            // REQUEST_PRELOAD into REQUEST_NORMAL; any other type, such as UNKNOW set through
            // setAdRequestType, is left as it was.
            if (preload) {
                this.adRequestType = AdRequestType.REQUEST_PRELOAD;
            } else if (this.adRequestType == AdRequestType.REQUEST_PRELOAD) {
                this.adRequestType = AdRequestType.REQUEST_NORMAL;
            }
            return this;
        }

        /**
         * 设置Ad测试设置的设备列表
         */
        public Builder setTestDeviceList(List<String> deviceList) {
            // The list is kept by reference; null is allowed and prints as null in toString.
            this.testDeviceList = deviceList;
            return this;
        }

        public ReqNativeAdParams build() {
            return new ReqNativeAdParams(this);
        }
    }

    /**
     * Builds the text used in NativeEntryAdLoader's debug logs. The card sizes always print as
     * null, and reqId, chainId, customReqId, lat, lon, reqPage and iconAdsDisplayParam are left
     * out.
     */
    @Override
    public String toString() {
        return "ReqNativeAdParams{" +
                "posSize=" + Arrays.toString(posSize) +
                ", dataMap=" + dataMap +
                ", testDeviceList=" + testDeviceList +
                ", adRequestType=" + adRequestType +
                ", isUseTemplate=" + isUseTemplate +
                ", adWidthPixels=" + adWidthPixels +
                ", adChoicesPlacement=" + adChoicesPlacement +
                ", iconAdInnerCardSize=" + null +
                ", iconAdOutCardSize=" + null +
                ", iconAdsTempLayoutRes=" + iconAdsTempLayoutRes +
                ", iconAdsLoadCount=" + iconAdsLoadCount +
                ", adDisplayRadius=" + adDisplayRadius +
                ", adCallbackThreadOn=" + adCallbackThreadOn +
                '}';
    }
}
