/*
 * Two integer ids kept in public static non-final fields, which any code can reassign.
 */
package app.res2;

public abstract class MenuIds {

    public static int album_menu = 2131623937;
    public static int picker_album_menu = 2131623979;

}
