/*
 * Builds the filter list: position 0 is a sort section and each later position is one facet, so
 * the item count is facets plus one. Each row inflates the same layout and, at bind time, builds a
 * throwaway child adapter for sorting or categories. That adapter's holders are created, bound and
 * added straight into the row's FlexboxLayout rather than recycled. Selection state is kept here
 * and handed to the child adapters on every bind, and child clicks are wrapped and relayed to one
 * OnFilterItemClickedListener.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} child class responsible for display "filters". The first element
 * of the filters will always be the sorting options, and the remaining elements will be the
 * "facets". By "filters", we mean both "facets" and "sorts" will be provided together.
 */
public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<FilterRecyclerViewAdapter
        .FilterViewHolder> {

    private static final int TYPE_SORT = 0;
    private static final int TYPE_FACET = 1;

    private List<Sorting> sorting;
    private List<Facet> facets;
    private OnFilterItemClickedListener listener;
    private List<Filter> selectedFilters;
    private Sorting selectedSorting;

    interface OnFilterItemClickedListener {
        void onCategoryItemClicked(Filter filter);

        void onSortingSelected(Sorting sorting);
    }

    public FilterRecyclerViewAdapter(List<Facet> facets, List<Sorting> sorting) {
        this.sorting = sorting;
        this.facets = facets;
    }

    @Override
    public int getItemViewType(int position) {
        // Comparing position to TYPE_SORT works because TYPE_SORT is 0, which is also the sort
        // section's fixed position.
        return position == TYPE_SORT ? TYPE_SORT : TYPE_FACET;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context c = parent.getContext();
        View v = LayoutInflater.from(c).inflate(R.layout.list_item_filter,
                parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FACET) {
            onBindViewHolderFilter(holder, position);
        } else {
            onBindViewHolderSorting(holder, position);
        }
    }

    private void onBindViewHolderSorting(FilterViewHolder holder, int position) {
        holder.textView.setText(R.string.sort_by);
        if (!sorting.isEmpty()) {
            final SortingRecyclerViewAdapter adapter = new SortingRecyclerViewAdapter(sorting);
            adapter.setSelected(selectedSorting);
            adapter.setOnItemSelectedListener(new SortingRecyclerViewAdapter.OnItemSelectedListener
                    () {
                @Override
                public void OnItemSelected(Sorting sorting) {
                    if (listener != null) {
                        // The chosen sort is stored only when a listener exists, so a later rebind
                        // of the sort row marks it selected. Without a listener the tap changes
                        // nothing here.
                        selectedSorting = sorting;
                        listener.onSortingSelected(sorting);
                    }
                }
            });
            adapter.notifyDataSetChanged();
            // Populate categories for this group
            holder.categoryListLayout.removeAllViews();
            // Every option view is inflated anew on each bind, so rebinding this row costs one
            // inflate per sort option.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                SortingRecyclerViewAdapter.SortingBaseHolder sortingViewHolder =
                        adapter.onCreateViewHolder(holder.categoryListLayout, adapter
                                .getItemViewType(i));
                adapter.onBindViewHolder(sortingViewHolder, i);
                holder.categoryListLayout.addView(sortingViewHolder.v, i);
            }
            holder.categoryListLayout.invalidate();
        }
    }

    /**
     * Helper to return the position the item among the filters provided and not the "global"
     * position that may include sorts. The position of the sorts could change, and so it is
     * important to get the proper position when referencing the filters.
     *
     * @param position The "global" position.
     * @return The filter--or "canonical"--position.
     */
    private int getCanonicalFilterPosition(int position) {
        // Subtracts the single sort row: global position 3 maps to facets.get(2).
        return position - 1;
    }

    private void onBindViewHolderFilter(FilterViewHolder holder, int position) {
        final Facet facet = facets.get(getCanonicalFilterPosition(position));
        holder.textView.setText(facet.title);

        FilterCategoryRecyclerViewAdapter adapter =
                new FilterCategoryRecyclerViewAdapter(facet.categories);

        // When nothing is selected no set is passed, and the category adapter then treats every
        // category as unselected.
        if (selectedFilters != null && selectedFilters.size() > 0) {
            adapter.setSelectedCategories(getSelectedCategories(facet.title));
        }
        adapter.setOnCategoryItemClickedListener(new
                FilterCategoryRecyclerViewAdapter.OnCategoryItemClickedListener() {
                    @Override
                    public void onCategoryItemClicked(Facet.Category category) {
                        if (listener != null) {
                            // The emitted Filter pairs the facet title with the category title,
                            // the same pair getSelectedCategories matches on when marking a
                            // category selected.
                            Filter clickedFacet = new Filter(facet.title, category.title);
                            listener.onCategoryItemClicked(clickedFacet);
                        }
                    }
                });
        adapter.notifyDataSetChanged();
        // Populate categories for this group
        holder.categoryListLayout.removeAllViews();
        // The category adapter's view type is passed along, but its onCreateViewHolder inflates
        // the same layout either way; image versus text is decided in onBindViewHolder.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FilterCategoryRecyclerViewAdapter.FilterCategoryViewHolder filterCategoryViewHolder =
                    adapter.onCreateViewHolder(holder.categoryListLayout, adapter
                            .getItemViewType(i));
            adapter.onBindViewHolder(filterCategoryViewHolder, i);
            holder.categoryListLayout.addView(filterCategoryViewHolder.v, i);
        }
        holder.categoryListLayout.invalidate();
    }


    public void setOnFilterItemClickedListener(OnFilterItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference, and changes appear only on the next bind, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedFilters(List<Filter> selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    public void setSelectedSorting(Sorting sorting) {
        this.selectedSorting = sorting;
    }

    @Override
    public int getItemCount() {
        // One extra row for the sort section, present even when the sorting list is empty; for
        // example, 3 facets give 4 rows.
        return facets.size() + 1;
    }

    /**
     * Collects the values of selected filters whose name equals this facet's title. For example,
     * (Color, Red), (Size, Small) and (Color, Blue) give [Red, Blue] for Color. It needs
     * selectedFilters to be non-null, which its only caller checks.
     */
    private List<String> getSelectedCategories(String facetName) {
        List<String> selectedCategories = new ArrayList<>();

        for (Filter filter : selectedFilters) {
            if (filter.name.equals(facetName)) {
                selectedCategories.add(filter.value);
            }
        }

        return selectedCategories;
    }

    /**
     * One holder type serves both the sort row and the facet rows: textView shows the section
     * label and categoryListLayout holds the option views.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        FlexboxLayout categoryListLayout;
        View v;

        public FilterViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textViewFilterLabel);
            categoryListLayout = (FlexboxLayout) itemView.findViewById(R.id
                    .filterLinearLayoutCategories);
            v = itemView;
        }
    }
}
