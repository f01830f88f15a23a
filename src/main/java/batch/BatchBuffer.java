package batch;

import java.util.ArrayList;

/**
 * Buffered queue that invokes flush()
 * when the count of items reaches the capacity.
 * <p>
 * Use add(item) to add new item; the items are paths.
 */
public abstract class BatchBuffer {

    /**
     * A capacity of zero or less makes every non-null add flush.
     */
    public final int capacity;
    public final ArrayList<String> items;

    public BatchBuffer(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>();
    }

    public void add(Object item) {
        // A null item is ignored and never triggers a flush, even when the list is already at
        // capacity.
        if (item != null) {
            items.add((String) item);

            if (items.size() >= capacity) {
                flush();
            }
        }
    }

    public abstract void flush();

    public final ArrayList<String> getItems() {
        return items;
    }
}
