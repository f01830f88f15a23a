/*
 * Provides null checks with a uniform message, and collects errors in an AtomicReference. Errors
 * added through a(ref, throwable) accumulate until e swaps in the shared marker a. After that, a
 * returns false and refuses further errors, and e keeps returning the marker.
 */
package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public abstract class b_2 {

    /**
     * Returns its argument unchanged, or throws a NullPointerException whose message is the given
     * text plus the note built by d.
     */
    public static Object c(Object object, String message) {
        if (object == null) {
            throw b(message);
        }
        return object;
    }
    public static String d(String message) {
        return message + " "
                + "Null values are generally not allowed in 3.x operators"
                + " and sources.";
    }

    public static NullPointerException b(String message) {
        return new NullPointerException(d(message));
    }


    // Marker stored once the reference has been terminated.
    public static final Throwable a = new a_2();

    public static boolean a(AtomicReference ref, Throwable throwable) {
        Throwable e;
        Throwable u;
        do {
            e = (Throwable)ref.get();
            if (e == a) {
                return false;
            }
            if (e == null) {
                u = throwable;
            } else {
                // A second error wraps the stored one together with the new one; for example,
                // errors X then Y become CompositeException(X, Y).
                u = new CompositeException(e, throwable);
            }
        } while (!ref.compareAndSet(e, u));

        return true;
    }
    // Swaps in the terminal marker and returns what was stored before.
    public static Throwable e(AtomicReference mem) {
        Throwable v = (Throwable) mem.get();
        // Skips the write when the reference is already terminated, so repeated calls return the
        // marker without touching the reference.
        if (v != a) {
            v = (Throwable) mem.getAndSet(a);
        }
        return v;
    }


    public static final class a_2 extends Throwable {

        private static final long serialVersionUID = -4649703670690200604L;

        @Override
        public Throwable fillInStackTrace() {
            return this;
        }

        public a_2() {
            super("No further exceptions");
        }
    }

}
