package res;

/**
 * R.id ids of the picker panel's content and its coordinator, whose insets the picker's panel
 * content layout resets.
 */
public abstract class DragStateDefaults {
  public static int panel_content = R.id.panel_content;
  public static int coordinator = R.id.coordinator;
}
