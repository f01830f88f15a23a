/*
 * Holds one shared IONetServiceExtendImpl, replaced on each extend service connection.
 */
package com.oplus.onet;

public final class ServiceExtendHolder {
    public IONetServiceExtendImpl extendService;

    public abstract static class ServiceExtendSingletonHolder {
        public static final ServiceExtendHolder INSTANCE = new ServiceExtendHolder();
    }
}
