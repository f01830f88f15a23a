/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): command result callback.
 * The README names it.
 */
package com.oplus.onet.dbr;

import android.os.IInterface;

public interface IResultCallback extends IInterface {
}
