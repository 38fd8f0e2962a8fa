/*
 * A fragment that shows a paged list of tutorials in a RecyclerView, laid out as a horizontal
 * paged grid or a vertical grid. The arguments bundle carries the title, orientation, retrievable
 * and callback flag. onCreate reads them and requests the first page. Each response goes into a
 * TutorialPagesManager, and refreshAdapter copies that manager's list into the adapter. A scroll
 * listener requests later pages as the user nears them. A host that implements
 * ListFragmentInteractionListener is told of load start and finish, the total count and the
 * available filters, and can hook its own scroll listener.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.SearchPage;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.TutorialPageRetrievable;
import com.teltefen.quiltingtutorialsapp.views.GridMarginDecoration;
import com.teltefen.quiltingtutorialsapp.views.LinearLayoutPagerManager;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.talvetra.msqc_core_android.api.Client;
import com.talvetra.msqc_core_android.views.SpringAnimationSlide;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class TutorialsListFragment extends Fragment {

    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_RETRIEVABLE = "EXTRA_RETRIEVABLE";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_SHOULD_CALLBACK = "EXTRA_SHOULD_CALLBACK";
    /**
     * Page size shared by the pages manager and by the scroll listener that splits adapter
     * positions into pages, so both use the same boundaries.
     */
    private static final int PER_PAGE = 30;
    private RecyclerView.ItemDecoration decoration;
    private String title;
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Set when a response shows the last page or no items. While set, downloadTutorials sends
     * nothing; only reset() clears it for good.
     */
    private boolean noMorePages = false;
    /**
     * onCreate and reset() both request this page, and both start it at 0.
     */
    private int currentPage = 0;
    /**
     * Stays true until a response with items arrives. While true, each download marks page 0 as
     * loading, and initViews does not attach the page scroll listener.
     */
    private boolean firstLoad = true;
    /**
     * -1 means no response has been handled yet; triggerCallbacks only reports counts of 0 or
     * more.
     */
    private int totalCount = -1;
    /**
     * When false, the host is not told counts or filters, but it still gets onLoadStarted and
     * onLoadFinished.
     */
    private boolean shouldCallback = true;

    /*
     * Connects data to views
     */
    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;
    /*
     * Layout manager that controls the generation of views in the recyclerView
     */
    private RecyclerView.LayoutManager tutorialsLayoutManager;
    /*
     * Synchronizes the info coming from retreivable with the info needed to display that
     */
    private TutorialPagesManager tutorialPagesManager;
    /*
     * Actually retrieves the data
     */
    private TutorialPageRetrievable retrievable;
    /*
     * Shown when no tutorials are available
     */
    private View emptyView;
    /*
     * Called when the position of the next page is reached for downloading stuff as necessary
     */
    private ScrollListener onPositionReachedListener;
    /*
     * The actual recycler view showing all the layoutters
     */
    private RecyclerView tutorialsListRecyclerView;
    /*
     * Used in the case that this class is being controlled by a parent activity rather than controlling
     * itself
     */
    private ListFragmentInteractionListener listener;

    /*
     * Callbackish business
     */

    protected static Bundle getArgumentsBundleFor(String title, Orientation orientation, TutorialPageRetrievable retrievable) {
        // Orientation and retrievable are stored as Serializable so they stay in the fragment
        // arguments; onCreate reads them back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putSerializable(EXTRA_ORIENTATION, orientation);
        bundle.putSerializable(EXTRA_RETRIEVABLE, retrievable);
        return bundle;
    }

    /**
     * Adds the callback flag. Without this key, onCreate leaves shouldCallback at true.
     */
    protected static Bundle getArgumentsBundleFor(String title, Orientation orientation, TutorialPageRetrievable retrievable, boolean shouldCallback) {
        Bundle bundle = getArgumentsBundleFor(title, orientation, retrievable);
        bundle.putBoolean(EXTRA_SHOULD_CALLBACK, shouldCallback);
        return bundle;
    }

    /*
     * Static constructors
     */

    public static TutorialsListFragment getInstance(@Nullable String title, Orientation o, TutorialPageRetrievable retrievable) {
        // The arguments are set before the fragment is added. A null title hides the label row in
        // onCreateView.
        TutorialsListFragment tutorialsListFragment = new TutorialsListFragment();
        tutorialsListFragment.setArguments(getArgumentsBundleFor(title, o, retrievable));
        return tutorialsListFragment;
    }

    public static TutorialsListFragment getInstance(@Nullable String title, Orientation o, TutorialPageRetrievable retrievable, boolean shouldCallback) {
        // Same as the three-argument factory, but it can turn off the count and filter callbacks
        // to the host.
        TutorialsListFragment tutorialsListFragment = new TutorialsListFragment();
        tutorialsListFragment.setArguments(getArgumentsBundleFor(title, o, retrievable, shouldCallback));
        return tutorialsListFragment;
    }

    /*
     * Fragment lifecycle
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new instance starts with an empty pages manager sized to PER_PAGE.
        tutorialPagesManager = new TutorialPagesManager(PER_PAGE);

        // A retained fragment keeps this object, including its pages manager and loaded data,
        // across configuration changes, and onCreate does not run again. Only the views are
        // rebuilt in onCreateView, so pages are not downloaded again.
        setRetainInstance(true);

        Bundle extras = getArguments();
        // A key that is absent leaves the field at its default: horizontal orientation and
        // callbacks on.
        if (extras != null) {
            title = extras.getString(EXTRA_TITLE);
            if (extras.containsKey(EXTRA_ORIENTATION)) {
                orientation = (Orientation) extras.getSerializable(EXTRA_ORIENTATION);
            }
            if (extras.containsKey(EXTRA_RETRIEVABLE)) {
                retrievable = (TutorialPageRetrievable) extras.getSerializable(EXTRA_RETRIEVABLE);
            }
            if (extras.containsKey(EXTRA_SHOULD_CALLBACK)) {
                shouldCallback = extras.getBoolean(EXTRA_SHOULD_CALLBACK);
            }
        }

        // Reaching page N of the adapter positions requests page N + 1. For example, reaching the
        // middle of page 0 downloads page 1, because page 0 was already requested in onCreate.
        onPositionReachedListener = new OnNewPageReachedListener(PER_PAGE) {
            @Override
            protected void onPageReached(int pageNumber) {
                downloadTutorials(pageNumber + 1);
            }
        };

        firstLoad = true;
        // This first request is sent before any view exists. refreshAdapter does nothing while the
        // adapter is null, and the data waits in the pages manager until initViews copies it in.
        downloadTutorials(currentPage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the container only supplies layout parameters.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tutorials_list, container, false);

        // The empty-state layout is attached inside the root. Subclasses can change it through
        // getNoResultsResource and getNoResultsViewID, and that ID must exist in the layout
        // because it is used just below.
        inflater.inflate(getNoResultsResource(), view, true);
        emptyView = view.findViewById(getNoResultsViewID());

        final View arrowView = view.findViewById(R.id.tutorialsPlaylistLabelArrow);
        final View labelHolder = view.findViewById(R.id.tutorialsListLabelHolder);
        labelHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLabelClicked(TutorialsListFragment.this);
                }
            }
        });
        // The arrow slides on press and springs back on release or cancel. The listener returns
        // false, so the event is not consumed and the click listener above still fires.
        labelHolder.setOnTouchListener(new View.OnTouchListener() {

            Spring animationArrow = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The Spring is kept so that release can send it back to 0.
                        animationArrow = SpringAnimationSlide.animateSnappy(arrowView, 100, false, null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (animationArrow != null) {
                            animationArrow.setEndValue(0);
                        }
                        break;
                }
                return false;
            }
        });

        // Hidden by default; it is shown again below only if a finished load found nothing.
        emptyView.setVisibility(View.GONE);
        tutorialsListRecyclerView = (RecyclerView) view.findViewById(R.id.tutorialsListRecyclerViewList);

        initViews();

        // On first attach the recycler view does not exist yet, so onAttach cannot add the host's
        // scroll listener; it is added here once the view is built.
        if (listener != null && listener.getScrollListener() != null) {
            tutorialsListRecyclerView.removeOnScrollListener(null);
            tutorialsListRecyclerView.addOnScrollListener(listener.getScrollListener());
        }

        if (title != null) {
            ((TextView) view.findViewById(R.id.tutorialsListTextViewLabel)).setText(title);
        } else {
            view.findViewById(R.id.tutorialsListLabelHolder).setVisibility(View.GONE);
        }

        // A retained fragment whose earlier load found nothing shows the empty state again on its
        // rebuilt views.
        if (noMorePages && tutorialPagesManager.isEmpty()) {
            showEmpty();
        }

        return view;
    }

    public TutorialPageRetrievable getRetrievable() {
        return retrievable;
    }

    /**
     * A new pages manager drops every loaded and placeholder item. Setting firstLoad again makes
     * the next page refill the placeholders and re-add the scroll listener. The list replaces an
     * empty view that an earlier load showed.
     */
    public void reset() {
        if (tutorialsListRecyclerView != null) {
            tutorialsListRecyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        tutorialPagesManager = new TutorialPagesManager(PER_PAGE);
        currentPage = 0;
        noMorePages = false;
        firstLoad = true;
        // noMorePages is cleared before this call; otherwise downloadTutorials would send nothing.
        downloadTutorials(currentPage);
    }

    public void refresh() {
        // Only redraws the adapter's current list without fetching the pages manager's list again.
        // It needs onCreateView to have run first.
        tutorialsListRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement the interface leaves listener null, and the fragment
        // then works without host callbacks.
        try {
            listener = (ListFragmentInteractionListener) context;

            if (tutorialsListRecyclerView != null && listener.getScrollListener() != null) {
                tutorialsListRecyclerView.addOnScrollListener(listener.getScrollListener());
            }
            // Sends the count and filters already loaded to the new host, for example after a
            // retained fragment is attached again.
            triggerCallbacks();
        } catch (ClassCastException e) {
            // Fail silently
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host's scroll listener is removed before the reference is dropped, so the view no
        // longer calls into a detached host.
        if (tutorialsListRecyclerView != null && listener != null) {
            tutorialsListRecyclerView.removeOnScrollListener(listener.getScrollListener());

        }
        listener = null;
    }

    /*
     * Pretty stuff
     */

    /**
     * Shows the empty state in this screen
     */
    private void showEmpty() {
        // Null checks let this run from a load callback before the views exist or after they are
        // gone.
        if (tutorialsListRecyclerView != null) {
            tutorialsListRecyclerView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * HORIZONTAL builds a LinearLayoutPagerManager, and VERTICAL builds a GridLayoutManager with
     * the configured column count.
     */
    enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Needs tutorialsListRecyclerView to be assigned first. It does nothing without a context.
     */
    private void initViews() {
        final Context context = getContext();
        if (context != null) {
            setOrientation(orientation);

            tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(context);
            tutorialsRecyclerViewAdapter.setOnItemClickedListener(new TutorialsRecyclerViewAdapter.OnItemClickedListener() {
                @Override
                public void onItemClicked(View v, Tutorial item) {
                    // The whole tutorial is passed as an extra, so TutorialActivity gets the item
                    // itself rather than just a position.
                    Intent intent = new Intent(context, TutorialActivity.class);
                    intent.putExtra(TutorialActivity.KEY_TUTORIAL, item);
                    startActivity(intent);
                }
            });
            tutorialsRecyclerViewAdapter.setOnRetryPositionClickedListener(new TutorialsRecyclerViewAdapter.OnRetryPositionClickedListener() {
                @Override
                public void onRetryPositionClicked(int position) {
                    retryPage(position);
                }
            });
            tutorialsListRecyclerView.setAdapter(tutorialsRecyclerViewAdapter);
            OverScrollDecoratorHelper.setUpOverScroll(tutorialsListRecyclerView, orientation == Orientation.HORIZONTAL
                    ? OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL : OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            // Copies in whatever the pages manager already holds, including pages that arrived
            // before the view existed.
            refreshAdapter();
            if (tutorialPagesManager.isEmpty()) {
                showEmpty();
            }
            // If the first page already came in before the views existed, the page listener is
            // attached here. Otherwise downloadTutorials attaches it on the first response that
            // has items.
            if (!firstLoad) {
                tutorialsListRecyclerView.addOnScrollListener(onPositionReachedListener);
            }
        }
    }

    protected void retryPage(int position) {
        // The adapter position is mapped back to its page, and the page is marked loading before
        // the request goes out, so the retry slot shows progress. noMorePages is lifted for this
        // request, so a failed page is fetched again after the last page has come.
        int page = tutorialPagesManager.getPageNumberForTutorialPosition(position);
        tutorialPagesManager.startLoadingPage(page);
        boolean lastPageReached = noMorePages;
        noMorePages = false;
        downloadTutorials(page);
        // Restoring the old value keeps the lift limited to this single retry request.
        noMorePages = lastPageReached;
        refreshAdapter();
    }

    @LayoutRes
    protected int getNoResultsResource() {
        return R.layout.view_tutorials_empty;
    }

    @IdRes
    protected int getNoResultsViewID() {
        return R.id.viewTutorialsEmpty;
    }

    public void setOrientation(Orientation o) {
        orientation = o;

        // Writing the orientation into the arguments lets a recreated fragment keep it. This needs
        // the fragment to have arguments, which both getInstance factories set.
        getArguments().putSerializable(EXTRA_ORIENTATION, o);

        // The old decoration is removed before a new one is added, so margins do not stack when
        // this is called again.
        if (decoration != null) {
            tutorialsListRecyclerView.removeItemDecoration(decoration);
        }
        if (getContext() != null) {
            final Context context = getContext();

            // The column count comes from resources, so it can differ by configuration.
            final int colCount = context.getResources().getInteger(R.integer.activity_tutorials_col_count);
            if (orientation == Orientation.VERTICAL) {
                tutorialsLayoutManager = new GridLayoutManager(context, colCount);
                decoration = new GridMarginDecoration(
                        getResources().getDimensionPixelSize(R.dimen.activity_tutorials_global_padding),
                        false);
            } else {
                tutorialsLayoutManager = new LinearLayoutPagerManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false, colCount);
                ((GridLayoutManager) tutorialsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The span size is 2 when colCount is 1 or below 1, and 1 when colCount is
                        // 2 or more. For example, colCount 1 gives 2 and colCount 3 gives 1.
                        return colCount == 1 ? 2 : (colCount >= 2 ? 1 : 2);
                    }
                });
                tutorialsListRecyclerView.removeItemDecoration(null);
                decoration = new GridMarginDecoration(
                        getResources().getDimensionPixelSize(R.dimen.activity_tutorials_global_padding),
                        false);
            }

            // The layout manager is set after the decoration, so both apply together on the next
            // layout.
            tutorialsListRecyclerView.addItemDecoration(decoration);

            tutorialsListRecyclerView.setLayoutManager(tutorialsLayoutManager);
        }

    }

    private void downloadTutorials(final int pageNumber) {
        // Once noMorePages is set, every later scroll-triggered request is ignored until reset()
        // clears the flag. Retries lift it for their own request.
        if (!noMorePages) {
            // During the first load only page 0 is marked loading, whatever pageNumber is, and the
            // adapter is refreshed so its loading state appears before any data.
            if (firstLoad) {
                tutorialPagesManager.startLoadingPage(0);
                refreshAdapter();
            }

            if (listener != null) {
                listener.onLoadStarted();
            }

            // Results are applied only to the pages manager and views. The requested pageNumber is
            // captured so each response is stored under the page it was asked for.
            retrievable.retrieveTutorialPage(pageNumber, new Client.Callback<Page<Tutorial>>() {
                @Override
                public void onSuccess(Page<Tutorial> page) {
                    if (page != null) {
                        final List<Tutorial> items = page.data;
                        int newTotalCount = page.paginationData.total;
                        // A listener is told the count only when it changes. totalCount starts at
                        // -1, so the first response always reports it. It is kept without a
                        // listener too, so triggerCallbacks reports it on the next attach.
                        if (newTotalCount != totalCount) {
                            totalCount = newTotalCount;
                            if (listener != null && shouldCallback) {
                                listener.onTutorialCountUpdated(totalCount);
                            }
                        }
                        // Search responses also carry facets and sortings. The sortings are copied
                        // into a new ArrayList before they go to the host.
                        if (page instanceof SearchPage) {
                            final SearchPage<Tutorial> searchPage = (SearchPage<Tutorial>) page;
                            if (listener != null && shouldCallback) {
                                listener.onFiltersUpdated(searchPage.getFacets(), new ArrayList<>(searchPage.getSortings()), searchPage.getAppliedSorting());
                            }
                        }

                        if (items != null && items.size() > 0) {
                            if (firstLoad) {
                                firstLoad = false;
                                // This receives the count of items not yet loaded and the server
                                // page size. For example, a total of 100 with 30 items returned
                                // passes 70.
                                tutorialPagesManager.fillLoadingForTotalCount(page.paginationData.total - items.size(), page.paginationData.per_page);
                                //in case it got marked unfull in the meantime
                                onPositionReachedListener.reset();
                                if (tutorialsListRecyclerView != null) {
                                    // The page listener is attached only after real items exist,
                                    // so an empty list cannot trigger requests for later pages.
                                    tutorialsListRecyclerView.addOnScrollListener(onPositionReachedListener);
                                }
                            }

                            tutorialPagesManager.finishLoadingPage(pageNumber, page);
                        } else if (page.paginationData.total_pages == 0 && page.paginationData.count == 0) {
                            //Nothing aka empty
                            noMorePages = true;
                            showEmpty();
                            tutorialPagesManager.setEmpty();
                        } else {
                            //Not really an empty situation, but don't want to
                            //call on success again.
                            noMorePages = true;
                        }
                        refreshAdapter();

                        // This ends paging even after items were stored. For example, current_page
                        // 4 with total_pages 4 sets noMorePages, so later scroll triggers send
                        // nothing.
                        if (page.paginationData.current_page >= page.paginationData.total_pages) {
                            noMorePages = true;
                        }

                        if (listener != null) {
                            listener.onLoadFinished();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // The failed page is marked with an error so the adapter can show a retry
                    // item, whose click reaches retryPage. noMorePages is left unchanged, so later
                    // pages can still load.
                    tutorialPagesManager.pageError(pageNumber);
                    refreshAdapter();

                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                }
            });
        }
    }

    int getLoadingResource() {
        return R.layout.view_loading_layout;
    }

    int getLoadingViewID() {
        return R.id.tutorialsViewLoading;
    }

    /**
     * Call this to trigger callbacks to our parent. This only happens automatically when
     * the fragment doesn't have a null callback field, so this lets us get around that.
     */
    public void triggerCallbacks() {
        if (listener != null && shouldCallback) {
            if (tutorialPagesManager != null) {
                listener.onFiltersUpdated(tutorialPagesManager.getFacets(), tutorialPagesManager.getSorting(), tutorialPagesManager.getAppliedSorting());
            }

            // The count is sent only after a response has set it; the initial -1 is never
            // reported.
            if (tutorialPagesManager != null && totalCount >= 0) {
                listener.onTutorialCountUpdated(totalCount);
            }
        }
    }

    /*
     * Inner implementations
     */

    private void refreshAdapter() {
        // Does nothing before initViews creates the adapter. Otherwise it replaces the whole list
        // and redraws everything.
        if (tutorialsRecyclerViewAdapter != null) {
            tutorialsRecyclerViewAdapter.swap(tutorialPagesManager.getListOfTutorialsForAdapter());
            tutorialsRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Interfaces, enums, and abstract listeners galore.
     */

    /*
     * Listener definitions
     */

    public interface ListFragmentInteractionListener {
        /**
         * The values come either from a SearchPage response or, through triggerCallbacks, from the
         * pages manager.
         */
        void onFiltersUpdated(List<Facet> facets, List<Sorting> sortings, Sorting appliedSorting);

        void onTutorialCountUpdated(int tutorialCount);

        void onLoadStarted();

        void onLoadFinished();

        /**
         * When this returns null, the fragment adds no host scroll listener.
         */
        @Nullable
        RecyclerView.OnScrollListener getScrollListener();

        /**
         * Called when the title row is tapped; the fragment passes itself so a host with several
         * lists can tell them apart.
         */
        void onLabelClicked(TutorialsListFragment listFragment);

    }

    /**
     * Adds reset so a listener that has fired can be armed again.
     */
    private abstract class ScrollListener extends RecyclerView.OnScrollListener {
        public abstract void reset();
    }

    /**
     * Fires onItemReached once when a forward scroll brings a target position into view. With
     * fromStart false, itemPosition 5 and 100 items, the target is 95, so it fires once the first
     * visible position plus the visible count reaches 95.
     */
    private abstract class OnPositionReachedListener extends ScrollListener {
        private final Object lock = new Object();
        private int visibleItemCount;
        private int totalItemCount;
        private int pastVisibleItems;
        private int position;
        private boolean reached = false;
        private int itemPosition;
        private boolean fromStart;
        private Orientation orientation;

        public OnPositionReachedListener(Orientation orientation, int position, boolean fromStart) {
            super();
            this.itemPosition = position;
            this.fromStart = fromStart;
            this.orientation = orientation;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int vector;
            if (orientation == Orientation.VERTICAL) {
                vector = dy;
            } else {
                vector = dx;
            }
            // Only forward scrolling on the list's own axis is checked; backward or cross-axis
            // scrolls are ignored.
            if (vector > 0)
            {
                visibleItemCount = tutorialsLayoutManager.getChildCount();
                totalItemCount = tutorialsLayoutManager.getItemCount();
                // The cast works for both layout managers built in setOrientation, because the
                // horizontal one is used as a GridLayoutManager, which extends
                // LinearLayoutManager.
                pastVisibleItems = ((LinearLayoutManager) tutorialsLayoutManager).findFirstVisibleItemPosition();

                position = fromStart ? itemPosition : totalItemCount - itemPosition;

                synchronized (lock)
                {
                    if (!reached)
                    {
                        if ((visibleItemCount + pastVisibleItems) >= position)
                        {
                            reached = true;
                            onItemReached();
                        }
                    }
                }
            }
        }

        protected abstract void onItemReached();

        @Override
        public void reset()
        {
            // Clears the latch so the next qualifying scroll fires onItemReached again.
            reached = false;
        }
    }

    /**
     * Splits the position just past the visible items into a page and an offset using perPage.
     * With perPage 30, 10 first visible and 6 visible, the position is 16: page 0, offset 16 ≥ 15,
     * so page 0 fires.
     */
    private abstract class OnNewPageReachedListener extends ScrollListener {
        /**
         * Starting at -1 lets page 0 count as newly reached.
         */
        private static final int INITIAL_PAGE = -1;
        private final int perPage;

        protected OnNewPageReachedListener(int perPage) {
            super();
            this.perPage = perPage;
        }

        private int currentPage = INITIAL_PAGE;
        private int visibleItemCount;
        private int pastVisibleItems;
        private int position;


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            visibleItemCount = tutorialsLayoutManager.getChildCount();
            pastVisibleItems = ((LinearLayoutManager) tutorialsLayoutManager).findFirstVisibleItemPosition();

            position = (visibleItemCount + pastVisibleItems);
            int page = position / perPage;
            int pagePosition = position % perPage;

            //more than halfway through the page
            final boolean threshholdReached =
                    (pagePosition >= perPage/2 &&
                            page > currentPage);
            // A scroll that jumps past the next page fires without waiting for the halfway mark.
            // For example, currentPage 0 and position 95 give page 3, which is greater than 1.
            final boolean pageReached = page > (currentPage + 1);
            if (threshholdReached || pageReached) {
                // Every skipped page is reported in order. For example, going from 0 to 3 calls
                // onPageReached for 1, 2 and 3, which downloads pages 2, 3 and 4.
                for (int i = currentPage + 1; i <= page; i++) {
                    onPageReached(i);
                }
                currentPage = page;
            }
        }

        protected abstract void onPageReached(int pageNumber);

        @Override
        public void reset() {
            // downloadTutorials calls this when the first page with items arrives, so page
            // counting starts over for the new list.
            currentPage=INITIAL_PAGE;
        }


    }

}
