/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): what
 * backup and restore plugins share. The backup app hands a plugin the files of its backup as file
 * descriptors; here they are opened on the paths the plugin names.
 */
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {
    private final int openMode;
    private final List<ParcelFileDescriptor> openFiles = new ArrayList<>();
    private Context context;
    private BRPluginHandler pluginHandler;
    private BREngineConfig config;

    BRPlugin(int openMode) {
        this.openMode = openMode;
    }

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        this.context = context;
        this.pluginHandler = handler;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public BREngineConfig getConfig() {
        return config;
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);

    /** The backup file at path, or null when it can't be opened. */
    public FileDescriptor getFileDescriptor(String path) {
        File file = new File(path);
        if (openMode != ParcelFileDescriptor.MODE_READ_ONLY && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, openMode);
            openFiles.add(pfd);
            return pfd.getFileDescriptor();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Closes every file the plugin opened (the backup app does it after onDestroy). */
    public void closeFiles() {
        for (ParcelFileDescriptor pfd : openFiles) {
            try {
                pfd.close();
            } catch (IOException ignored) {
                // already closed by the plugin's own stream
            }
        }
        openFiles.clear();
    }
}
