package app.track;

/**
 * Accumulates track event counts.
 */
public interface TrackCounter {
    /**
     * Adds the given {@code delta} to the current count for the specified track event
     * and returns the resulting count.
     *
     * @param sessionId the session ID
     * @param dataType the event type
     * @param uploadType the upload type used for classification
     * @param delta the amount to increment the count by
     * @return the resulting count for this event
     */
    int accumulate(long sessionId, int dataType, int uploadType, int delta);

    /**
     * Resets the accumulated count for the specified track event to zero.
     *
     * @param sessionId the session ID
     * @param dataType the event type
     * @param uploadType the upload type used for classification
     */
    void reset(long sessionId, int dataType, int uploadType);
}
