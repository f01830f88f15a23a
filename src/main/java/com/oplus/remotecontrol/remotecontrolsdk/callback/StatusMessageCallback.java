/*
 * Callback that delivers an integer status code paired with a text message.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

public interface StatusMessageCallback {
    void onStatusMessage(int statusCode, String message);
}
