/*
 * Forwards app install and uninstall broadcasts to one listener as a pair of package name and
 * action code. register stores the consumer and registers this receiver with the context given at
 * construction. onReceive takes the package name from the intent's data URI and passes it on.
 * unregister detaches the receiver and drops the listener, after which no further pairs arrive.
 */
package com.oplus.openanyfile.superpreview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.function.Consumer;

import kotlin.Pair;

import com.velvatra.common.utils.FileLogger;
/**
 * description: 添加/移除应用广播接收器
 */
public final class PkgChangeReceiver extends BroadcastReceiver {

    /**
     * Codes sent as the pair's second value: 1 for an added package, 2 for a removed one.
     */
    private static final int ACTION_ADD = 1;
    private static final int ACTION_REMOVE = 2;

    public Consumer<Pair<String, Integer>> packageListener;
    public Context context;

    static {
        new Companion();
    }

    public PkgChangeReceiver(Context context) {
        this.context = context;
    }

    public final void register(Consumer<Pair<String, Integer>> consumer) {
        this.packageListener = consumer;
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, and a filter that names no data scheme
        // does not match intents that have data, so without this line neither action would be
        // delivered.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.registerReceiver(this, filter);
    }

    public final void unregister() {
        context.unregisterReceiver(this);
        packageListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        Uri uri = intent == null ? null : intent.getData();
        String schemeSpecificPart = uri == null ? null : uri.getSchemeSpecificPart();
        // A null intent or missing data gives an empty name instead of null; for data
        // package:com.example.app the scheme-specific part is com.example.app.
        String pkgName = schemeSpecificPart == null ? "" : schemeSpecificPart;
        FileLogger.debug("PkgChangeReceiver", "onReceiver " + action + ' '
                + (intent == null ? null : intent.getDataString())
                + " pkgName:" + pkgName);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Consumer<Pair<String, Integer>> pkgListener = this.packageListener;
            if (pkgListener != null) {
                pkgListener.accept(new Pair<>(pkgName, ACTION_ADD));
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Consumer<Pair<String, Integer>> pkgListener = this.packageListener;
            if (pkgListener != null) {
                pkgListener.accept(new Pair<>(pkgName, ACTION_REMOVE));
            }
        }
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
