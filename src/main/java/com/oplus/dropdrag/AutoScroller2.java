/*
 * Abstract scroll target: subclasses report offset, range and state, set the offset, and post or
 * remove scroll runnables.
 */
package com.oplus.dropdrag;

public abstract class AutoScroller2 {
    public abstract int getScrollOffset();

    public abstract int getScrollRange();

    public abstract int getScrollState();

    public abstract void postOnScroll(Runnable runnable);

    public abstract void removeScrollCallback(Runnable runnable);

    public abstract void setScrollOffset(int offset);
}
