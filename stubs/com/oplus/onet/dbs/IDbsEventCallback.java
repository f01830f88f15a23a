/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): data bus topic callback.
 * The README names it.
 */
package com.oplus.onet.dbs;

import android.os.IInterface;

public interface IDbsEventCallback extends IInterface {
}
