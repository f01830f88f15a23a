/*
 * Binder stub that receives InputEvent objects through the IOplusExInputCallBack interface.
 */
package com.heytap.addon.os;

import android.os.IOplusExInputCallBack;
import android.view.InputEvent;

class ExInputEventCallback extends IOplusExInputCallBack.Stub {
    public void onInputEvent(InputEvent inputevent) {
        throw null;
    }
}
