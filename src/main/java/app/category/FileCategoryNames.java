/*
 * Maps an integer category code to a fixed string name. The CategoryHelper range checks run first,
 * so a code they claim never reaches the exact-value switch; codes matched by neither give an
 * empty string.
 */
package app.category;

import app.animation.CategoryHelper;

public final class FileCategoryNames {
    /**
     * Shared stateless instance; SharePaths delegates to it.
     */
    public static final FileCategoryNames instance = new FileCategoryNames();

    public final String getCategoryName(int category) {
        if (CategoryHelper.isThirdCategory(category)) return "super";
        if (CategoryHelper.isFourthCategory(category)) return "shortcut_folder";
        if (CategoryHelper.isOtherCategory(category)) return "label";
        if (CategoryHelper.isMiddleCategory(category)) return "remote_file_list";
        return switch (category) {
            case 1 -> "category_image";
            case 2 -> "category_audio";
            case 3 -> "category_doc";
            case 4 -> "category_video";
            case 13 -> "category_image_set";
            case 16 -> "category_apk";
            case 32 -> "category_compress";
            case 99 -> "splash";
            case 1001 -> "recycleBin";
            case 1003 -> "recent";
            case 1009 -> "sd_card";
            case 2051 -> "main";
            case 2054 -> "category_dfm";
            case 1006 -> "fileBrowser";
            case 1007 -> "OTG";
            // Unknown codes return an empty string rather than null.
            default -> "";
        };
    }
}
