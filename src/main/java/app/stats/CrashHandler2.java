/*
 * Installs itself as the default uncaught-exception handler and turns each crash into statistics
 * events saved to EventStore, which are later sent through an EventChain. On a crash, the crashing
 * thread waits while a snapshot of the registered module providers is collected on a single-thread
 * executor. The previously installed handler then runs. Stored events are reported five seconds
 * after construction and again after every fifth collected crash.
 */
package app.stats;

import android.os.Handler;
import android.os.Looper;

import crashapi.ModuleProvider;
import crashapi.ReportHandler;
import crashstore.EventStore;
import crashstore.StatisticsEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
  /**
   * volatile makes the double-checked creation in getInstance publish a fully built object, and
   * only the first call constructs and installs the handler.
   */
  public volatile static CrashHandler2 instance;

  public final ReportHandler chain;

  public Set listeners;

  public ExecutorService executor;

  /**
   * Read and written only inside tasks on the single-thread executor, so no two increments ever
   * run at once.
   */
  public int crashCount;

  public Handler handler;

  public Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler2() {
    chain = new EventChain();
    listeners = new HashSet();
    executor = Executors.newSingleThreadExecutor();
    handler = new Handler(Looper.getMainLooper());
    crashCount = 0;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    // set default crash handler
    Thread.setDefaultUncaughtExceptionHandler(this);

    scheduleReport(5 * 1000);
  }

  public static CrashHandler2 getInstance() {
    if (instance == null) {
      synchronized (CrashHandler2.class) {
        if (instance == null) {
          instance = new CrashHandler2();
        }
      }
    }

    return instance;
  }

  public synchronized void addListener(ModuleProvider listener) {
    listeners.add(listener);
  }

  /**
   * Reports the cached events after the given delay.
   */
  public final void scheduleReport(long delay) {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // The main-thread post only delays the start. The store is read and the events are sent on
        // the executor thread, after any task already queued there.
        executor.execute(new Runnable() {
          @Override
          public void run() {
            EventStore.EventIterator _it = EventStore.getInstance().eventIterator();
            while (_it.hasNext()) {
              List<StatisticsEntity> events = _it.next();
              for (StatisticsEntity event : events) {
                chain.handle(event);
              }

              // remove report event from cached events
              _it.remove();
            }
          }
        });
      }
    }, delay);
  }

  @Override
  public void uncaughtException(final Thread t, final Throwable ex) {
    final Set listenersCopy;
    synchronized (this) {
      // Copied under the same lock that addListener takes, so a registration during a crash cannot
      // change the set while it is being iterated.
      listenersCopy = new HashSet(listeners);
    }
    FutureTask collectTask = new FutureTask(new Callable() {
      @Override
      public Boolean call() {

        // ----- start collect -----
        List modules = new ArrayList();
        for (ModuleProvider l : (Set<ModuleProvider>) listenersCopy) {
          ModuleRecord m = l.getModuleRecord();
          modules.add(m);
        }

        ReportCollector collector = new ReportCollector(modules);
        List reportEvents = collector.collect(t, ex);

        // immediately store report event
        EventStore.getInstance().save(reportEvents);

        crashCount++;
        // Example: the fifth crash raises crashCount from 4 to 5, resets it to 0 and posts an
        // immediate report.
        if (crashCount >= 5) {
          crashCount = 0;
          scheduleReport(0);
        }

        return Boolean.TRUE;
        // ---- end collect ----
      }
    });
    executor.execute(collectTask);

    try {
      // Blocks the crashing thread until collection and saving finish, so the events are stored
      // before the default handler runs.
      collectTask.get();
    } catch (Exception exc) {
      // the default handler still runs in finally
    } finally {
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(t, ex);
      }
    }
  }
}
