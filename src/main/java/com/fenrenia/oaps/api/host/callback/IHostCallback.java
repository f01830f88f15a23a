/*
 * Serializable base for callbacks sent in a Bundle and run with a Context.
 */
package com.fenrenia.oaps.api.host.callback;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

public abstract class IHostCallback implements Serializable {
    public abstract void callback(Context context, Bundle bundle);
}
