/*
 * Holds one view id in a static field, assigned in the static initializer.
 */
package app.questionnaire;

public abstract class ViewIds {
    public static int view_cdp_view;

    static {
        ViewIds.view_cdp_view = 2131493460;
    }
}
