/*
 * Parcelable creator that rebuilds HapticSyncData by passing the parcel to its constructor, and
 * allocates null-filled arrays of it; the untyped interface methods forward to the typed ones.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.appaac.haptic.sync.HapticSyncData;

public final class HapticSyncCreator implements Parcelable.Creator
{
    
    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.newSyncFromParcel(parcel);
    }
    
    public HapticSyncData newSyncFromParcel(Parcel parcel) {
        return new HapticSyncData(parcel);
    }
    
    @Override
    public Object[] newArray(int n) {
        return this.newSyncArray(n);
    }
    
    public HapticSyncData[] newSyncArray(int length) {
        return new HapticSyncData[length];
    }
}
