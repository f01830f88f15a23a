/*
 * Callback interface whose single no-argument method, onCancel, signals cancellation.
 */
package com.velvatra.recyclebin.operation;

public interface CancelListener {
    void onCancel();
}
