// Stand-in for the widget library's expandable list: the library's RecyclerView showing groups and,
// under each expanded group, its children. A tap on a group toggles it unless the group listener
// handles the tap.
package com.garberex.appcompat.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class COUIExpandableRecyclerView extends COUIRecyclerView {

    /** Told when a group row is tapped; returning true keeps the group as it is. */
    public interface OnGroupClickListener {
        boolean onGroupClick(COUIExpandableRecyclerView parent, View v, int groupPosition, long id);
    }

    /** Told when a child row is tapped. */
    public interface OnChildClickListener {
        boolean onChildClick(COUIExpandableRecyclerView parent, View v, int groupPosition, int childPosition, long id);
    }

    /**
     * The expandable adapter, under the name the code calls: g group count, h child count,
     * t/a create a group/child holder, c/i bind a group/child holder.
     */
    public abstract static class b_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int GROUP_TYPE_BASE = 1 << 20;
        private final Set<Integer> expanded = new HashSet<>();
        private COUIExpandableRecyclerView host;

        public abstract int g();

        public abstract int h(int groupPosition);

        public abstract RecyclerView.ViewHolder t(ViewGroup parent, int viewType);

        public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType);

        public abstract void c(int groupPosition, boolean isExpanded, RecyclerView.ViewHolder holder);

        public abstract void i(int groupPosition, int childPosition, boolean isLastChild, RecyclerView.ViewHolder holder);

        /** Tells the list that the groups and children changed. */
        public void u() {
            notifyDataSetChanged();
        }

        public boolean isGroupExpanded(int groupPosition) {
            return expanded.contains(groupPosition);
        }

        public void setGroupExpanded(int groupPosition, boolean expand) {
            if (expand ? expanded.add(groupPosition) : expanded.remove(groupPosition)) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (int group = 0; group < g(); group++) {
                count += 1 + (expanded.contains(group) ? h(group) : 0);
            }
            return count;
        }

        /** The group and child (-1 for the group row) at adapter [position]. */
        int[] locate(int position) {
            int index = 0;
            for (int group = 0; group < g(); group++) {
                if (index == position) {
                    return new int[]{group, -1};
                }
                index++;
                int children = expanded.contains(group) ? h(group) : 0;
                if (position < index + children) {
                    return new int[]{group, position - index};
                }
                index += children;
            }
            return new int[]{-1, -1};
        }

        @Override
        public int getItemViewType(int position) {
            return locate(position)[1] < 0 ? GROUP_TYPE_BASE : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == GROUP_TYPE_BASE ? t(parent, 0) : a(parent, 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int[] at = locate(position);
            final int group = at[0];
            final int child = at[1];
            if (child < 0) {
                c(group, expanded.contains(group), holder);
                holder.itemView.setOnClickListener(v -> {
                    boolean handled = host != null && host.groupClickListener != null
                            && host.groupClickListener.onGroupClick(host, v, group, getItemId(position));
                    if (!handled) {
                        setGroupExpanded(group, !expanded.contains(group));
                    }
                });
            } else {
                i(group, child, child == h(group) - 1, holder);
                holder.itemView.setOnClickListener(v -> {
                    if (host != null && host.childClickListener != null) {
                        host.childClickListener.onChildClick(host, v, group, child, getItemId(position));
                    }
                });
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView instanceof COUIExpandableRecyclerView) {
                host = (COUIExpandableRecyclerView) recyclerView;
            }
        }
    }

    private OnGroupClickListener groupClickListener;
    private OnChildClickListener childClickListener;

    public COUIExpandableRecyclerView(Context context) {
        super(context);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }
}
