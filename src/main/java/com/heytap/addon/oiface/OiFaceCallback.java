/*
 * Empty marker interface, returned by OplusOiFaceManager.getCallBack.
 */
package com.heytap.addon.oiface;

public interface OiFaceCallback {
}
