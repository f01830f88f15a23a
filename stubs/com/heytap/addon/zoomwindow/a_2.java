package com.heytap.addon.zoomwindow;

/*
 * Stand-in for the zoom-window manager of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
import java.util.concurrent.CopyOnWriteArrayList;

/** No zoom window is ever shown: the state is empty and observers are kept but never called. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final CopyOnWriteArrayList<IOplusZoomWindowObserver> observers = new CopyOnWriteArrayList<>();

    public static a_2 b() {
        return INSTANCE;
    }

    /** The current zoom window state. */
    public OplusZoomWindowInfo a() {
        return new OplusZoomWindowInfo();
    }

    public void c(IOplusZoomWindowObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void d(IOplusZoomWindowObserver observer) {
        observers.remove(observer);
    }
}
