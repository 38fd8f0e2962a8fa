package com.teltefen.quiltingtutorialsapp.tutorials;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.views.OnTouchCollectionListener;
import com.teltefen.quiltingtutorialsapp.views.SingleSelectTouchListener;
import com.talvetra.msqc_core_android.views.FontTextView;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Responsible for exposing "categories". This class handles single selection. In order to have a
 * selected category, some touch listener must be applied to the {@link RecyclerView.ViewHolder}.
 *
 */
public class FilterCategoryRecyclerViewAdapter extends RecyclerView.Adapter<FilterCategoryRecyclerViewAdapter.FilterCategoryViewHolder> {
    /**
     * Shows the categories of one facet, either as circular images or as text. Selection is drawn
     * from selectedCategories, matched by category title.
     */
    private List<Facet.Category> categories;
    private SingleSelectTouchListener singleSelectTouchListener;
    private Set<String> selectedCategories;
    private OnCategoryItemClickedListener listener;
    private int selectedWidth;
    private int unselectedWidth;

    interface OnCategoryItemClickedListener {
        void onCategoryItemClicked(Facet.Category category);
    }

    public FilterCategoryRecyclerViewAdapter(List<Facet.Category> categories) {
        this.categories = categories;
        singleSelectTouchListener = new SingleSelectTouchListener();
    }

    @Override
    public int getItemViewType(int position) {
        Facet.Category category = getItem(position);
        // Both types inflate the same layout; the type only separates the recycling pools. A
        // non-null but empty image list counts as type 1 here, while binding renders it as text.
        return category.images == null ? 0 : 1;
    }

    /**
     * Sets any selected categories. When
     * {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)} is called, the
     * matching category will be marked as selected. This should only cause the category "views" to
     * become selected, and it will not invoke the listener. Any categories previously selected will
     * now be unselected.
     *
     * @param selectedCategories The set of categories to mark as "selected".
     */
    public void setSelectedCategories(List<String> selectedCategories) {
        // The titles are copied into a set for lookups during binding. This does not notify, so
        // the caller must trigger a rebind.
        this.selectedCategories = new HashSet<>(selectedCategories);
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category,
                parent, false);
        return new FilterCategoryViewHolder(v);
    }

    private Facet.Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public void onBindViewHolder(final FilterCategoryViewHolder holder, int position) {
        final Facet.Category category = getItem(position);
        holder.textView.setText(category.title);

        // A null set means nothing is selected.
        boolean isSelected = selectedCategories != null && selectedCategories.contains(
                category.title);

        if (category.images == null || category.images.size() == 0) {
            // If we have no images to use, just render the title text.
            holder.iv.setVisibility(View.GONE);
            // Text items get the bordered background. Image items clear it, because a view
            // recycled from a text item would otherwise keep the border.
            holder.v.setBackgroundResource(R.drawable.filter_option_background);
            holder.textView.setVisibility(View.VISIBLE);
            // Every item shares one SingleSelectTouchListener instance. The click handler consults
            // it through canClick before reporting.
            holder.v.setOnTouchListener(new OnTouchCollectionListener(singleSelectTouchListener,
                    new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener()));
            // For text items, selection is shown by a bold font.
            holder.textView.setFont(getTypefaceForSelectionStatus(isSelected));
        } else {
            // We have an image to set
            // We need to set the view background to "null" so that the reused view doesn't have
            // the border background when it shouldn't
            holder.v.setBackgroundResource(0);
            // Only the first image of a category is shown.
            String imageURL = category.images.get(0).url;
            // Display an image with Glide
            Glide.with(holder.v.getContext())
                    .load(imageURL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv);

            holder.v.setOnTouchListener(new OnTouchCollectionListener(singleSelectTouchListener,
                    new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener()));
            holder.textView.setVisibility(View.GONE);
            holder.iv.setContentDescription(category.title);
            holder.iv.setVisibility(View.VISIBLE);

            // The border widths are read once from resources and then cached. If either one
            // resolves to 0, the lookup repeats on every bind.
            if (selectedWidth == 0 || unselectedWidth == 0) {
                selectedWidth = holder.iv.getContext().getResources().getDimensionPixelSize
                        (R.dimen.filter_image_selected);
                unselectedWidth = holder.iv.getContext().getResources().getDimensionPixelSize
                        (R.dimen.filter_image_unselected);
            }
            // For image items, selection is shown by border width instead of font.
            holder.iv.setBorderWidth(isSelected ? selectedWidth : unselectedWidth);

        }
        // Register "onClick" listeners
        holder.v.setClickable(true);
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is reported only when a listener is set and the shared touch listener
                // allows it.
                if (listener != null && singleSelectTouchListener.canClick(v)) {
                    listener.onCategoryItemClicked(category);
                }
            }
        });
    }

    public void setOnCategoryItemClickedListener(OnCategoryItemClickedListener listener) {
        this.listener = listener;
    }

    private String getTypefaceForSelectionStatus(boolean isSelected) {
        return isSelected ? "Roboto-Bold.ttf" : "Roboto-Regular.ttf";
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class FilterCategoryViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv;
        FontTextView textView;
        View v;

        public FilterCategoryViewHolder(View itemView) {
            super(itemView);
            this.v = itemView;
            this.iv = (CircleImageView) itemView.findViewById(R.id.listItemImageViewCategory);
            this.textView = (FontTextView) itemView.findViewById(R.id
                    .listItemTextViewCategoryTitle);
        }
    }
}
