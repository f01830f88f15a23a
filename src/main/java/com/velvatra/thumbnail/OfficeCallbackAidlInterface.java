/*
 * Binder callback interface taking an integer event plus type and uri strings.
 */
package com.velvatra.thumbnail;

import android.os.IInterface;

public interface OfficeCallbackAidlInterface extends IInterface {
    void notifyActionEvent(int event, String type, String uriStr);
}
