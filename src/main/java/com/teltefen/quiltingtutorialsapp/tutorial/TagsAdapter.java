/*
 * Feeds a RecyclerView with one row per Tag: onCreateViewHolder inflates the tag row layout and
 * wraps it in a ViewHolder that looks up the label and image views once, and onBindViewHolder
 * fills those views from the tag at the given position. The list passed to the constructor or
 * setTags is kept by reference and read on every bind and count. setTags swaps the list without
 * notifying the RecyclerView, so the caller must request a refresh itself.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.youtube.Tag;

import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    /**
     * Must be non-null by the time the RecyclerView asks for a count, since size() and get() are
     * called on it directly.
     */
    private List<Tag> tags;

    public TagsAdapter(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tag tag = tags.get(position);
        holder.nameTextView.setText(tag.name);
        // Rows are recycled, so visibility is set in both branches. A reused row that last showed
        // an image is hidden again when the new tag has no URL.
        if (tag.imageUrl == null || tag.imageUrl.isEmpty()) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Glide loads asynchronously into the ImageView, crops the image to fill it, and keeps
            // both source and transformed images in the disk cache.
            Glide.with(holder.view.getContext())
                    .load(tag.imageUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        ImageView image;
        /**
         * The row's root view, kept so binding can reach a Context for Glide.
         */
        View view;

        ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            nameTextView = (TextView) itemView.findViewById(R.id.listItemTextViewTagLabel);
            image = (ImageView) itemView.findViewById(R.id.listItemImageViewTag);
        }
    }

}
