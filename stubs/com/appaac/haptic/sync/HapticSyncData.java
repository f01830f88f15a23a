// Stand-in for the synchronised-haptics data of the vendor's haptic SDK (a device's vibration engine, not
// in this host). Only the parcel constructor that app.parcel.HapticSyncCreator calls.
package com.appaac.haptic.sync;

import android.os.Parcel;

public class HapticSyncData {
    public HapticSyncData(Parcel parcel) {
    }
}
