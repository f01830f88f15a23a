/*
 * Wraps a fixed thread pool whose size must be positive. shutdown interrupts running tasks, drops
 * queued ones and nulls the pool, so execute afterwards throws NullPointerException.
 */
package app.dfs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public ExecutorService executor;

    public TaskExecutor(int maxConnetions) {
        executor = Executors.newFixedThreadPool(maxConnetions);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        executor.shutdownNow();
        executor = null;
    }

}
