/*
 * Lays out an AppliedFiltersAdapter's items as direct children of a plain ViewGroup, without a
 * RecyclerView. Nothing is laid out until setAdapter registers this object as the adapter's data
 * observer. After that, each notifyDataSetChanged call clears the group, grows a pool of filter
 * holders to the item count and rebinds every position in order.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AppliedFiltersLayoutManager extends RecyclerView.AdapterDataObserver {
    AppliedFiltersAdapter adapter;
    AppliedFiltersAdapter.FilterViewHolder addHolder;
    ViewGroup group;
    List<AppliedFiltersAdapter.FilterViewHolder> viewHolders;

    public AppliedFiltersLayoutManager(ViewGroup group) {
        this.group = group;
        viewHolders = new ArrayList<>();
    }

    public void setAdapter(AppliedFiltersAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this);
        }
        adapter.registerAdapterDataObserver(this);
        this.adapter = adapter;
        // The add-button holder is created once per adapter and reused at whichever position
        // reports TYPE_ADD.
        addHolder = this.adapter.onCreateViewHolder(group, AppliedFiltersAdapter.TYPE_ADD);
        updateLayout();
    }

    private void updateLayout() {
        // With no filters the adapter reports zero items, so the group is left empty even when the
        // add button is enabled.
        group.removeAllViews();
        updateViewHolderCount();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppliedFiltersAdapter.FilterViewHolder filterViewHolder;
            if (adapter.getItemViewType(i) == AppliedFiltersAdapter.TYPE_FILTER) {
                filterViewHolder = viewHolders.get(i);
            } else {
                filterViewHolder = addHolder;
            }
            adapter.onBindViewHolder(filterViewHolder, i);
            group.addView(filterViewHolder.v, i);
        }
    }

    private void updateViewHolderCount() {
        // The pool only grows. With 3 holders and 5 items, 2 are created; if the count later drops
        // to 2 items, the third holder stays pooled but unused.
        if (viewHolders.size() < adapter.getItemCount()) {
            int newSize = adapter.getItemCount() - viewHolders.size();
            for (int i = 0; i < newSize; i++) {
                viewHolders.add(adapter.onCreateViewHolder(group, AppliedFiltersAdapter.TYPE_FILTER));
            }
        }
    }

    @Override
    public void onChanged() {
        updateLayout();
    }
}
