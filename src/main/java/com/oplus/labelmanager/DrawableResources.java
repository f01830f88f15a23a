/*
 * Holds integer drawable resource IDs for the chip background, its selected background and the
 * chip delete icon.
 */
package com.oplus.labelmanager;

public abstract class DrawableResources {
    public static int compose_chip_bg = 2131231435;
    public static int compose_chip_select_bg = 2131231436;
    public static int ic_chip_delete = 2131231800;

    public DrawableResources() {
    }
}
