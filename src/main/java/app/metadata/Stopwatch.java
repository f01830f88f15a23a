/*
 * Measures wall-clock milliseconds from a start point: restart sets the start and clears elapsed,
 * and each getElapsed call recomputes elapsed at the moment of reading.
 */
package app.metadata;

public class Stopwatch {

    public volatile long startTime;
    public volatile long elapsed;

    public Stopwatch(boolean autoStart) {
        if (autoStart) {
            restart();
        }
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final synchronized long restart() {
        this.elapsed = 0L;
        this.startTime = System.currentTimeMillis();
        return this.startTime;
    }

    public final synchronized long recordElapsed() {
        long currentTimeMillis;
        currentTimeMillis = System.currentTimeMillis();
        this.elapsed = currentTimeMillis - this.startTime;
        return currentTimeMillis;
    }

    /**
     * Without an earlier restart, startTime is 0, so the value returned equals the current epoch
     * milliseconds.
     */
    public final long getElapsed() {
        recordElapsed();
        return this.elapsed;
    }
}
