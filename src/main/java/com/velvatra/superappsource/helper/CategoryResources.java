/*
 * Static lookup tables for category icons, backgrounds and persisted count and size keys, plus
 * getCategoryResource, which maps an integer code to one drawable id. The six-entry arrays are
 * parallel by index, following their resource names: picture, video, audio, document, apk,
 * archive. The key arrays share that order for their first six entries and continue with further
 * categories that have no icon entries.
 */
package com.velvatra.superappsource.helper;

import com.velvatra.common.DrawableResources;
import icons.IconDrawables;

public abstract class CategoryResources {
    /**
     * The values are codes, not indices: position 1 (video) holds 4, and positions 4 and 5 hold 16
     * and 32.
     */
    public static final int[] categoryTypes = {1, 4, 2, 3, 16, 32};

    public static final int[] categoryIcons = {IconDrawables.ic_category_pic,
            IconDrawables.ic_category_video, IconDrawables.ic_category_audio,
            IconDrawables.ic_category_doc,
            IconDrawables.ic_category_apk, IconDrawables.ic_category_archive};

    /**
     * Apk comes before compress here, while getCategoryResource maps compress to 11 and apk to 12.
     */
    public static final int[] categoryBackgrounds = {DrawableResources.main_category_picture_bg, DrawableResources.main_category_vedio_bg, DrawableResources.main_category_audio_bg, DrawableResources.main_category_document_bg,
            DrawableResources.main_category_apk_bg,
            DrawableResources.main_category_compress_bg};

    /**
     * Fifteen keys; index i pairs with sizeKeys[i], for example "last_video_count" with
     * "last_video_size".
     */
    public static final String[] countKeys = {"last_image_count",
            "last_video_count", "last_audio_count", "last_doc_count",
            "last_apk_count", "last_compress_count", "last_download_count",
            "category_dalnetia_count", "last_qq_count",
            "last_micromsg_count", "last_apk_nine_count", "last_apk_ten_count", "last_apk_eleven_count", "category_oaps_count", "last_install_app_count"};

    /**
     * Same order as countKeys, with each "_count" suffix replaced by "_size".
     */
    public static final String[] sizeKeys = {"last_image_size",
            "last_video_size", "last_audio_size", "last_doc_size",
            "last_apk_size", "last_compress_size", "last_download_size",
            "category_dalnetia_size", "last_qq_size",
            "last_micromsg_size", "last_apk_nine_size", "last_apk_ten_size", "last_apk_eleven_size", "category_oaps_size", "last_install_app_size"};

    /**
     * Same six-entry order as categoryIcons, for the parent-child variants.
     */
    public static final int[] parentChildIcons = {DrawableResources.ic_parent_child_category_pic,
            DrawableResources.ic_parent_child_category_video,
            DrawableResources.ic_parent_child_category_audio,
            DrawableResources.ic_parent_child_category_doc,
            DrawableResources.ic_parent_child_category_apk,
            DrawableResources.ic_parent_child_category_archive};

    /**
     * Codes 1 to 6 give category icons, 7 to 12 backgrounds, 13 to 18 parent-child icons and 19 to
     * 23 single icons. For example, 9 gives main_category_audio_bg and 0 or 24 gives -1, which
     * callers must check before using the value as a resource id.
     */
    public static int getCategoryResource(int source) {
        switch (source) {
            case 1:
                return IconDrawables.ic_category_pic;
            case 2:
                return IconDrawables.ic_category_video;
            case 3:
                return IconDrawables.ic_category_audio;
            case 4:
                return IconDrawables.ic_category_doc;
            case 5:
                return IconDrawables.ic_category_apk;
            case 6:
                return IconDrawables.ic_category_archive;
            case 7:
                return DrawableResources.main_category_picture_bg;
            case 8:
                return DrawableResources.main_category_vedio_bg;
            case 9:
                return DrawableResources.main_category_audio_bg;
            case 10:
                return DrawableResources.main_category_document_bg;
            case 11:
                return DrawableResources.main_category_compress_bg;
            case 12:
                return DrawableResources.main_category_apk_bg;
            case 13:
                return DrawableResources.ic_parent_child_category_pic;
            case 14:
                return DrawableResources.ic_parent_child_category_video;
            case 15:
                return DrawableResources.ic_parent_child_category_audio;
            case 16:
                return DrawableResources.ic_parent_child_category_doc;
            case 17:
                return DrawableResources.ic_parent_child_category_apk;
            case 18:
                return DrawableResources.ic_parent_child_category_archive;
            case 19:
                return IconDrawables.ic_parent_child_cloud_icon;
            case 20:
                return IconDrawables.ic_parent_child_otg_icon;
            case 21:
                return IconDrawables.ic_parent_child_sdcard_icon;
            case 22:
                return IconDrawables.ic_cloud_disk;
            case 23:
                return IconDrawables.ic_private_safe;
            default:
                return -1;
        }
    }

}
