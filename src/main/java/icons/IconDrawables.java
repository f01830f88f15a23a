package icons;

import com.oplus.filemanager.R;

/**
 * The category and storage icons that the source-app helper hands to the home and side lists.
 */
public final class IconDrawables {
    public static final int ic_category_pic = R.drawable.ic_category_pic;
    public static final int ic_category_video = R.drawable.ic_category_video;
    public static final int ic_category_audio = R.drawable.ic_category_audio;
    public static final int ic_category_doc = R.drawable.ic_category_doc;
    public static final int ic_category_apk = R.drawable.ic_category_apk;
    public static final int ic_category_archive = R.drawable.ic_category_archive;
    public static final int ic_parent_child_cloud_icon = R.drawable.ic_parent_child_cloud_icon;
    public static final int ic_parent_child_otg_icon = R.drawable.ic_parent_child_otg_icon;
    public static final int ic_parent_child_sdcard_icon = R.drawable.ic_parent_child_sdcard_icon;
    public static final int ic_cloud_disk = R.drawable.ic_cloud_disk;
    public static final int ic_private_safe = R.drawable.ic_private_safe;

    private IconDrawables() {
    }
}
