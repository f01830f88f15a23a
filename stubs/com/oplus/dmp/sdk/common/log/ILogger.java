/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the logger Logger forwards to.
 */
package com.oplus.dmp.sdk.common.log;

public interface ILogger {
    void d(String tag, String msgFormat, Object... args);

    void e(String tag, String msgFormat, Object... args);

    void i(String tag, String msgFormat, Object... args);

    void v(String tag, String msgFormat, Object... args);

    void w(String tag, String msgFormat, Object... args);
}
