/*
 * Holds one process-wide DataBusClient, created lazily through the holder-class idiom, which
 * stores the IONetService given to setService and logs each assignment.
 */
package com.oplus.onet;

import app.log2.SdkLogger2;

public class DataBusClient {
    public IONetService service;

    public abstract static class InstanceHolder {
        public static final DataBusClient INSTANCE = new DataBusClient();
    }

    public static DataBusClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setService(IONetService service) {
        SdkLogger2.debug("DataBusClient", "setONetService: " + service);
        this.service = service;
    }
}
