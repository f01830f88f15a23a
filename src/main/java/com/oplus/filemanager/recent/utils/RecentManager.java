/*
 * Holds one process-wide Observable carrying a BaseFileBean delegate, reached through getInstance
 * and read or replaced through the accessors.
 */
package com.oplus.filemanager.recent.utils;

import app.base.BaseFileBean;

import java.util.Observable;

public class RecentManager extends Observable {
    public BaseFileBean delegate;

    public RecentManager() {
    }

    /**
     * INSTANCE is created when getInstance first touches this holder, through JVM class
     * initialization.
     */
    public static abstract class SingletonHolder {
        public static RecentManager INSTANCE = new RecentManager();
    }

    public static RecentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public BaseFileBean getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseFileBean delegate) {
        this.delegate = delegate;
    }
}
