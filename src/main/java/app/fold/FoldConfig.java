package app.fold;

/**
 * One change of the window state that UIConfigMonitor hands to the screens: fold state,
 * orientation, screen size, zoom window, layout direction or dark-theme level.
 */
public interface FoldConfig {
}
