package app.feature.check;

/**
 * Offers no notification when readiness changes; callers must ask again.
 */
public interface Readiness {

    /**
     * Reports whether this component is ready.
     *
     * @return {@code true} when ready
     */
    boolean isReady();
}
