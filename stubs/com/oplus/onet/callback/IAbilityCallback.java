/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): ability change callback.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.IInterface;

public interface IAbilityCallback extends IInterface {
}
