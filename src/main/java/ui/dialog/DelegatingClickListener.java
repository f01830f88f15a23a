/*
 * Forwards dialog button clicks to a replaceable delegate and ignores them while the delegate is
 * null.
 */
package ui.dialog;

import android.content.DialogInterface;

public final class DelegatingClickListener implements DialogInterface.OnClickListener {
    /**
     * Public and mutable, so the target can be swapped or cleared after the listener is attached;
     * clearing it turns later clicks into no-ops.
     */
    public DialogInterface.OnClickListener mDelegate;

    public DelegatingClickListener(DialogInterface.OnClickListener delegate) {
        mDelegate = delegate;
    }

    public static DelegatingClickListener wrap(DialogInterface.OnClickListener delegate) {
        return new DelegatingClickListener(delegate);
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (mDelegate != null) {
            mDelegate.onClick(dialog, whichButton);
        }
    }
}
