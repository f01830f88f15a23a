/*
 * Single-method interface; onComplete takes no arguments and returns nothing.
 */
package com.velvatra.common.utils;

public interface Callback {
    void onComplete();
}
