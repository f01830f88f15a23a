/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): link quality observer.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.IInterface;

public interface IQosObserver extends IInterface {
}
