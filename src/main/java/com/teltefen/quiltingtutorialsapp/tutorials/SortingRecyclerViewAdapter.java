package com.teltefen.quiltingtutorialsapp.tutorials;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.views.OnTouchCollectionListener;
import com.teltefen.quiltingtutorialsapp.views.SingleSelectTouchListener;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.talvetra.msqc_core_android.views.FontTextView;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;

import java.util.List;

/**
 * Displays a list of sortings that can affect how tutorials returned from the API are displayed to
 * the user.
 */
public class SortingRecyclerViewAdapter extends RecyclerView.Adapter<SortingRecyclerViewAdapter.SortingBaseHolder> {
    /**
     * Held by reference, so getItemCount and the click fallback read the list as it is at that
     * moment.
     */
    private List<Sorting> sortings;
    private SingleSelectTouchListener viewTouchListener;
    private Sorting selected;
    private OnItemSelectedListener listener;

    public SortingRecyclerViewAdapter(List<Sorting> sortings) {
        this.sortings = sortings;
        viewTouchListener = new SingleSelectTouchListener();
    }

    @Override
    public SortingBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sorting, parent, false);

        return new SortingBaseHolder(v);
    }

    @Override
    public int getItemCount() {
        return sortings.size();
    }

    private Sorting getItem(int position) {
        return sortings.get(position);
    }

    /**
     * Sets the currently selected sort.
     *
     * @param selected Sort that should be selected
     */
    public void setSelected(Sorting selected) {
        this.selected = selected;
    }

    /**
     * Sets a listener to be notified of a user clicking an item on the list.
     *
     * @param listener Listener to be notified
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SortingBaseHolder holder, int position) {
        final Sorting item = getItem(position);
        // Set on every bind because holders are recycled. It pairs the shared single-select
        // tracking with a scale animation.
        holder.v.setOnTouchListener(new OnTouchCollectionListener(viewTouchListener, new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener()));
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a listener, or when the shared touch listener refuses
                // this view.
                if (listener != null && viewTouchListener.canClick(v)) {
                    // Clicking the selected sort again falls back to the first sort
                    if (item.equals(selected)) {
                        // Requires a non-empty list. If the first sort is already selected it
                        // stays selected, and the fragment treats that as no change.
                        selected = sortings.get(0);
                    } else {
                        selected = item;
                    }
                    listener.OnItemSelected(selected);
                    // Full refresh, so the old checkmark is hidden and the new one shown.
                    notifyDataSetChanged();
                }
            }
        });

        holder.labelTextView.setText(item.title);

        // With a null selection, no row shows a checkmark.
        if (item.equals(selected)) {
            holder.checkmarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.checkmarkImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A listener to be notified of the user selecting an item from the list.
     */
    interface OnItemSelectedListener {
        void OnItemSelected(Sorting sorting);
    }

    static class SortingBaseHolder extends RecyclerView.ViewHolder {
        View v;

        FontTextView labelTextView;
        ImageView checkmarkImageView;


        public SortingBaseHolder(View itemView) {
            super(itemView);
            v = itemView;
            labelTextView = itemView.findViewById(R.id.sortingLabel);
            checkmarkImageView = itemView.findViewById(R.id.sortingCheckmark);
        }
    }

}
