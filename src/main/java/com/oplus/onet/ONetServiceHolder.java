/*
 * Keeps one lazily created, process-wide holder for an IONetService. setService replaces the
 * reference without logging.
 */
package com.oplus.onet;

public class ONetServiceHolder {
    public IONetService service;

    public abstract static class InstanceHolder {
        public static final ONetServiceHolder INSTANCE = new ONetServiceHolder();
    }

    public static ONetServiceHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setService(IONetService service) {
        this.service = service;
    }
}
