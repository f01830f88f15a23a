/*
 * Immutable set of entry-ad request settings: scene and module ids, host package identity, image
 * orientation, AdChoices corner, optional video playback switches and a video listener. The
 * constructor is private, so Builder.build is the only way to create one, and it copies each
 * Builder field into a public final field. Its IAdLoadParam methods return fixed values rather
 * than per-request ids or types, unlike ReqNativeAdParams.
 */
package com.ixtavio.overseas.ad.entry.nv.api.params;

import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.api.IAdLoadParam;

/**
 * 广告请求接入参数
 */
public class NativeEntryParams implements IAdLoadParam {

    //入口广告接入方场景id(2:短视频  3:入口图标  8:桌面天气  9:应用内tab 12:dealCard 13:丌锁屏detailCard 14:dau card 15:解锁返回detail页card 16:刷新解锁下拉detail页card)
    public final int scenesId;
    //体验广告位id(多个id用逗号分隔)
    public final String moduleId;
    //仅单位id为“10003”时，填写接入方体验广告id(多个id用逗号分隔)
    public final String parModuleId;
    //接入方包名
    public final String pkgName;
    //接入方包的版本号
    public final int pkgVerCode;
    //接入方包的版本名称
    public final String pkgVerName;
    //视频控制跳转小窗页
    public final boolean clickToExpandRequested;
    //是否只展示播放控制，进度条，顶部操作按钮、底部操作按钮及暂停浮层等都不展示。
    public final boolean customControlsRequested;
    //初始是否静音
    public final boolean startMuted;
    //媒体转码指令，图片方向要求，1:横图,2:竖图,0:横竖图都支持
    public final int imageOrientation;
    //adChoices 显示位置 1:右上角 0:左上角 2:右下角 3示左下角
    public final int adChoicesPlacement;
    //视频播放方监听回调
    public final INativeEntryVideoListener nativeEntryVideoListener;
    /**
     * True only when Builder.setVideoParams was called. All three video switches default to false
     * either way, so this flag is what tells explicit false values apart from untouched defaults.
     */
    public final boolean isSetVideoParams;

    /**
     * Copies field by field through Builder's static getters, with no checks. Unset ints stay 0,
     * and unset strings and the listener stay null.
     */
    private NativeEntryParams(Builder builder) {
        scenesId = Builder.getScenesId(builder);
        moduleId = Builder.getModuleId(builder);
        parModuleId = Builder.getParModuleId(builder);
        pkgName = Builder.getPkgName(builder);
        pkgVerCode = Builder.getPkgVerCode(builder);
        pkgVerName = Builder.getPkgVerName(builder);
        adChoicesPlacement = Builder.getAdChoicesPlacement(builder);
        imageOrientation = Builder.getImageOrientation(builder);
        nativeEntryVideoListener = Builder.getNativeEntryVideoListener(builder);
        isSetVideoParams = Builder.isSetVideoParams(builder);
        clickToExpandRequested = Builder.getClickToExpandRequested(builder);
        customControlsRequested = Builder.getCustomControlsRequested(builder);
        startMuted = Builder.getStartMuted(builder);
    }

    /**
     * The id getters return a fixed empty string whatever the Builder held; no per-request id is
     * generated for these params.
     */
    @Override
    public String getLoadAdReqId() {
        return "";
    }

    @Override
    public String getLoadAdChainId() {
        return "";
    }

    /**
     * The request type is always UNKNOW for these params, because the Builder has no setter for
     * it.
     */
    @Override
    public AdRequestType getAdRequestType() {
        return AdRequestType.UNKNOW;
    }

    @Override
    public String getLoadAdCustomerReqId() {
        return "";
    }

    public static class Builder {

        private int scenesId;
        private String moduleId;
        private String parModuleId;
        private String pkgName;
        private int pkgVerCode;
        private String pkgVerName;
        private boolean clickToExpandRequested;
        private boolean customControlsRequested;
        private boolean startMuted;
        /**
         * Defaults to 0, which the orientation list in the field note reads as both orientations
         * being accepted.
         */
        private int imageOrientation;
        /**
         * Defaults to 0, the top-left corner in the field note, while ReqNativeAdParams.Builder
         * defaults the same setting to 1.
         */
        private int adChoicesPlacement;
        private INativeEntryVideoListener nativeEntryVideoListener;
        /**
         * Set to true only by setVideoParams, and no method resets it.
         */
        private boolean isSetVideoParams = false;

