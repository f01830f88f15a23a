/*
 * Carries the options for a multiple-ad request as final fields, filled once from a Builder.
 * Callers chain the Builder setters and call build, which passes the Builder to the private
 * constructor. The constructor reads each value back through the Builder's static accessors. build
 * makes no checks, so any field never set keeps its Java default of 0, false or null. Because the
 * built object holds its own copies of the field values, later Builder changes leave it unchanged,
 * and one Builder can yield several objects.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.entry.nv.api.params.INativeEntryVideoListener;

/**
 * 多样化广告请求参数
 */
public class MultiAdParams {
    public final int adChoicesPlacement;

    public final boolean clickToExpandRequested;

    public final boolean customControlsRequested;

    public final int imageOrientation;

    /**
     * True only when setVideoParams was called, so readers can tell three explicitly chosen false
     * video flags apart from video settings that were never given.
     */
    public final boolean isSetVideoParams;

    public final String moduleId;

    /**
     * Holds the same listener reference the Builder held, so the built object and the caller point
     * at one instance.
     */
    public final INativeEntryVideoListener nativeEntryVideoListener;

    public final String parModuleId;

    public final String pkgName;

    /**
     * Set only together with pkgName and pkgVerName through setPkgInfo.
     */
    public final int pkgVerCode;

    public final String pkgVerName;

    public final int scenesId;

    public final boolean startMuted;

    /**
     * Reached only from build. The order of the reads does not matter, because each accessor just
     * returns one field.
     */
    private MultiAdParams(Builder builder) {
        this.scenesId = Builder.getScenesId(builder);
        this.moduleId = Builder.getModuleId(builder);
        this.parModuleId = Builder.getParModuleId(builder);
        this.pkgName = Builder.getPkgName(builder);
        this.pkgVerCode = Builder.getPkgVerCode(builder);
        this.pkgVerName = Builder.getPkgVerName(builder);
        this.adChoicesPlacement = Builder.getAdChoicesPlacement(builder);
        this.imageOrientation = Builder.getImageOrientation(builder);
        this.nativeEntryVideoListener = Builder.getNativeEntryVideoListener(builder);
        this.isSetVideoParams = Builder.isSetVideoParams(builder);
        this.clickToExpandRequested = Builder.isClickToExpandRequested(builder);
        this.customControlsRequested = Builder.isCustomControlsRequested(builder);
        this.startMuted = Builder.isStartMuted(builder);
    }

    public static class Builder {
        private int adChoicesPlacement;
        private boolean clickToExpandRequested;
        private boolean customControlsRequested;
        private int imageOrientation;
        private boolean isSetVideoParams = false;
        private INativeEntryVideoListener nativeEntryVideoListener;
        private boolean startMuted;
        private int scenesId;
        private String moduleId;
        private String parModuleId;
        private String pkgName;
        private int pkgVerCode;
        private String pkgVerName;

        /**
         * No validation takes place despite the declared exception. Each call returns a new
         * instance holding the Builder's current values.
         */
        public MultiAdParams build() throws IllegalArgumentException {
            return new MultiAdParams(this);
        }

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        /**
         * Sets the three ids together. A later call replaces all three, including with null.
         */
        public Builder setIds(int scenesId, String moduleId, String parModuleId) {
            this.scenesId = scenesId;
            this.moduleId = moduleId;
            this.parModuleId = parModuleId;
            return this;
        }

        @Deprecated
        public Builder setNativeEntryVideoListener(INativeEntryVideoListener nativeEntryVideoListener) {
            this.nativeEntryVideoListener = nativeEntryVideoListener;
            return this;
        }

        public Builder setPkgInfo(String pkgName, int pkgVerCode, String pkgVerName) {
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
        public Builder setVideoParams(boolean clickToExpandRequested, boolean customControlsRequested, boolean startMuted) {
            // Setting the flag first marks the video settings as supplied, even when all three
            // arguments are false.
            this.isSetVideoParams = true;
            this.clickToExpandRequested = clickToExpandRequested;
            this.customControlsRequested = customControlsRequested;
            this.startMuted = startMuted;
            return this;
        }

        /**
         * These static accessors are how the outer constructor reads the Builder's state. Each one
         * returns a single field unchanged.
         */
        public static int getAdChoicesPlacement(Builder builder) {
            return builder.adChoicesPlacement;
        }

        public static boolean isClickToExpandRequested(Builder builder) {
            return builder.clickToExpandRequested;
        }

        public static boolean isCustomControlsRequested(Builder builder) {
            return builder.customControlsRequested;
        }

        public static int getImageOrientation(Builder builder) {
            return builder.imageOrientation;
        }

        public static boolean isSetVideoParams(Builder builder) {
            return builder.isSetVideoParams;
        }

        public static String getModuleId(Builder builder) {
            return builder.moduleId;
        }

        public static INativeEntryVideoListener getNativeEntryVideoListener(Builder builder) {
            return builder.nativeEntryVideoListener;
        }

        public static String getParModuleId(Builder builder) {
            return builder.parModuleId;
        }

        public static String getPkgName(Builder builder) {
            return builder.pkgName;
        }

        public static int getPkgVerCode(Builder builder) {
            return builder.pkgVerCode;
        }

        public static String getPkgVerName(Builder builder) {
            return builder.pkgVerName;
        }

        public static int getScenesId(Builder builder) {
            return builder.scenesId;
        }

        public static boolean isStartMuted(Builder builder) {
            return builder.startMuted;
        }
    }
}
