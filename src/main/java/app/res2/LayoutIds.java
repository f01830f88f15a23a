/*
 * Holds integer ids as public static non-final fields, so any code can reassign them.
 */
package app.res2;

public abstract class LayoutIds {

    public static int album_activity = 2131492920;
    public static int album_fragment = 2131492921;
    public static int album_gire_footer_item = 2131492922;
    public static int picker_album_fragment = 2131493343;

}
