/*
 * Attribute arrays and index positions for two styleables, used with obtainStyledAttributes.
 */
package preview2;

public abstract class StyleableRes {
    /**
     * Each index points into its array, e.g. PreviewScrollView_previewScrollRoot = 2 reads
     * previewScrollRoot, the third element.
     */
    public static int PreviewOperationsBar_previewEnableDivider = 0;
    public static int PreviewScrollView_previewFillViewportLayout = 0;
    public static int PreviewScrollView_previewFillViewportMinHeight = 1;
    public static int PreviewScrollView_previewScrollRoot = 2;
    public static int[] PreviewOperationsBar = {R.attr.previewEnableDivider};
    public static int[] PreviewScrollView = {R.attr.previewFillViewportLayout, R.attr.previewFillViewportMinHeight, R.attr.previewScrollRoot};
}
