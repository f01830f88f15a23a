/*
 * Abstract holder that fixes a capacity at construction and starts each instance with an empty,
 * untyped item list.
 */
package batch;

import java.util.ArrayList;

public abstract class BatchState {
    public final int capacity;
    public final ArrayList items;

    public BatchState(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList();
    }

    public final int getCapacity() {
        return capacity;
    }
}
