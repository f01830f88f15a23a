/*
 * Wraps one DeviceEventResult in a mutable public field for passing around.
 */
package deviceevent;

import com.oplus.eventhub.sdk.aidl.DeviceEventResult;

public class DeviceEventHolder {

    public DeviceEventResult result;

    public DeviceEventHolder(DeviceEventResult result) {
        this.result = result;
    }
}
