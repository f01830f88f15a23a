/*
 * Declares two operations that each take an Android Context, an HttpStatConfig and a Logger2; only
 * checkIfNeedPushData also receives a NetworkClient.
 */
package com.heytap.okhttp.extension.hubble;

import android.content.Context;

import app.network.NetworkClient;

import netcore.Logger2;

import statistics.HttpStatConfig;

public interface IDaoCheckStrategy {
    void checkIfNeedPushData(Context context, NetworkClient client, HttpStatConfig config, Logger2 logger);

    void pushData(Context context, HttpStatConfig config, Logger2 logger);
}
