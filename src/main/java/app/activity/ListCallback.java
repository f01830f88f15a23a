/*
 * Callback whose onSuccess receives a raw List; ActivityCallbacks.registerCallback accepts it.
 */
package app.activity;

import java.util.List;

public interface ListCallback {
    void onSuccess(List list);
}
