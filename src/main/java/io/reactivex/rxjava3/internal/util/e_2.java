/*
 * Builds single-producer single-consumer queues and issues an initial request sized by a prefetch
 * value.
 */
package io.reactivex.rxjava3.internal.util;

import io.reactivex.rxjava3.operators.SpscArrayQueue;
import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;

import streams.Subscription;

public abstract class e_2 {
    // A negative size asks for an unbounded queue.
    public static io.reactivex.rxjava3.operators.d_2 a(int size) {
        if (size < 0) {
            // For example, a(-16) yields a linked array queue built with 16, while a(16) yields a
            // fixed array queue of 16.
            return new SpscLinkedArrayQueue<>(-size);
        } else {
            return new SpscArrayQueue<>(size);
        }
    }

    public static void b(Subscription s, int prefetch) {
        // A negative prefetch requests Long.MAX_VALUE.
        s.request(prefetch < 0 ?  Long.MAX_VALUE : prefetch);
    }
}
