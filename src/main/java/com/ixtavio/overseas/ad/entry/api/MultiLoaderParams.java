/*
 * Carries the options for a multi-ad loader request as final fields, built through a Builder whose
 * build method checks the scene id before constructing. Callers set ids with setIds and package
 * data with setPkgInfo, plus optional layout, video and listener settings, then call build. The
 * private constructor copies every value through the Builder's static accessors. Image orientation
 * and ad-choices placement are not checked, so any int passes through, including the default 0.
 * The public constants list the accepted scene ids and the intended orientation and ad-choices
 * values.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.entry.nv.api.params.INativeEntryVideoListener;

/**
 * 多样化广告请求参数
 */
public class MultiLoaderParams {

    /**
     * Orientation values for setImageOrientation. The Builder default of 0 matches neither of
     * them.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Corner values for setAdChoicesPlacement. An unset Builder yields 0, which is
     * ADCHOICES_TOP_LEFT.
     */
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    /**
     * Scene ids run in steps of 10 from 10 to 170. build accepts exactly these seventeen values,
     * because it requires a multiple of 10 inside that range.
     */
    public static final int SCENESID_BROWSER = 10;
    public static final int SCENESID_WEATHER = 20;
    public static final int SCENESID_TRIP = 30;
    public static final int SCENESID_DESKTOP = 40;
    public static final int SCENESID_THEME_DETAIL = 50;
    public static final int SCENESID_INTERNATIONAL = 60;
    public static final int SCENESID_NEAR_SERVICE = 70;
    public static final int SCENESID_SHOP = 80;
    public static final int SCENESID_LOCK_SCREEN = 90;
    public static final int SCENESID_COMBINED_GAMES = 100;
    public static final int SCENESID_STEP_COUNT = 110;
    public static final int SCENESID_SYS_OPEN_SCREEN = 120;
    public static final int SCENESID_WALLET_LOAN = 130;
    public static final int SCENESID_OFUN_CARD = 140;
    public static final int SCENESID_NEGATIVE_SHOP = 150;
    public static final int SCENESID_NEGATIVE_BRAND = 160;
    public static final int SCENESID_NEGATIVE_GUIDE = 170;

    //enterId
    public final String enterId;
    //channel
    public final String channel;
    //广告召回的场景id
    public final int scenesId;
    //模块id
    public final String moduleId;
    //父模块id
    public final String parModuleId;

    /**
     * Like channel and systemId, this is set only through setIds and passed on without checks.
     */
    public final String ssoId;

    public final String systemId;

    //广告图片的方向
    public final int imageOrientation;
    //adchoices的位置
    public final int adChoicesPlacement;
    //包名
    public final String pkgName;
    //versionCode
    public final int pkgVerCode;
    //versionName
    public final String pkgVerName;
    //普通广告的视频设置
    public final boolean clickToExpandRequested;
    //普通广告的视频设置
    public final boolean customControlsRequested;
    //普通广告的视频设置
    public final boolean startMuted;
    //是否设置了视频参数
    public final boolean isSetVideoParams;
    //视频监听
    public final INativeEntryVideoListener iNativeEntryVideoListener;

    /**
     * Reached only from build, so every instance has passed the scene-id check. The listener is
     * kept by reference.
     */
    private MultiLoaderParams(MultiLoaderParams.Builder builder) {
        this.ssoId = MultiLoaderParams.Builder.getSsoId(builder);
        this.channel = MultiLoaderParams.Builder.getChannel(builder);
        this.systemId = MultiLoaderParams.Builder.getSystemId(builder);
        this.scenesId = MultiLoaderParams.Builder.getScenesId(builder);
        this.moduleId = MultiLoaderParams.Builder.getModuleId(builder);
        this.parModuleId = MultiLoaderParams.Builder.getParModuleId(builder);
        this.enterId = MultiLoaderParams.Builder.getEnterId(builder);
        this.pkgName = MultiLoaderParams.Builder.getPkgName(builder);
        this.pkgVerCode = MultiLoaderParams.Builder.getPkgVerCode(builder);
        this.pkgVerName = MultiLoaderParams.Builder.getPkgVerName(builder);
        this.adChoicesPlacement = MultiLoaderParams.Builder.getAdChoicesPlacement(builder);
        this.imageOrientation = MultiLoaderParams.Builder.getImageOrientation(builder);
        this.iNativeEntryVideoListener = Builder.getINativeEntryVideoListener(builder);
        this.isSetVideoParams = MultiLoaderParams.Builder.isSetVideoParams(builder);
        this.clickToExpandRequested = MultiLoaderParams.Builder.isClickToExpandRequested(builder);
        this.customControlsRequested = MultiLoaderParams.Builder.isCustomControlsRequested(builder);
        this.startMuted = MultiLoaderParams.Builder.isStartMuted(builder);
    }

