package com.heytap.addon.os;

import android.os.IOplusExInputCallBack;
import android.view.InputEvent;

/**
 * Receives InputEvent objects through the IOplusExInputCallBack binder interface.
 */
class IOplusExInputCallBack$Stub$1 extends IOplusExInputCallBack.Stub {
    public void onInputEvent(InputEvent inputevent) {
        throw null;
    }
}