        /**
         * These static getters read a given Builder's private fields; the outer private
         * constructor uses them to copy each value.
         */
        public static int getAdChoicesPlacement(Builder b) {
            return b.adChoicesPlacement;
        }

        public static boolean getClickToExpandRequested(Builder b) {
            return b.clickToExpandRequested;
        }

        public static boolean getCustomControlsRequested(Builder b) {
            return b.customControlsRequested;
        }

        public static int getImageOrientation(Builder b) {
            return b.imageOrientation;
        }

        public static boolean isSetVideoParams(Builder b) {
            return b.isSetVideoParams;
        }

        public static String getModuleId(Builder b) {
            return b.moduleId;
        }

        public static INativeEntryVideoListener getNativeEntryVideoListener(Builder b) {
            return b.nativeEntryVideoListener;
        }

        public static String getParModuleId(Builder b) {
            return b.parModuleId;
        }

        public static String getPkgName(Builder b) {
            return b.pkgName;
        }

        public static int getPkgVerCode(Builder b) {
            return b.pkgVerCode;
        }

        public static String getPkgVerName(Builder b) {
            return b.pkgVerName;
        }

        public static int getScenesId(Builder b) {
            return b.scenesId;
        }

        public static boolean getStartMuted(Builder b) {
            return b.startMuted;
        }

        /**
         * Each field is copied at construction, so later setter calls on this Builder leave params
         * that were already built unchanged, and the Builder can build again.
         */
        public NativeEntryParams build() throws IllegalArgumentException {
            return new NativeEntryParams(this);
        }

        /**
         * 设置AdChoices广告点击跳转图标位置
         *
         * @param position 1右上角 0左上角 2右下角 3左下角
         * @return Builder
         */
        public Builder setAdChoicesPlacement(int position) {
            // Stored as given; values outside the four listed corners are not rejected.
            adChoicesPlacement = position;
            return this;
        }

        /**
         * 设置该次入口广告id参数
         *
         * @param scenesId     入口广告接入方场景id(2:短视频  3:入口图标   8:桌面天气   9:应用内tab  12:dealCard
         *                     13:丌锁屏detailCard  14:dau card  15:解锁返回detail页card  16:刷新解锁下拉detail页card)
         * @param moduleId     体验广告位id(多个id用逗号分隔)
         * @param parModuleId  仅单位id为“10003”时，填写接入方体验广告id(多个id用逗号分隔)
         * @return Builder
         */
        public Builder setIds(int scenesId, String moduleId, String parModuleId) {
            // The three ids are set together, so a second call replaces all of them, including
            // setting parModuleId to whatever is passed, null included.
            this.scenesId = scenesId;
            this.moduleId = moduleId;
            this.parModuleId = parModuleId;
            return this;
        }

        /**
         * 媒体转码指令，图片方向要求
         *
         * @param orientation 1:横图  2:竖图  0:横竖图都支持
         * @return Builder
         */
        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        /**
         * 视频状态监听回调
         */
        @Deprecated
        public Builder setNativeEntryVideoListener(INativeEntryVideoListener videoListener) {
            // Stores only the reference; the built params expose it through
            // nativeEntryVideoListener for other code to call.
            nativeEntryVideoListener = videoListener;
            return this;
        }

        /**
         * 传入接入方包名信息
         */
        public Builder setPkgInfo(String pkgName, int pkgVerCode, String pkgVerName) {
            // Package name, version code and version name are set as one unit; a later call
            // replaces all three.
            this.pkgName = pkgName;
            this.pkgVerCode = pkgVerCode;
            this.pkgVerName = pkgVerName;
            return this;
        }
        /**
         * 视频播放控制配置
         * @param clickToExpandRequested true 广告视频自带操作控件点击进入小窗页播放广告视频
         *                               false 则不跳小窗播放 点击无响应
         * @param customControlsRequested true 隐藏自带操作控件
         *                               false 展示自带操作控件
         * @param startMuted true 广告视频默认静音播放
         *                              false 默认非静音播放
         */
        public Builder setVideoParams(boolean clickToExpandRequested, boolean customControlsRequested, boolean startMuted) {
            // Marks the switches as explicitly given before storing them, so even
            // setVideoParams(false, false, false) can be told apart from never calling it.
            isSetVideoParams = true;
            this.clickToExpandRequested = clickToExpandRequested;
            this.customControlsRequested = customControlsRequested;
            this.startMuted = startMuted;
            return this;
        }

    }
}
