/*
 * Acts as a watchdog that checks every 1.5 s on a single-thread scheduler and calls the listener
 * when no beat() has arrived for more than timeout ms. start submits the first pass, and each run
 * reschedules itself while isRunning is set. stop clears the flag, resets lastBeat and shuts the
 * executor down.
 */
package app.snapshot;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallbackHeart implements Runnable {

    public ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * A negative value means no beat has arrived yet, so run skips the timeout check until beat
     * records a real time.
     */
    public volatile long lastBeat = -1000;

    public volatile boolean isRunning;
    public int timeout = 10000;

    public TimeoutListener listener;

    public void start() {
        isRunning = true;
        if (scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
        }
        scheduledExecutorService.submit(this);
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    public void stop() {
        isRunning = false;
        lastBeat = -1000;
        scheduledExecutorService.shutdown();
    }

    public synchronized void beat() {
        lastBeat = System.currentTimeMillis();
    }

    @Override
    public void run() {
        if (lastBeat > 0 && System.currentTimeMillis() - lastBeat > timeout) {
            SnapshotLog.log("DocSnapshotTag", "CallbackHeart is invoking");
            // Refreshing the beat makes the listener fire at most once per timeout span rather
            // than on every pass.
            beat();
            if (listener != null) {
                listener.onTimeout();
            }
        }
        if (isRunning) {
            scheduledExecutorService.schedule(this, 1500, TimeUnit.MILLISECONDS);
        }
    }

    public interface TimeoutListener {
        public abstract void onTimeout();
    }

}
