/*
 * Runs doInBackground on a caller-supplied Executor and delivers the outcome on the main thread.
 * execute moves the task from PENDING to RUNNING, calls onPreExecute on the calling thread, stores
 * the arguments in the worker and submits the FutureTask wrapping it. The worker's result, or null
 * after a failure, is posted to one shared main-looper handler, which calls finish. finish picks
 * onCancelled or onPostExecute from the cancelled flag and marks the task FINISHED. The started
 * flag keeps the FutureTask's done hook from posting a second time once the worker has posted.
 */
package com.velvatra.common.base;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.velvatra.common.utils.FileLogger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FileAsyncTask implements Comparable {
  public final AtomicBoolean cancelled = new AtomicBoolean();

  public final FutureTask futureTask;

  public static MainThreadHandler mainHandler;

  /**
   * Set first thing in the worker; a task cancelled before its worker ran leaves it false, and
   * done then posts null instead.
   */
  public final AtomicBoolean started = new AtomicBoolean();

  public volatile Status status = Status.PENDING;

  public final WorkerCallable worker;

  public FileAsyncTask() {
    this.worker = new WorkerCallable() {
        @Override
        public Object call() {
          FileAsyncTask.this.started.set(true);
          Object result = null;
          try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            result = FileAsyncTask.this.doInBackground(this.params);
            Binder.flushPendingCommands();
          } catch (Throwable callable) {
            // a failure is not rethrown, the task is only marked as cancelled
            FileAsyncTask.this.cancelled.set(true);
          } finally {
            // Posting in finally means a failure still reaches finish, with result null and
            // cancelled set, so onCancelled(null) runs.
            FileAsyncTask.this.postResult(result);
          } 
          return result;
        }
      };
    this.futureTask = new FutureTask(this.worker) {
        @Override
        public void done() {
          try {
            Object object = get();
            // When the worker ran it has already posted, so this call returns without posting.
            FileAsyncTask.this.postResultIfNotStarted(object);
          } catch (CancellationException cancellationException) {
            FileAsyncTask.this.postResultIfNotStarted(null);
          } catch (Exception exception) {
            FileLogger.warnWithTag("AsyncTask", exception.getMessage());
          } 
        }
      };
  }

  public static Handler getHandler() {
    synchronized (FileAsyncTask.class) {
      if (mainHandler == null)
        mainHandler = new MainThreadHandler(); 
      return mainHandler;
    } 
  }

  /**
   * The flag is set even when futureTask.cancel returns false; a result already posted but not yet
   * handled then goes to onCancelled.
   */
  public final boolean cancel(boolean mayInterruptIfRunning) {
    this.cancelled.set(true);
    return this.futureTask.cancel(mayInterruptIfRunning);
  }

  public abstract Object doInBackground(Object... params) throws IOException;

  public final FileAsyncTask execute(Executor executor, Object... objects) {
    // A second execute, or one after FINISHED, returns this without submitting again.
    if (this.status != Status.PENDING)
      return this; 
    this.status = Status.RUNNING;
    onPreExecute();
    this.worker.params = objects;
    executor.execute(this.futureTask);
    return this;
  }

  @Override
  public int compareTo(Object object) {
    return 0;
  }

  public void finish(Object object) {
    if (isCancelled()) {
      onCancelled(object);
    } else {
      onPostExecute(object);
    } 
    this.status = Status.FINISHED;
  }

  public final boolean isCancelled() {
    return this.cancelled.get();
  }

  public abstract void onCancelled(Object result);

  public abstract void onPostExecute(Object result);

  public abstract void onPreExecute();

  public void onProgressUpdate(Object... values) {}

  public Object postResult(Object result) {
    // Message what 1 carries a TaskMessage whose data array holds the single result, which the
    // handler reads as data[0].
    getHandler().obtainMessage(1, new TaskMessage(this, new Object[] { result })).sendToTarget();
    return result;
  }

  public void postResultIfNotStarted(Object result) {
    if (this.started.get())
      return; 
    postResult(result);
  }

  public enum Status {
    PENDING, RUNNING, FINISHED;
  }

  public static class MainThreadHandler extends Handler {
    public MainThreadHandler() {
      super(Looper.getMainLooper());
    }

    // what 1 delivers the result, what 2 a progress update
    @Override
    public void handleMessage(Message msg) {
      FileAsyncTask.TaskMessage taskMessage = (FileAsyncTask.TaskMessage)msg.obj;
      switch (msg.what) {
        case 1:
          taskMessage.task.finish(taskMessage.data[0]);
          break;
        case 2:
          taskMessage.task.onProgressUpdate(taskMessage.data);
          break;
      } 
    }
  }

  public abstract static class WorkerCallable implements Callable {
    public Object[] params;
  }

  public static class TaskMessage {
    public final Object[] data;

    public final FileAsyncTask task;

    public TaskMessage(FileAsyncTask task, Object... data) {
      this.task = task;
      this.data = data;
    }
  }
}
