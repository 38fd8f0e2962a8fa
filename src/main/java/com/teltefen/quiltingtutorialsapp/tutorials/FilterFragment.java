/*
 * Shows the sort options and facet filters in a vertical list and forwards taps to the host
 * activity when it implements InteractionListener. updateFilters builds a fresh adapter and may
 * run before or after the view exists: onCreateView attaches an adapter that was already built,
 * and updateFilters attaches to a RecyclerView that already exists. The selection setters take
 * effect only once an adapter exists, and each refreshes the whole list. A cover view can be made
 * visible over the list to block selection.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {

    interface InteractionListener {
        void onFilterSelected(Filter filter);

        void onSortingSelected(Sorting sorting);
    }

    private RecyclerView recyclerView;
    private FilterRecyclerViewAdapter adapter;
    private InteractionListener listener;
    private View cover;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selector_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.selectorRecyclerView);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        // Nested scrolling is turned off so this list does not take part in nested scrolling with
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        cover = view.findViewById(R.id.selectorCover);
        return view;
    }

    /**
     * Null facets leave the current adapter in place. Null sorting becomes an empty list, so the
     * sort row shows only its label.
     */
    public void updateFilters(List<Facet> facets, List<Sorting> sorting) {
        if (facets != null) {
            if (sorting == null) {
                sorting = new ArrayList<>();
            }
            adapter = new FilterRecyclerViewAdapter(facets, sorting);
            // Clicks read the listener field at click time, so a host attached later still
            // receives them and a detached fragment drops them.
            adapter.setOnFilterItemClickedListener(new FilterRecyclerViewAdapter
                    .OnFilterItemClickedListener() {
                @Override
                public void onCategoryItemClicked(Filter filter) {
                    if (listener != null) {
                        listener.onFilterSelected(filter);
                    }
                }

                @Override
                public void onSortingSelected(Sorting sorting) {
                    if (listener != null) {
                        listener.onSortingSelected(sorting);
                    }
                }
            });
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * A null list is ignored rather than clearing the selection. The selection lives only on the
     * current adapter, so a later updateFilters call starts without it.
     */
    public void setSelectedFilters(List<Filter> selectedFilters) {
        if (selectedFilters != null && adapter != null) {
            adapter.setSelectedFilters(selectedFilters);
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedSorting(Sorting sorting) {
        if (adapter != null) {
            adapter.setSelectedSorting(sorting);
            adapter.notifyDataSetChanged();
        }
    }

    public void setFilterSelectionEnabled(boolean isEnabled) {
        if (cover != null) {
            if (isEnabled) {
                cover.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement InteractionListener leaves listener null, so taps reach
        // no one.
        try {
            listener = (InteractionListener) context;
        } catch (ClassCastException e) {
            // Is caught, but no-op
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
