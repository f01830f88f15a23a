/*
 * Reports the result of SDK initialization, either success or failure with an integer code.
 */
package com.oplus.onet;

public interface InitCallback {
    void onInitFailure(int i);

    void onInitSuccess();
}
