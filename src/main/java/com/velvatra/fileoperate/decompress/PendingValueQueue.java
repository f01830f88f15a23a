/*
 * Tracks a current string plus at most two pending ones, where first is the older pending value
 * and second the newer. enqueue fills first and also makes it current, or else overwrites second.
 * advance pops the head and makes it current, while popTail and discardTail drop the newest
 * pending value. Writes to the slots take the lock, but getCurrent, hasPending, peek and size read
 * the fields without it.
 */
package com.velvatra.fileoperate.decompress;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the current value and up to two pending values; queue changes are guarded by the lock.
 */
public final class PendingValueQueue {

    public String current;

    public String first;

    public String second;

    public final Lock lock = new ReentrantLock();

    /**
     * Only the pending slots are emptied; current keeps its value.
     */
    public final void clear() {
        this.lock.lock();
        try {
            this.first = null;
            this.second = null;
        } finally {
            this.lock.unlock();
        }
    }

    public final void discardTail() {
        popTail();
    }

    /**
     * A value equal to first clears second instead of being stored. So enqueue A, B, C leaves
     * first A and second C, and a later enqueue A leaves only A pending.
     */
    public final void enqueue(String value) {
        this.lock.lock();
        try {
            if (Objects.isNull(this.first)) {
                this.first = value;
                this.current = value;
            } else {
                this.second = value;
                if (Objects.equals(this.first, value)) {
                    this.second = null;
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    public final String getCurrent() {
        return this.current;
    }

    public final boolean hasPending() {
        return Objects.nonNull(this.first);
    }

    /**
     * Returns the newest pending value, or current when nothing is pending.
     */
    public final String peek() {
        if (Objects.nonNull(this.second)) {
            return this.second;
        }
        return Objects.nonNull(this.first) ? this.first : this.current;
    }

    /**
     * After enqueue A then B, advance returns A and leaves B as the only pending value; with
     * nothing pending, current is returned unchanged.
     */
    public final String advance() {
        String strPopHead = popHead();
        if (Objects.nonNull(strPopHead)) {
            this.current = strPopHead;
        }
        return this.current;
    }

    public final String popTail() {
        this.lock.lock();
        try {
            if (Objects.nonNull(this.second)) {
                String str = this.second;
                this.second = null;
                return str;
            }
            if (!Objects.nonNull(this.first)) {
                return null;
            }
            String str2 = this.first;
            this.first = null;
            return str2;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * With both slots set, the second value moves up into first, so the remaining order is kept.
     */
    public final String popHead() {
        this.lock.lock();
        try {
            if (Objects.nonNull(this.second)) {
                String str = this.first;
                this.first = this.second;
                this.second = null;
                return str;
            }
            if (Objects.nonNull(this.first)) {
                String str2 = this.first;
                this.first = null;
                return str2;
            }
            return null;
        } finally {
            this.lock.unlock();
        }
    }

    public final int size() {
        return Objects.nonNull(this.second) ? 2 : Objects.nonNull(this.first) ? 1 : 0;
    }
}