    /**
     * One Builder can be reused: build reads its current state each time, and later setter calls
     * leave earlier results unchanged.
     */
    public static class Builder {
        //广告召回的场景id
        private int scenesId;
        //模块id
        private String moduleId;
        //父模块id
        private String parModuleId;
        //包名
        private String pkgName;
        /**
         * Filled only by setIds. It stays null unless that call supplied a value.
         */
        private String ssoId;
        private String systemId;
        //enterId
        private String enterId;
        //channel
        private String channel;
        //广告图片的方向
        private int imageOrientation;
        //adchoices的位置
        private int adChoicesPlacement;
        //videoconfig是否有设置
        private boolean isSetVideoParams = false;
        //versionCode
        private int pkgVerCode;
        //versionName
        private String pkgVerName;
        //视频监听
        private INativeEntryVideoListener iNativeEntryVideoListener;
        //普通广告的视频设置
        private boolean clickToExpandRequested;
        //普通广告的视频设置
        private boolean customControlsRequested;
        //普通广告的视频设置
        private boolean startMuted;

        /**
         * Validation runs here rather than in setIds, so an invalid scene id shows up only when
         * building. The default of 0 fails, so setIds must run first with a valid id.
         */
        public MultiLoaderParams build() throws IllegalArgumentException {
            // Examples: 90 passes. 35 fails because 35 % 10 is 5. 0 and -10 fail the lower bound
            // even though both are multiples of 10. 180 fails the upper bound.
            if (this.scenesId % 10 != 0 || this.scenesId < SCENESID_BROWSER || this.scenesId > SCENESID_NEGATIVE_GUIDE) {
                throw new IllegalArgumentException("scenesId error, please check!");
            }
            return new MultiLoaderParams(this);
        }

        public MultiLoaderParams.Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public MultiLoaderParams.Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        /**
         * The only setter for scenesId and for the ssoId, channel, systemId, moduleId, parModuleId
         * and enterId strings. A second call overwrites all seven values, and only scenesId is
         * checked later.
         */
        public MultiLoaderParams.Builder setIds(String ssoId, String channel, String systemId, int scenesId, String moduleId, String parModuleId, String enterId
        ) {
            this.ssoId = ssoId;
            this.channel = channel;
            this.systemId = systemId;

            this.scenesId = scenesId;
            this.moduleId = moduleId;
            this.parModuleId = parModuleId;
            this.enterId = enterId;
            return this;
        }

        /**
         * The listener is optional. When it is never set, the built object holds null.
         */
        public MultiLoaderParams.Builder setiNativeEntryVideoListener(INativeEntryVideoListener iNativeEntryVideoListener) {
            this.iNativeEntryVideoListener = iNativeEntryVideoListener;
            return this;
        }

        /**
         * Sets the package name, version code and version name together, none of them checked.
         */
        public MultiLoaderParams.Builder setPkgInfo(String pkgName, int pkgVerCode, String pkgVerName) {
            this.pkgName = pkgName;
            this.pkgVerCode = pkgVerCode;
            this.pkgVerName = pkgVerName;
            return this;
        }

        /**
         * 普通广告的视频设置
         *
         * @param customControlsRequested true:开发者控制视频控件
         *                                false:SDK默认控件
         * @param startMuted              true:静音
         *                                false:不静音
         */
        public MultiLoaderParams.Builder setVideoParams(boolean clickToExpandRequested, boolean customControlsRequested, boolean startMuted) {
            // The flag records that video settings were supplied, so three false arguments still
            // count as an explicit choice.
            this.isSetVideoParams = true;
            this.clickToExpandRequested = clickToExpandRequested;
            this.customControlsRequested = customControlsRequested;
            this.startMuted = startMuted;
            return this;
        }

        /**
         * Each static accessor returns one Builder field unchanged and is how the outer
         * constructor reads the Builder's state.
         */
        public static int getAdChoicesPlacement(MultiLoaderParams.Builder builder) {
            return builder.adChoicesPlacement;
        }

        public static String getChannel(MultiLoaderParams.Builder builder) {
            return builder.channel;
        }

        public static boolean isClickToExpandRequested(MultiLoaderParams.Builder builder) {
            return builder.clickToExpandRequested;
        }

        public static boolean isCustomControlsRequested(MultiLoaderParams.Builder builder) {
            return builder.customControlsRequested;
        }

        public static String getEnterId(MultiLoaderParams.Builder builder) {
            return builder.enterId;
        }

        public static INativeEntryVideoListener getINativeEntryVideoListener(MultiLoaderParams.Builder builder) {
            return builder.iNativeEntryVideoListener;
        }

        public static int getImageOrientation(MultiLoaderParams.Builder builder) {
            return builder.imageOrientation;
        }

        public static boolean isSetVideoParams(MultiLoaderParams.Builder builder) {
            return builder.isSetVideoParams;
        }

        public static String getModuleId(MultiLoaderParams.Builder builder) {
            return builder.moduleId;
        }

        public static String getParModuleId(MultiLoaderParams.Builder builder) {
            return builder.parModuleId;
        }

        public static String getPkgName(MultiLoaderParams.Builder builder) {
            return builder.pkgName;
        }

        public static int getPkgVerCode(MultiLoaderParams.Builder builder) {
            return builder.pkgVerCode;
        }

        public static String getPkgVerName(MultiLoaderParams.Builder builder) {
            return builder.pkgVerName;
        }

        public static int getScenesId(MultiLoaderParams.Builder builder) {
            return builder.scenesId;
        }

        public static String getSsoId(MultiLoaderParams.Builder builder) {
            return builder.ssoId;
        }

        public static boolean isStartMuted(MultiLoaderParams.Builder builder) {
            return builder.startMuted;
        }

        public static String getSystemId(MultiLoaderParams.Builder builder) {
            return builder.systemId;
        }

    }
}
