package com.oplus.wrapper.view;

/*
 * Stand-in for com.oplus.wrapper.view.View (public wrapper of hidden View members), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class View {
    private final android.view.View view;

    public View(android.view.View view) {
        this.view = view;
    }

    public android.view.ViewRootImpl getViewRootImpl() {
        return view.getViewRootImpl();
    }
}
