package com.teltefen.quiltingtutorialsapp.tutorials;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;

import java.util.List;

/**
 * Responsible for exposing data from a set of filters to be displayed by {@link
 * android.support.v7.widget.RecyclerView}. Has the capabilities of switching between displaying
 * a list of filters and a single button used for adding filter items.
 *
 */
public class AppliedFiltersAdapter extends RecyclerView.Adapter<AppliedFiltersAdapter
        .FilterViewHolder> {

    public static final int TYPE_FILTER = 0;
    public static final int TYPE_ADD = 1;
    private List<Filter> filters;
    private boolean shouldShowAddButton = false;
    private OnItemClickedListener listener;

    interface OnItemClickedListener {
        void onItemClicked(Filter filter);

        void onAddButtonClicked();
    }

    public AppliedFiltersAdapter(List<Filter> filters) {
        this.filters = filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The add button sits one past the last filter. With 3 filters, positions 0 to 2 are
        // filters and position 3 is the add button.
        return position == filters.size() ? TYPE_ADD : TYPE_FILTER;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Both view types share FilterViewHolder. The add-button holder never uses filterName.
        if (viewType == TYPE_FILTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .list_item_applied_filters, parent, false);
        } else { // viewType == TYPE_ADD -- our add button
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .view_add_button, parent, false);
        }
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The add button only reports the click. Any listener that is still null drops the click.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddButtonClicked();
                    }
                }
            });
        } else {
            final Filter f = filters.get(position);
            holder.filterName.setText(f.value);
            // Only filter items get the scaling touch feedback.
            holder.v.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
            holder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The filter is captured at bind time, so a click reports the filter bound
                        // to this holder, not one read from the list later.
                        listener.onItemClicked(f);
                    }
                }
            });
        }
    }

    /**
     * Sets the add button to be visible or invisible. Use this method when there is space to add
     * more filters and where there are filters to add.
     *
     * @param shouldShowAddButton True if an add button should be shown, false otherwise.
     */
    public void setShouldShowAddButton(boolean shouldShowAddButton) {
        // This does not notify observers. The item count changes only after a notifyDataSetChanged
        // or a rebind.
        this.shouldShowAddButton = shouldShowAddButton;
    }

    @Override
    public int getItemCount() {
        // With no filters there are no items, even when the add button is requested. Otherwise the
        // button adds one item: 2 filters with the button gives 3 items.
        return filters.size() == 0 ? 0 : !shouldShowAddButton ? filters.size() : filters.size() + 1;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        View v;
        TextView filterName;

        FilterViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            filterName = (TextView) itemView.findViewById(R.id.textViewAppliedFilterLabel);
        }
    }
}
