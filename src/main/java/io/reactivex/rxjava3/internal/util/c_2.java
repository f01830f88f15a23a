/*
 * Serializes onNext calls and terminal delivery to a Subscriber through a work-in-progress
 * counter, passing termination to the error holder's tryTerminateConsumer.
 */
package io.reactivex.rxjava3.internal.util;

import java.util.concurrent.atomic.AtomicInteger;

import streams.Subscriber;

public abstract class c_2 {

    public static void a(Subscriber subscriber, AtomicInteger wip, AtomicThrowable error) {
        // Only the caller that moves the counter from 0 delivers termination. If c is
        // mid-emission, this increment makes c's decrement nonzero, so that thread delivers it
        // instead.
        if (wip.getAndIncrement() == 0) {
            error.tryTerminateConsumer(subscriber);
        }
    }

    public static void b(Subscriber subscriber, Throwable exception, AtomicInteger wip, AtomicThrowable error) {
        // The error is recorded first, and termination is scheduled only when the holder accepts
        // it.
        if (error.tryAddThrowableOrReport(exception)) {
            if (wip.getAndIncrement() == 0) {
                error.tryTerminateConsumer(subscriber);
            }
        }
    }

    // Emits only when no other emission is in progress.
    public static boolean c(Subscriber subscriber, Object value, AtomicInteger wip, AtomicThrowable error) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.onNext(value);
            if (wip.decrementAndGet() == 0) {
                return true;
            }
            error.tryTerminateConsumer(subscriber);
        }
        return false;
    }
}
