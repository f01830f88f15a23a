/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): data bus event callback.
 * The README names it.
 */
package com.oplus.onet.dbr;

import android.os.IInterface;

public interface IDbrEventCallback extends IInterface {
}
