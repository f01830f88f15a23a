/*
 * Wraps a share device that is held as one of two device types and picks one by platform level:
 * the OplusOshareDevice on Android 11 or later, otherwise the ColorSolletoDevice. equals and
 * toString delegate to the chosen device. The constructor sets only oplusDevice, so colorDevice
 * has to be assigned directly before the wrapper is used on older platforms.
 */
package app.solleto;

import app.compat3.CompatChecks;

import com.color.solleto.ColorSolletoDevice;
import com.oplus.oshare.OplusOshareDevice;

public class SolletoDeviceWrapper {
    public ColorSolletoDevice colorDevice;
    public OplusOshareDevice oplusDevice;

    public SolletoDeviceWrapper(OplusOshareDevice oplusSolletoDevice) {
        this.oplusDevice = oplusSolletoDevice;
    }

    @Override
    public boolean equals(Object obj) {
        if (CompatChecks.isAndroid11OrLater()) {
            // obj is passed to the device's own equals; if it is another wrapper, its device is
            // compared instead.
            return this.oplusDevice.equals(obj instanceof SolletoDeviceWrapper
                    ? ((SolletoDeviceWrapper) obj).oplusDevice : obj);
        }
        // Here obj is compared as given, without unwrapping another wrapper.
        return this.colorDevice.equals(obj);
    }

    @Override
    public String toString() {
        if (CompatChecks.isAndroid11OrLater()) {
            return this.oplusDevice.toString();
        }
        return this.colorDevice.toString();
    }
}
