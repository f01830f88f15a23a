package batch;

import java.util.ArrayList;

/**
 * Buffered queue that holds two kinds of items;
 * when the count of either list reaches its capacity,
 * the matching flush callback is invoked.
 *
 * Use add(first, second) to add new items.
 */
public abstract class DualBatchBuffer<F, S> {

    public final int firstCapacity;
    public final int secondCapacity;
    public final ArrayList<F> firstItems;
    public final ArrayList<S> secondItems;

    public DualBatchBuffer(int firstCapacity, int secondCapacity) {
        this.firstCapacity = firstCapacity;
        this.secondCapacity = secondCapacity;
        this.firstItems = new ArrayList<>();
        this.secondItems = new ArrayList<>();
    }

    public void add(F first, S second) {
        if (first != null) {
            firstItems.add(first);
        }

        if (second != null) {
            secondItems.add(second);
        }

        // This class never clears a list. If flushFirst or flushSecond leaves items in place,
        // every later add flushes again.
        if (firstItems.size() >= firstCapacity) {
            flush(true);
        }

        if (secondItems.size() >= secondCapacity) {
            flush(false);
        }
    }

    public void flushAll() {
        flushFirst();
        flushSecond();
    }

    public final void flush(boolean isFirst) {
        if (isFirst) {
            flushFirst();
        } else {
            flushSecond();
        }
    }

    public abstract void flushFirst();

    public abstract void flushSecond();

    public final ArrayList<F> getFirstItems() {
        return firstItems;
    }

    public final ArrayList<S> getSecondItems() {
        return secondItems;
    }
}
