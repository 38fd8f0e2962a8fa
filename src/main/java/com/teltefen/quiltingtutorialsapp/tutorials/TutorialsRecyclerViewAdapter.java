/*
 * Feeds a RecyclerView from a list of Typeable rows, each drawn as a shimmering loading
 * placeholder, a tappable retry row or a tutorial card. getItemViewType maps each row's Type to a
 * view-type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it in. Tutorial cards show title, formatted date, a "new" badge, a favorites icon read from the
 * shared FavoritesStore, and a thumbnail loaded with Glide. The clickedId field is shared by every
 * bound card so that only one card at a time reacts to touches and clicks. The item-click listener
 * must be set before cards are bound, since it is only attached during binding.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.views.SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<TutorialsRecyclerViewAdapter.TutorialsBaseHolder> {
    /**
     * View-type constants returned by getItemViewType; any other Type maps to -1, which matches
     * none of these.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_TUTORIAL = 1;
    private static final int TYPE_RETRY = 2;

    /**
     * Own copy of the rows, so later changes to the list passed to the constructor do not reach
     * the adapter.
     */
    private List<Typeable> tutorialsListItems;
    /**
     * Application context, used for Glide loads.
     */
    private Context context;
    /**
     * Id of the tutorial card currently being pressed, or null when none is; set on ACTION_DOWN,
     * cleared on ACTION_UP, ACTION_CANCEL or a delivered click, and while set, touches and clicks
     * on any other card are ignored.
     */
    private String clickedId = null;

    private OnItemClickedListener onItemClickedListener;
    private OnRetryPositionClickedListener onRetryPositionClickedListener;
    private FavoritesStore favoritesStore;

    /**
     * Constructor.
     *
     * @param context            App context
     * @param tutorialsListItems Tutorial data
     */
    public TutorialsRecyclerViewAdapter(Context context, List<Typeable> tutorialsListItems) {
        this.tutorialsListItems = new ArrayList<>(tutorialsListItems);
        this.context = context.getApplicationContext();
        // getInstance throws unless FavoritesStore.init has already run, so the adapter can only
        // be built after that.
        this.favoritesStore = FavoritesStore.getInstance();
    }

    /**
     * Empty constructor.
     *
     * @param context App context
     */
    public TutorialsRecyclerViewAdapter(Context context) {
        this(context, new ArrayList<Typeable>());
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setOnRetryPositionClickedListener(OnRetryPositionClickedListener onRetryPositionClickedListener) {
        this.onRetryPositionClickedListener = onRetryPositionClickedListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a row whose getType is RETRY yields 2.
        return tutorialsListItems.get(position).getType() == Type.LOADING ? TYPE_LOADING :
               tutorialsListItems.get(position).getType() == Type.TUTORIAL ? TYPE_TUTORIAL :
               tutorialsListItems.get(position).getType() == Type.RETRY ? TYPE_RETRY : -1;
    }

    @Override
    public TutorialsBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType is not one of the three constants.
        TutorialsBaseHolder viewHolder = null;

        if (viewType == TYPE_TUTORIAL) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params while leaving attachment to the RecyclerView.
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_item_tutorials, parent, false);

            viewHolder = new TutorialsViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_item_tutorials_loading, parent, false);

            viewHolder = new LoadingViewHolder(v);
        } else if (viewType == TYPE_RETRY) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_item_tutorials_retry, parent, false);

            viewHolder = new RetryViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return tutorialsListItems.size();
    }

    @Override
    public void onBindViewHolder(final TutorialsBaseHolder viewHolder, final int position) {

        // Uses the same mapping as getItemViewType to decide which holder cast below applies.
        int viewType = getItemViewType(position);

        if (viewType == TYPE_LOADING) {

            final LoadingViewHolder holder = (LoadingViewHolder) viewHolder;
            // The shimmer is started again on every bind of a loading row.
            holder.shimmerFrame.startShimmerAnimation();

        } else if (viewType == TYPE_RETRY) {
            // The listener field is read at click time, so a retry listener set after binding
            // still receives clicks.
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryPositionClickedListener != null) {
                        // Passes the holder's current position, which stays right when rows above
                        // it change without a new bind.
                        onRetryPositionClickedListener.onRetryPositionClicked(viewHolder.getAdapterPosition());
                    }
                }
            });
            // The touch animation runs on the inner content frame rather than on the whole row.
            viewHolder.itemView.setOnTouchListener(new SimpleScaleSnappyAnimationTouchListener(1D, ((RetryViewHolder) viewHolder).contentView));

        } else if (viewType == TYPE_TUTORIAL) {

            final TutorialsViewHolder holder = (TutorialsViewHolder) viewHolder;
            // Relies on every TUTORIAL row being a TutorialType.
            final Tutorial item = ((TutorialType) tutorialsListItems.get(position)).tutorial;

            holder.titleTextView.setText(item.getTitle());
            // Gives an abbreviated month name, an unpadded day and a four-digit year, in English
            // whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            String formattedDate = sdf.format(item.getDateCreated());
            holder.dateTextView.setText(formattedDate);

            holder.dateTextViewSubFrame.setText(formattedDate);

            // Holders are recycled, so each bind resets the card to its loading look before the
            // thumbnail request below: secondary background, loading star shown, title frame and
            // date overlay hidden.
            holder.cardViewLinearLayout.setBackgroundResource(R.color.colorSecondary);
            holder.loadingStarImageView.setVisibility(View.VISIBLE);
            holder.titleFrame.setVisibility(View.GONE);
            holder.dateTextView.setVisibility(View.GONE);

            holder.thumbnailImageView.setContentDescription(item.getTitle());

            // check if this item is new - if so show the "New" icon
            long tutorialTimeMillis = new Date().getTime() - item.getDateCreated().getTime();
            // toDays truncates, so an age of 47 hours gives 1 and shows the badge, while 48 hours
            // gives 2 and hides it; a creation time in the future gives a negative age, which also
            // shows it.
            long tutorialTimeDays = TimeUnit.MILLISECONDS.toDays(tutorialTimeMillis);
            if (tutorialTimeDays < 2) {
                holder.newBadgeImageView.setVisibility(View.VISIBLE);
            } else {
                holder.newBadgeImageView.setVisibility(View.GONE);
            }

            // show/hide the faves icon
            if (favoritesStore.isFaved(item.getId())) {
                holder.favoritesIconImageView.setVisibility(View.VISIBLE);
            } else {
                holder.favoritesIconImageView.setVisibility(View.GONE);
            }


            // With no listener at bind time, no click listener is attached here.
            if (onItemClickedListener != null) {
                holder.view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A click goes through only when no card is held or this card is the held
                        // one; clickedId is cleared before notifying.
                        if (clickedId == null || clickedId.equals(item.getId())) {
                            clickedId = null;
                            onItemClickedListener.onItemClicked(v, item);
                        }
                    }
                });
            }
            // A fresh spring listener is made on each bind and kept on the holder for the touch
            // listener below.
            holder.springListener = new SimpleScaleSnappyAnimationTouchListener(0.65F);
            holder.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on other cards while one card is held are neither animated nor
                    // tracked.
                    if (clickedId == null || clickedId.equals(item.getId())) {
                        holder.springListener.onTouch(holder.view, event);


                        // ACTION_DOWN claims the card for this tutorial id; ACTION_UP and
                        // ACTION_CANCEL release it, and the up clears clickedId before the click
                        // listener runs.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                clickedId = item.getId();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                clickedId = null;
                                break;
                            default:

                        }
                    }


                    // Returning false leaves the event to the view's own touch handling, which is
                    // what delivers the click to the OnClickListener.
                    return false;
                }
            });

            // The title frame stays visible while the thumbnail loads, undoing the GONE set above.
            holder.titleFrame.setVisibility(View.VISIBLE);
            // Loads the thumbnail as a center-cropped bitmap, caching both the source and the
            // transformed result on disk.
            Glide.with(context)
                 .load(item.getThumbnailUrl())
                 .asBitmap()
                 .centerCrop()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .into(new BitmapImageViewTarget(holder.thumbnailImageView) {
                     @Override
                     public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                         // super puts the bitmap into the ImageView; then the title frame and
                         // loading star go away and the date overlay appears.
                         super.onResourceReady(resource, anim);
                         holder.titleFrame.setVisibility(View.GONE);
                         holder.loadingStarImageView.setVisibility(View.GONE);
                         holder.dateTextView.setVisibility(View.VISIBLE);
                     }

                     @Override
                     public void onLoadFailed(Exception e, Drawable errorDrawable) {
                         super.onLoadFailed(e, errorDrawable);

                         // On failure the title frame stays shown and the loading star is left
                         // visible.
                         holder.titleFrame.setVisibility(View.VISIBLE);
                     }
                 });

        }
    }

    public void swap(List<Typeable> items) {
        // Replaces the contents of the adapter's own list in place with the given rows.
        tutorialsListItems.clear();
        tutorialsListItems.addAll(items);
    }

    /**
     * Callback for a click on a tutorial card, given the clicked view and its Tutorial.
     */
    public static abstract class OnItemClickedListener {
        public abstract void onItemClicked(View view, Tutorial item);
    }

    /**
     * Callback for a click on a retry row, given that row's current adapter position.
     */
    public static abstract class OnRetryPositionClickedListener {
        public abstract void onRetryPositionClicked(int position);
    }

    /**
     * Common holder type so one adapter can hold all three row kinds.
     */
    abstract static class TutorialsBaseHolder extends RecyclerView.ViewHolder {

        public TutorialsBaseHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each card's child views once, when the card is inflated.
     */
    private static class TutorialsViewHolder extends TutorialsBaseHolder {
        public View view;
        public ImageView thumbnailImageView;
        public ImageView loadingStarImageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView dateTextViewSubFrame;
        public ViewGroup cardViewLinearLayout;
        public View favoritesIconImageView;
        public ImageView newBadgeImageView;
        public View titleFrame;

        /**
         * Replaced on each bind and driven by the card's touch listener.
         */
        public SimpleScaleSnappyAnimationTouchListener springListener;


        public TutorialsViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            thumbnailImageView = (ImageView) view.findViewById(R.id.listItemTutorialsViewThumbnail);
            loadingStarImageView = (ImageView) view.findViewById(R.id.listItemTutorialsViewLoadingStar);
            titleTextView = (TextView) view.findViewById(R.id.listItemTutorialsTextViewTitle);
            dateTextView = (TextView) view.findViewById(R.id.listItemTutorialsTextViewDate);
            dateTextViewSubFrame = (TextView) view.findViewById(R.id.listItemTutorialsTextViewSubFrameDate);
            cardViewLinearLayout = (ViewGroup) view.findViewById(R.id.listItemTutorialsCardViewLinearLayout);
            favoritesIconImageView = view.findViewById(R.id.cardFaveIcon);
            titleFrame = view.findViewById(R.id.listItemTutorialsTextViewTitleFrame);
            newBadgeImageView = (ImageView) view.findViewById(R.id.cardNewBadge);
        }
    }

    private static class LoadingViewHolder extends TutorialsBaseHolder {
        public ShimmerFrameLayout shimmerFrame;
        public View v;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            shimmerFrame = (ShimmerFrameLayout) itemView.findViewById(R.id.tutorialsShimmerFrame);
            v = itemView;
        }
    }

    private static class RetryViewHolder extends TutorialsBaseHolder {
        public View v;
        /**
         * The frame that the retry row's touch animation scales.
         */
        public final View contentView;

        public RetryViewHolder(View itemView) {
            super(itemView);

            v = itemView;
            contentView = v.findViewById(R.id.tutorialsRetryContentFrame);
        }
    }
}
