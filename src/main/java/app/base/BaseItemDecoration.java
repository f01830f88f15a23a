package app.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration of the grid lists: it holds the column count that the subclasses space by, and
 * tells them through refreshSpanCount when the count changes.
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 1;

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        refreshSpanCount();
    }

    /**
     * Called after every change of the column count; by default it recomputes the spacing.
     */
    public void refreshSpanCount() {
        updateSpacing();
    }

    /**
     * The spacing for the current column count, for subclasses that space by it.
     */
    public void updateSpacing() {
    }
}
