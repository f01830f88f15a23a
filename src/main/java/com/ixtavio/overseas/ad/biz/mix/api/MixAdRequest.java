/*
 * Describes a single mixed ad load. A Builder collects the values, and build copies them into
 * mostly final fields. Request ids are filled in during construction when missing: an empty
 * chainId is generated for that request, and an empty reqId is generated once and written back
 * into the builder. The getters required by IAdLoadParam return "" or UNKNOW instead of null.
 * newBuilder loads an existing request's values back into a builder so that a variant can be
 * built.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import android.text.TextUtils;

import com.ixtavio.ad.overseas.base.utils.IdGenerator;
import com.ixtavio.overseas.ad.api.AdCallbackThreadType;
import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IAdLoadParam;
import com.ixtavio.overseas.ad.api.MixConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MixAdRequest implements IAdLoadParam {
    public final String posId;
    public final List<String> placementIdList;
    public final String moduleId;
    public final String parModuleId;
    /**
     * scenesId is the only non-final field, so it can still be changed after build.
     */
    public int scenesId;
    @Deprecated
    public final double lat;
    @Deprecated
    public final double lon;
    @Deprecated
    public final String page;
    public final String[] posSize;
    public final Map<String, String> dataMap;
    public final String chainId;
    public final String reqId;
    public final String customReqId;
    public final String stgId;
    public final String transparent;
    public final boolean isFilterAd;
    public final AdCallbackThreadType adCallbackThreadOn;
    public final AdRequestType adRequestType;

    public final boolean bidSwitch;
    public final String fbToken;
    public final int debugMode;
    public final List<String> testDeviceList;


    /**
     * Lists, arrays and maps are stored by reference rather than copied, so later changes the
     * caller makes to them show up in this request.
     */
    public MixAdRequest(Builder builder) {
        this.posId = Builder.getPosId(builder);
        this.placementIdList = Builder.getPlacementIdList(builder);
        this.moduleId = Builder.getModuleId(builder);
        this.parModuleId = Builder.getParModuleId(builder);
        this.scenesId = Builder.getScenesId(builder);
        this.lat = Builder.getLat(builder);
        this.lon = Builder.getLon(builder);
        this.posSize = Builder.getPosSize(builder);
        this.dataMap = Builder.getDataMap(builder);
        // TextUtils.isEmpty is true for both null and "", and both lead to a generated chainId.
        // Two builds from one builder whose chainId is unset each call generateId for their own
        // chainId.
        if(TextUtils.isEmpty( Builder.getChainId(builder))){
            this.chainId = IdGenerator.INSTANCE.generateId();
        }else{
            this.chainId = Builder.getChainId(builder);
        }

        this.stgId = Builder.getStgId(builder);
        this.transparent = Builder.getTransparent(builder);
        this.page = Builder.getPage(builder);
        this.isFilterAd = Builder.isFilterAd(builder);
        this.adCallbackThreadOn = Builder.getAdCallbackThreadOn(builder);
        this.bidSwitch = Builder.isBidSwitch(builder);
        this.fbToken = Builder.getFbToken(builder);
        this.debugMode = Builder.getDebugMode(builder);
        this.testDeviceList = Builder.getTestDeviceList(builder);
        this.customReqId = Builder.getCustomReqId(builder);
        this.adRequestType = Builder.getAdRequestType2(builder);
        // Unlike the static getters, getReqId writes a generated id back into the builder. A
        // second build from the same builder therefore reuses that reqId.
        this.reqId = builder.getReqId();
    }

    @Override
    public AdRequestType getAdRequestType() {
        // The builder's setter never stores null, but its public field can be set to null
        // directly, and this getter then reports UNKNOW.
        return adRequestType == null ? AdRequestType.UNKNOW:adRequestType;
    }

    @Override
    public String getLoadAdChainId() {
        return chainId == null ? "" : chainId;
    }

    @Override
    public String getLoadAdCustomerReqId() {
        return customReqId == null ? "" : customReqId;
    }

    @Override
    public String getLoadAdReqId() {
        return reqId == null ? "" : reqId;
    }

    /**
     * Fields that are never set keep these defaults: filtering on, callbacks on the main thread,
     * bidding off, REQUEST_NORMAL, empty customReqId and reqId, and the default lat/lon constant.
     */
    public static class Builder {
        public String posId;
        public List<String> placementIdList;
        @Deprecated
        public double lat = MixConstants.DEFAULT_LAT_OR_LON_VALUE;
        @Deprecated
        public double lon = MixConstants.DEFAULT_LAT_OR_LON_VALUE;
        @Deprecated
        public String page;
        public String[] posSize;
        public Map<String, String> dataMap;
        public String chainId;

        /**
         * Unlike reqId, an empty customReqId is kept as "" and is never generated.
         */
        public String customReqId = "";

        /**
         * An empty reqId stands for "not set yet", and getReqId fills it lazily.
         */
        public String reqId = "";
        public String transparent;
        public String stgId;
        public String moduleId;
        public String parModuleId;
        public int scenesId;
        public boolean isFilterAd = true;
        public AdCallbackThreadType adCallbackThreadOn = AdCallbackThreadType.THREAD_MAIN;
        public boolean bidSwitch = false;
        public String fbToken;
        public int debugMode;
        public List<String> testDeviceList;
        public AdRequestType adRequestType = AdRequestType.REQUEST_NORMAL;

        public Builder setPosId(String adPosId) {
            posId = adPosId;
            return this;
        }

        /**
         * The static getters read the builder's fields for the MixAdRequest constructor, with no
         * defaulting or validation.
         */
        public static String getPosId(Builder builder) {
            return builder.posId;
        }

        public Builder setPlacementIdList(List<String> placementIdList) {
            this.placementIdList = placementIdList;
            return this;
        }

        public static List<String> getPlacementIdList(Builder builder) {
            return builder.placementIdList;
        }

        @Deprecated
        public Builder setLocation(double lat, double lon){
            this.lat = lat;
            this.lon = lon;
            return this;
        }

        public static double getLat(Builder builder) {
            return builder.lat;
        }

        public static double getLon(Builder builder) {
            return builder.lon;
        }



        @Deprecated
        public Builder setPage(String currentPage) {
            page = currentPage;
            return this;
        }

        public static String getPage(Builder builder) {
            return builder.page;
        }

        public Builder setPosSize(String[] size) {
            posSize = size;
            return this;
        }

        public static String[] getPosSize(Builder builder) {
            return builder.posSize;
        }

        public Builder setDataMap(Map<String, String> reserveData) {
            dataMap = reserveData;
            return this;
        }

        public static Map<String, String> getDataMap(Builder builder) {
            return builder.dataMap;
        }

        public Builder setChainId(String rid) {
            chainId = rid;
            return this;
        }

        public static String getChainId(Builder builder) {
            return builder.chainId;
        }

        public Builder setCustomReqId(String customReqId) {
            this.customReqId = customReqId;
            return this;
        }

        public static String getCustomReqId(Builder builder) {
            return builder.customReqId;
        }

        /**
         * Lazily fills an empty reqId and caches it. For example, with reqId at "", the first call
         * generates an id and stores it, and every later call returns that stored id.
         */
        public String getReqId(){
            if(TextUtils.isEmpty(reqId)){
                reqId = IdGenerator.INSTANCE.generateId();
            }
            return reqId;
        }

        public Builder setReqId(String reqId) {
            this.reqId = reqId;
            return this;
        }



        public Builder setStgId(String flowId) {
            stgId = flowId;
            return this;
        }

        public static String getStgId(Builder builder) {
            return builder.stgId;
        }

        public Builder setTransparent(String request) {
            transparent = request;
            return this;
        }

        public static String getTransparent(Builder builder) {
            return builder.transparent;
        }

        public Builder setModuleId(String moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public static String getModuleId(Builder builder) {
            return builder.moduleId;
        }

        public Builder setParModuleId(String parModuleId) {
            this.parModuleId = parModuleId;
            return this;
        }

        public static String getParModuleId(Builder builder) {
            return builder.parModuleId;
        }

        public Builder setScenesId(int scenesId) {
            this.scenesId = scenesId;
            return this;
        }

        public static int getScenesId(Builder builder) {
            return builder.scenesId;
        }

        public Builder setIsFilterAd(boolean isFilter) {
            isFilterAd = isFilter;
            return this;
        }

        public static boolean isFilterAd(Builder builder) {
            return builder.isFilterAd;
        }

        public Builder setAdCallbackThreadOn(AdCallbackThreadType threadOn) {
            this.adCallbackThreadOn = threadOn;
            return this;
        }

        public static AdCallbackThreadType getAdCallbackThreadOn(Builder builder) {
            return builder.adCallbackThreadOn;
        }

        public Builder setBidSwitch(boolean bidSwitch) {
            this.bidSwitch = bidSwitch;
            return this;
        }

        public static boolean isBidSwitch(Builder builder) {
            return builder.bidSwitch;
        }

        public Builder setFbToken(String fbToken) {
            this.fbToken = fbToken;
            return this;
        }

        public static String getFbToken(Builder builder) {
            return builder.fbToken;
        }

        /**
         * Stores the value that the request exposes as debugMode.
         */
        public Builder setFbDebugMode(int debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public static int getDebugMode(Builder builder) {
            return builder.debugMode;
        }

        public Builder setTestDeviceList(List<String> testDeviceList) {
            this.testDeviceList = testDeviceList;
            return this;
        }

        public static List<String> getTestDeviceList(Builder builder) {
            return builder.testDeviceList;
        }

        /**
         * Passing null is ignored, so the earlier value, REQUEST_NORMAL by default, is kept.
         */
        public Builder setAdRequestType(AdRequestType adRequestType) {
            if(adRequestType != null){
                this.adRequestType = adRequestType;
            }
            return this;
        }

        public static AdRequestType getAdRequestType2(Builder builder){
            return builder.adRequestType;
        }

        /**
         * Each call makes a new request from the builder's current fields, so the builder can be
         * changed and built again.
         */
        public MixAdRequest build() {
            return new MixAdRequest(this);
        }

        /**
         * Copies into this builder instead of making a new one, and returns this for chaining. A
         * null request leaves the builder unchanged. moduleId, parModuleId, scenesId and
         * testDeviceList are not copied and keep whatever this builder already holds.
         */
        public Builder newBuilder(MixAdRequest request) {
            if (request != null) {
                this.lat = request.lat;
                this.lon = request.lon;
                this.posId = request.posId;
                this.placementIdList = request.placementIdList;
                this.posSize = request.posSize;
                this.dataMap = request.dataMap;
                // The chainId and reqId are copied over, and both are non-empty only if they were
                // non-empty in the source. A request built from this builder then keeps the
                // source's chain and request ids and does not generate new ones.
                this.chainId = request.chainId;
                this.stgId = request.stgId;
                this.transparent = request.transparent;
                this.page = request.page;
                this.isFilterAd = request.isFilterAd;
                this.adCallbackThreadOn = request.adCallbackThreadOn;
                this.bidSwitch = request.bidSwitch;
                this.fbToken = request.fbToken;
                this.debugMode = request.debugMode;
                this.adRequestType = request.adRequestType;
                this.customReqId = request.customReqId;
                this.reqId = request.reqId;
            }
            return this;
        }
    }

    /**
     * posSize goes through Arrays.toString because concatenating an array would print only its
     * type and hash. lat, lon and page are not included.
     */
    @Override
    public String toString() {
        return "MixAdRequest{" +
                "placementId='" + placementIdList + '\'' +
                ", posId='" + posId + '\'' +
                ", adRequestType='" + adRequestType + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", parModuleId='" + parModuleId + '\'' +
                ", scenesId=" + scenesId +
                ", dataMap=" + dataMap +
                ", chainId='" + chainId + '\'' +
                ", customReqId='" + customReqId + '\'' +
                ", reqId='" + reqId + '\'' +
                ", stgId='" + stgId + '\'' +
                ", transparent='" + transparent + '\'' +
                ", isFilterAd=" + isFilterAd +
                ", adCallbackThreadOn=" + adCallbackThreadOn +
                ", bidSwitch=" + bidSwitch +
                ", fbToken='" + fbToken + '\'' +
                ", debugMode=" + debugMode +
                ", testDeviceList=" + testDeviceList +
                ", posSize=" + Arrays.toString(posSize) +
                '}';
    }
}
