package io.reactivex.rxjava3.internal.util;

import java.util.concurrent.atomic.AtomicLong;

import errors.ErrorReporter;

public abstract class a_2 {
    // Adds to the counter, capped at Long.MAX_VALUE, and returns the previous value.
    public static long a(AtomicLong atomicLong, long value) {
        long current;
        do {
            current = atomicLong.get();
            // Long.MAX_VALUE marks an unbounded counter, which is never changed.
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!atomicLong.compareAndSet(current, b(current, value)));
        return current;
    }
    // Adds two values, returning Long.MAX_VALUE on overflow.
    public static long b(long base, long value) {
        long newValue = base + value;
        // Assumes both inputs are non-negative, so a negative sum can only mean overflow. For
        // example, MAX_VALUE + 1 wraps negative and is capped.
        if (newValue < 0L) {
            return Long.MAX_VALUE;
        } else {
            return newValue;
        }
    }
    // Subtracts from the counter unless it is unbounded and returns the new value.
    public static long c(AtomicLong mem, long value) {
        long current;
        long u;
        do {
            current = mem.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            u = current - value;
            // The counter never goes below 0. The excess is reported and then clamped.
            if (u < 0L) {
                ErrorReporter.report(new IllegalStateException("More produced than requested: " + u));
                u = 0L;
            }
        } while (!mem.compareAndSet(current, u));
        return u;
    }
}
