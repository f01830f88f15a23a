/*
 * Four public, non-final static ints named after audio category layouts, including a picker
 * fragment.
 */
package com.oplus.filemanager.category.audiovideo;

public abstract class AudioVideoLayouts {
    public static int category_audio_activity = 2131492955;
    public static int category_audio_fragment = 2131492956;
    public static int category_audio_gird_footer_item = 2131492957;
    public static int picker_category_audio_fragment = 2131493345;
}
