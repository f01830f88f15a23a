/*
 * Holds integer resource IDs for chip background and text colors, in normal and selected states.
 */
package com.oplus.labelmanager;

public abstract class ColorResources {
    public static int chip_background_color = 2131099870;
    public static int chip_background_selected_color = 2131099872;
    public static int chip_text_color = 2131099876;
    public static int chip_text_selected_color = 2131099877;

    public ColorResources() {
    }
}
