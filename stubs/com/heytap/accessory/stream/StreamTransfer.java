/*
 * Stand-in for the accessory SDK's stream transfer (a service of the device, outside this program;
 * no registry serves it): only the two types accessory.protocol.StreamSession holds. The README
 * names it.
 */
package com.heytap.accessory.stream;

public class StreamTransfer {
    /** Receives the events of a stream transfer. */
    public interface EventListener {
    }

    /** One stream transfer of the SDK. */
    public static class b_2 {
    }
}
