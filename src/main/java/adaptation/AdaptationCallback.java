package adaptation;

/**
 * Handed through a {@link app.session.ScreenAdapter} to the adaptation that the screen's type selects.
 */
public interface AdaptationCallback {
}
