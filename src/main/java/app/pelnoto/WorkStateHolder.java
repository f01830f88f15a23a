/*
 * Holds a volatile state flag that starts as RUNNING. start and stop set it while holding the
 * instance lock. isStopped reads it without locking, and volatile makes the latest write visible
 * to any thread that polls it.
 */
package app.pelnoto;

import com.oplus.filemanager.melvirex.utils.WorkState;

public final class WorkStateHolder {
    public volatile WorkState state = WorkState.RUNNING;

    public final boolean isStopped() {
        return state == WorkState.STOP;
    }

    public final synchronized void stop() {
        state = WorkState.STOP;
    }

    public final synchronized void start() {
        state = WorkState.RUNNING;
    }
}
