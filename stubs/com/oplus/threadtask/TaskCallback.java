package com.oplus.threadtask;

/*
 * Stand-in for com.oplus.threadtask.TaskCallback (result of a pooled task), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
public abstract class TaskCallback<T> {
    public abstract void onResult(ResultState resultState, T data, Thread thread, Throwable throwable);
}
