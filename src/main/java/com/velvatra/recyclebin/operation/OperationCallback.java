/*
 * Callback receiving an operation's integer status together with its
 * BaseOperation.OperationResult.
 */
package com.velvatra.recyclebin.operation;

public interface OperationCallback {
    void onResult(int status, BaseOperation.OperationResult result);
}
