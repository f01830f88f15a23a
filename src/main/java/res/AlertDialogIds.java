package res;

/**
 * R.id ids of the alert dialog's panels that the file-name dialog weighs on short screens.
 */
public abstract class AlertDialogIds {
  public static int scrollView = R.id.scrollView;
  public static int customPanel = R.id.customPanel;
  public static int contentPanel = R.id.contentPanel;
}
