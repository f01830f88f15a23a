/*
 * Exposes items drawn inside a single view as virtual accessibility nodes by forwarding
 * ExploreByTouchHelper's queries to an ExploreCallback. Virtual ids are simply item indexes from 0
 * to getItemCount() minus one. Hit testing, bounds, descriptions, hints and focus state all come
 * from the callback, and a click on a node is routed back through performItemAction. setCallback
 * must run before the framework queries the helper, because every override dereferences callback.
 */
package app.touch;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class VirtualItemTouchHelper extends ExploreByTouchHelper {
    public ExploreCallback callback = null;
    /**
     * Scratch rect reused for every node, so its contents are only valid during one
     * onPopulateNodeForVirtualView call.
     */
    public final Rect bounds = new Rect();
    public View view;

    public interface ExploreCallback {
        int getItemAt(float x, float y);

        int getItemCount();

        void getItemBounds(int index, Rect outRect);

        CharSequence getItemDescription(int index);

        CharSequence getHintText();

        void performItemAction(int index, int action, boolean isTalkBackEnabled);

        int getAccessibilityFocusedId();

        int getKeyboardFocusedId();
    }

    public VirtualItemTouchHelper(View view) {
        super(view);
        this.view = view;
    }

    @Override
    public int getVirtualViewAt(float x, float y) {
        final int index = callback.getItemAt(x, y);
        // Integer.MIN_VALUE means no virtual view at this point
        return index >= 0 ? index : Integer.MIN_VALUE;
    }

    @Override
    public void getVisibleVirtualViews(List<Integer> outIds) {
        // The count is reread on each pass; with three items the ids reported are 0, 1 and 2.
        for (int i = 0; i < callback.getItemCount(); i++) {
            outIds.add(i);
        }
    }

    @Override
    public void onPopulateEventForVirtualView(int index, AccessibilityEvent event) {
        event.setContentDescription(callback.getItemDescription(index));
    }

    @Override
    public void onPopulateNodeForVirtualView(int index, AccessibilityNodeInfoCompat node) {
        // For an index outside 0 to count minus one, the shared rect keeps whatever an earlier
        // call wrote.
        getBoundsForVirtualView(index, bounds);
        node.setContentDescription(callback.getItemDescription(index));
        node.setBoundsInParent(bounds);
        // The hint is optional; a null hint leaves the node without one.
        if (callback.getHintText() != null) {
            node.setHintText(callback.getHintText());
        }
        // Every virtual item advertises a click action, matching the only action handled below.
        node.addAction(AccessibilityNodeInfo.ACTION_CLICK);
        // Focus flags mirror ids the callback tracks, so the focus indicator survives when nodes
        // are rebuilt.
        if (index == callback.getAccessibilityFocusedId()) {
            node.setAccessibilityFocused(true);
        }
        if (index == callback.getKeyboardFocusedId()) {
            node.setFocused(true);
        }
    }

    @Override
    public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        switch (action) {
            case AccessibilityNodeInfo.ACTION_CLICK:
                // The isTalkBackEnabled flag is always passed as false here.
                callback.performItemAction(virtualViewId, AccessibilityNodeInfo.ACTION_CLICK, false);
                return true;
            default:
                // Returning false for any other action leaves it unhandled by this helper.
                return false;
        }
    }

    public final void getBoundsForVirtualView(int index, Rect outBounds) {
        // Guards the callback against out-of-range ids.
        if (index >= 0 && index < callback.getItemCount()) {
            callback.getItemBounds(index, outBounds);
        }
    }

    public void setCallback(ExploreCallback callback) {
        this.callback = callback;
    }
}
