/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): scan result callback.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.IInterface;

public interface IONetScanCallback extends IInterface {
}
