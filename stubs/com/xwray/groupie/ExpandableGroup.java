// Stand-in for the Groupie library (com.xwray.groupie): a header row whose children show only
// while it is expanded; a toggle tells the adapter which rows came or went.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup implements Group {
    private final Group header;
    private final List<Group> children = new ArrayList<>();
    private boolean isExpanded = false;
    GroupAdapter<?> adapter;

    public ExpandableGroup(Group expandableItem) {
        header = expandableItem;
        ((ExpandableItem) expandableItem).setExpandableGroup(this);
    }

    /**
     * Adding a child here sends no change notice even while expanded, unlike Groupie, whose
     * ExpandableGroup.add reports the new rows to its observer when the group is expanded.
     */
    public void add(Group group) {
        children.add(group);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void onToggleExpanded() {
        isExpanded = !isExpanded;
        int childCount = getChildRowCount();
        if (adapter != null && childCount > 0) {
            int start = adapter.getAdapterPosition(this) + header.getItemCount();
            if (isExpanded) {
                adapter.notifyItemRangeInserted(start, childCount);
            } else {
                adapter.notifyItemRangeRemoved(start, childCount);
            }
        }
    }

    private int getChildRowCount() {
        int count = 0;
        for (Group child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return header.getItemCount() + (isExpanded ? getChildRowCount() : 0);
    }

    @Override
    public Item getItem(int position) {
        if (position < header.getItemCount()) {
            return header.getItem(position);
        }
        position -= header.getItemCount();
        for (Group child : children) {
            if (position < child.getItemCount()) {
                return child.getItem(position);
            }
            position -= child.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position + " in this group");
    }
}
