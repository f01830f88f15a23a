package com.velvatra.thumbnail;

import android.os.IInterface;

/**
 * Callback interface the remote office service invokes.
 */
public interface OfficeCallbackAidlInterface extends IInterface {
}
