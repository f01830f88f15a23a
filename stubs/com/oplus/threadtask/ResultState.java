package com.oplus.threadtask;

/*
 * Stand-in for com.oplus.threadtask.ResultState (outcome of a pooled task), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
public enum ResultState {
    SUCCESS,
    FAIL,
    TIMEOUT
}
