// Stand-in for the Groupie library (com.xwray.groupie): a RecyclerView adapter over groups,
// flattened to adapter positions, with one view type per item layout.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<Group> groups = new ArrayList<>();

    public void addAll(Collection<? extends Group> newGroups) {
        int start = getItemCount();
        for (Group group : newGroups) {
            // Only an ExpandableGroup added directly here is linked to this adapter, so one nested
            // inside another group notifies nothing on toggle; Groupie instead registers the
            // adapter as observer of every group it adds.
            if (group instanceof ExpandableGroup) {
                ((ExpandableGroup) group).adapter = this;
            }
            groups.add(group);
        }
        notifyItemRangeInserted(start, getItemCount() - start);
    }

    public void clear() {
        groups.clear();
        notifyDataSetChanged();
    }

    int getAdapterPosition(Group group) {
        int position = 0;
        for (Group item : groups) {
            if (item == group) {
                return position;
            }
            position += item.getItemCount();
        }
        return -1;
    }

    public Item getItem(int position) {
        for (Group group : groups) {
            if (position < group.getItemCount()) {
                return group.getItem(position);
            }
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (int position = 0; position < getItemCount(); position++) {
            Item item = getItem(position);
            if (item.getLayout() == viewType) {
                return (VH) item.createViewHolder(itemView);
            }
        }
        return (VH) new GroupieViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        getItem(position).bind(holder, position);
    }
}
