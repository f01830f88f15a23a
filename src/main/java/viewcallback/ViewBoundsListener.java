package viewcallback;

import android.view.View;

/**
 * Callback given a view and its bounds from before a change.
 */
public interface ViewBoundsListener {
    void onBoundsChanged(View view, int previousLeft, int previousTop, int previousRight, int previousBottom);
}
