package resources;

/**
 * R.dimen ids of the toolbar sizes that the base fragment reads.
 */
public abstract class ToolbarDimens {
  public static int toolbar_min_height = R.dimen.toolbar_min_height;
}
