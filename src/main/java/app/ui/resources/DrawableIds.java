/*
 * Static int ID for the back arrow drawable, stored non-final.
 */
package app.ui.resources;

public abstract class DrawableIds {
    public static int coui_back_arrow = 2131231459;
}
