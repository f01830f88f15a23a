/*
 * Declares a single device query whose matching rules come from a Bundle filter.
 */
package com.oplus.onet;

import android.os.Bundle;

import java.util.List;

public interface DeviceListProvider {
    List queryDevices(Bundle filterBundle);
}
