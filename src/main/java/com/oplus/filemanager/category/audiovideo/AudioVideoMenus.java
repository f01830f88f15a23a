/*
 * Two public, non-final static ints named after the audio menu and its picker variant.
 */
package com.oplus.filemanager.category.audiovideo;

public abstract class AudioVideoMenus {
    public static int category_audio_menu = 2131623941;
    public static int picker_category_audio_menu = 2131623982;
}
