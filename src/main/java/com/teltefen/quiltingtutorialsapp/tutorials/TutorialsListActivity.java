/*
 * Runs the tutorials screen, which has a home page with a newest-tutorials list, a browse frame
 * that holds a search or favorites list, and a sliding selector panel for filters and sorting. The
 * State field records which of these is active. Click listeners, the search editor action, the
 * filter callbacks and onBackPressed move between states and swap fragments in the browse frame.
 * One SearchRetrievable holds the query, filters and sorting, and each change to it reloads the
 * search fragment and rebuilds the applied-filter chips. List fragments report load progress,
 * result counts and available facets back through the listener methods, and a stored timestamp
 * makes the home list reload once it is more than an hour old.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.analytics.DailyLaunchTracker;
import com.teltefen.quiltingtutorialsapp.analytics.QuiltingTutorialsAnalytics;
import com.teltefen.quiltingtutorialsapp.analytics.ScreenSizeTracker;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.application.AppActivity;
import com.teltefen.quiltingtutorialsapp.application.SplitTestingController;
import com.teltefen.quiltingtutorialsapp.brand.BrandStore;
import com.teltefen.quiltingtutorialsapp.brand.BrandUpdateActivity;
import com.teltefen.quiltingtutorialsapp.settings.QuiltingTutorialsSettingsActivity;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.BeginnerTutorialsRetrievable;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.FavoritesRetrievable;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.JennyFacetRetrievable;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.NewestTutorialsRetrievable;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.RobFacetRetrievable;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.SearchRetrievable;
import com.teltefen.quiltingtutorialsapp.views.BufferedScrollingActionBarBehavior;
import com.teltefen.quiltingtutorialsapp.welcome.WelcomeActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the list-fragment and filter-fragment listener interfaces, so the hosted
 * TutorialsListFragment and FilterFragment instances call back into this activity for loading,
 * counts, facets, sorting and filter choices.
 */
public class TutorialsListActivity extends AppActivity implements TutorialsListFragment.ListFragmentInteractionListener, FilterFragment.InteractionListener {

    /**
     * Rotation in degrees for the selector expand arrow; 0 when the panel is expanded and -180
     * otherwise, which flips the arrow.
     */
    private static final int EXPAND_BUTTON_ROTATION_EXPANDED = 0;
    private static final int EXPAND_BUTTON_ROTATION_COLLAPSED = -180;

    /**
     * SharedPreferences file name and key under which the home list's last load time is stored in
     * epoch milliseconds, written by trackDateLastLoaded and read by reloadPlaylistIfStale.
     */
    private static final String KEY_PREFERENCES_DATE_LAST_LOADED = "LAST_LOADED_DATE_KEY";
    private static final String KEY_DATE_LAST_LOADED = "DATE_KEY";

    private static final String PLAYLIST_FRAGMENT_TAG = "PLAYLIST_FRAGMENT_TAG";
    /**
     * Tag of the newest-tutorials list on the home page; onCreate looks it up so a recreated
     * activity does not add a second copy, and refreshFragment uses it in the home states.
     */
    private static final String NEWEST_TUTORIALS_TAG = "NEWEST_TUTORIALS_TAG";
    /**
     * Tag of whatever list currently fills the browse frame (search results or favorites); both
     * show methods remove the fragment under this tag before placing a new one.
     */
    private static final String NON_PLAYLIST_FRAGMENT_TAG = "NON_PLAYLIST_FRAGMENT_TAG";

    /**
     * Matched in onActivityResult to recognise the result of the welcome screen started by
     * doFirstLaunch.
     */
    private static final int REQUEST_CODE_WELCOME = 412;

    /**
     * HOME shows the home page, HOME_SEARCHING means the search bar was opened from home but
     * nothing was submitted yet, SEARCH shows results in the browse frame, and FAVORITES shows the
     * favorites list.
     */
    enum State {HOME, HOME_SEARCHING, SEARCH, FAVORITES}

    /**
     * Bundle keys for the screen state and the serialized search retrievable in
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String KEY_STATE = "STATE";
    private static final String KEY_RETRIEVABLE = "KEY_RETRIEVABLE";

    private View actionBarSelectorFrame;
    private View buySuppliesBarView;
    private View searchCover;
    private EditText searchEditText;

    private View noSearchResultsView;

    private ViewPager subBarPager;
    private View clearButton;
    private View searchButton;

    /**
     * Current screen state; set to HOME in onCreate, changed by the listeners and onBackPressed,
     * and restored from the saved bundle.
     */
    private State state;

    /**
     * Query, filters and sorting of the search; replaced with a new empty retrievable when a
     * search starts from home or is cleared, and saved across recreation.
     */
    private SearchRetrievable currentRetrievable;
    /**
     * Rebuilt on every updateViewsForCurrentRetrievable call and null until the first one, which
     * is why the panel listener checks it before use.
     */
    private AppliedFiltersAdapter appliedFiltersAdapter;
    private AppliedFiltersLayoutManager appliedFiltersLayoutManager;
    private SlidingUpPanelLayout slidingPanel;

    private View selectorExpandButton;

    /**
     * Shared with every list fragment through getScrollListener, so its counters add up scrolling
     * from whichever list is on screen.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener;
    private int searchResultTotalCount = 0;

    private ViewGroup playlistHolder;
    private ViewGroup browseFrame;
    private ViewGroup homepageFrame;
    private ViewGroup tutorialsSearchInterstitialFrame;

    /**
     * Shows the no-results view only once both that view and a result count are known.
     */
    private CountVisibilitySynchronizer countViewSynchronizer = new CountVisibilitySynchronizer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts in HOME; onRestoreInstanceState may overwrite this after onCreate returns.
        state = State.HOME;

        setContentView(R.layout.activity_tutorials);
        shouldHideActionItems = false;

        // A boolean resource that is true for landscape layouts makes the window fullscreen there.
        if (getResources().getBoolean(R.bool.is_landscape)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }


        // Gives the search methods an empty retrievable to work on before the user has searched
        // anything.
        currentRetrievable = new SearchRetrievable("");

        // initViews assigns searchButton and other fields, so it must run before the click
        // listener is set on searchButton below.
        initViews();
        initSelectorViews();

        findViewById(R.id.tutorialsLayoutFavorites).setOnClickListener(new OnFavoritesIconClickedListener());
        findViewById(R.id.tutorialsFavoritesBar).setOnClickListener(new OnFavoritesIconClickedListener());
        searchButton.setOnClickListener(new OnSearchClickedListener());

        // The two frames must be assigned before showHomePage runs further down.
        browseFrame = ((ViewGroup)findViewById(R.id.tutorialsFrameBrowse));
        homepageFrame = ((ViewGroup)findViewById(R.id.tutorialsHomePageFrame));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager brings back the tagged fragment
        // itself, so a new list is added only when none is found; otherwise two copies would be
        // stacked in the frame.
        Fragment fragment = fragmentManager.findFragmentByTag(NEWEST_TUTORIALS_TAG);
        if(fragment == null) {
            fragment = TutorialsListFragment.getInstance(
                    null,
                    TutorialsListFragment.Orientation.VERTICAL,
                    new NewestTutorialsRetrievable(),
                    true
            );

            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(R.id.tutorialsHomePageFrame, fragment, NEWEST_TUTORIALS_TAG);
            transaction
                    .commit();

            // The load time is recorded only when a fresh list is created, which resets the
            // one-hour staleness window.
            trackDateLastLoaded();
        }

        // May start the welcome screen for a result, which onActivityResult then handles.
        doFirstLaunch();
        doFirstBrandLaunch();

        // Without animation, so the home frame is simply made visible at startup.
        showHomePage();

        DailyLaunchTracker.trackLaunch(this);
        ScreenSizeTracker.trackScreenSize(this);

        // Set custom config values if applicable
        FirebaseRemoteConfig firebaseRemoteInstance = FirebaseRemoteConfig.getInstance();
        // Developer mode is off, so fetch calls honour their cache expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        firebaseRemoteInstance.setConfigSettings(configSettings);
        // Defaults from the XML resource apply until fetched values are activated.
        firebaseRemoteInstance.setDefaults(R.xml.remote_config_defaults);
        // Activates values fetched by firebaseFetch in an earlier onResume, so this launch uses
        // them.
        firebaseRemoteInstance.activateFetched();

        SplitTestingController.trackParticipation();
    }

    /**
     * Wires the selector panel. It starts hidden with touch dragging off, the hide button hides
     * it, the expand button toggles between collapsed and expanded, and a slide listener resizes a
     * padding view and keeps the arrow and the chip add button in step with the panel state.
     */
    private void initSelectorViews() {
        slidingPanel = ((SlidingUpPanelLayout)findViewById(R.id.sliding_layout));
        actionBarSelectorFrame = findViewById(R.id.tutorialsActionBarSelectionFrame);
        View selectorHideButton = findViewById(R.id.selectorHideButton);
        selectorExpandButton = findViewById(R.id.selectorExpandButton);

        ViewGroup appliedFiltersLayout = ((ViewGroup)findViewById(R.id.tutorialsAppliedFilters));
        appliedFiltersLayoutManager = new AppliedFiltersLayoutManager(appliedFiltersLayout);


        findViewById(R.id.tutorialsTextViewAppliedFilterLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterButtonClicked(v);
            }
        });

        // Stays gone until expandSearch shows it.
        actionBarSelectorFrame.setVisibility(View.GONE);

        selectorHideButton.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
        selectorHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        });

        // Touch is turned off, so the panel changes state only through the buttons and code paths
        // in this class.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setTouchEnabled(false);

        selectorExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only COLLAPSED leads to expanding; every other state, including EXPANDED,
                // collapses the panel.
                if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    expandSelector();
                } else {
                    collapseSelector();
                }
            }
        });

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            View v;

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Padding shrinks as the panel opens. With a panel 800 px tall and a collapsed
                // height of 100 px, offsetHeight is 700, so slideOffset 0.5 gives 700 - 350 = 350
                // and slideOffset 1 gives 0. A negative result is skipped rather than set as a
                // height.
                int offsetHeight = panel.getHeight() - slidingPanel.getPanelHeight();
                int newPadding = offsetHeight - ((int) (offsetHeight * slideOffset));
                if (newPadding < 0) {
                    return;
                }

                // Looked up on the first slide and kept in the field after that.
                if (v == null) {
                    v = findViewById(R.id.tutorialsDrawerPadding);
                }
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = newPadding;
                v.setLayoutParams(lp);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Snaps the arrow on every state change, including ones not started by
                // expandSelector or collapseSelector.
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    selectorExpandButton.setRotation(EXPAND_BUTTON_ROTATION_EXPANDED);
                } else {
                    selectorExpandButton.setRotation(EXPAND_BUTTON_ROTATION_COLLAPSED);
                }

                if (newState.equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                    // Show the add button in the applied filters only while the selector is hidden
                    // TODO Find a fancier solution
                    if (appliedFiltersAdapter != null) {
                        appliedFiltersAdapter.setShouldShowAddButton(true);
                        appliedFiltersAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (appliedFiltersAdapter != null) {
                        appliedFiltersAdapter.setShouldShowAddButton(false);
                        appliedFiltersAdapter.notifyDataSetChanged();
                    }
                }

                if (state == State.SEARCH && newState.equals(SlidingUpPanelLayout.PanelState.DRAGGING)) {
                }
            }
        });


        // Names the label as the part of the panel that acts as its drag handle.
        slidingPanel.setDragView(R.id.selectorLabelText);
    }

    /**
     * The empty view comes from initViews and the count from a fragment callback, at different
     * times; whichever arrives second triggers the sync, and until both exist nothing changes.
     */
    private class CountVisibilitySynchronizer {

        View emptyView;
        /**
         * Null means no count has been reported yet, which is kept apart from a real count of 0.
         */
        Integer count = null;

        public void setEmptyView(View emptyView)
        {
            this.emptyView = emptyView;
            syncCountAndViews();
        }

        public void setCount(Integer count)
        {
            this.count = count;
            syncCountAndViews();
        }

        private void syncCountAndViews(){
            if (emptyView != null && count != null){
                // The view shows only for zero results in the SEARCH state; a count of 0 in
                // FAVORITES, for example, leaves it gone.
                if (count == 0 && state == State.SEARCH) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Inflates four holder frames into playlistHolder, renumbers them with ids 1 to 4, and then
     * puts one horizontal list into each.
     */
    private void createNewHomepage() {
        final int PLAYLIST_COUNT = 4;

        // Create a view and set its id for each fragment we're going to load
        for(int i = 1; i <= PLAYLIST_COUNT; i++){
            // Because inflate attaches to playlistHolder and returns it, findViewById returns the
            // first frame still carrying the layout id; earlier frames were already renumbered, so
            // each pass finds the one just inflated.
            View frame = getLayoutInflater().inflate(R.layout.homepage_playlist_holder, playlistHolder, true).findViewById(R.id.homepageFragmentFrame);
            frame.setId(i);
        }

        // These strings are passed as the first getInstance argument and also serve as the
        // fragment tags.
        final String JENNY_DOAN_TAG = "Anna Sample";
        final String ROB_APPELL_TAG = "Mark Example";
        final String BEGINNERS_TAG = "For the Beginner";

        Fragment fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragment = fragmentManager.findFragmentByTag(NEWEST_TUTORIALS_TAG);
        // Runs only when the newest list is missing; frameId goes 1, 2, 3, 4 in the order the
        // fragments are placed.
        if(fragment == null) {
            int frameId = 1;
            fragment = TutorialsListFragment.getInstance(NEWEST_TUTORIALS_TAG, TutorialsListFragment.Orientation.HORIZONTAL, new NewestTutorialsRetrievable(), false);
            fragmentManager
                    .beginTransaction()
                    .add(frameId++, fragment, NEWEST_TUTORIALS_TAG)
                    .commit();

            fragment = TutorialsListFragment.getInstance(JENNY_DOAN_TAG, TutorialsListFragment.Orientation.HORIZONTAL, new JennyFacetRetrievable(), false);
            fragmentManager
                    .beginTransaction()
                    .replace(frameId++, fragment, JENNY_DOAN_TAG)
                    .commit();

            fragment = TutorialsListFragment.getInstance(ROB_APPELL_TAG, TutorialsListFragment.Orientation.HORIZONTAL, new RobFacetRetrievable(), false);
            fragmentManager
                    .beginTransaction()
                    .add(frameId++, fragment, ROB_APPELL_TAG)
                    .commit();

            fragment = TutorialsListFragment.getInstance(BEGINNERS_TAG, TutorialsListFragment.Orientation.HORIZONTAL, new BeginnerTutorialsRetrievable(), false);
            fragmentManager
                    .beginTransaction()
                    .add(frameId++, fragment, BEGINNERS_TAG)
                    .commit();
        }
    }

    /**
     * The same string is used as both the preference file name and the key. When the flag is
     * unset, the brand is disabled and the welcome screen starts for a result; onActivityResult
     * sets the flag on RESULT_OK and calls onBackPressed on cancel, which in the HOME state falls
     * through to the default back handling.
     */
    private void doFirstLaunch() {
        String welcomeCompletedKey = getResources().getString(R.string.key_welcome_completed);
        SharedPreferences preferences = getSharedPreferences(welcomeCompletedKey, MODE_PRIVATE);
        boolean welcomeCompleted = preferences.getBoolean(welcomeCompletedKey, false);

        if(!welcomeCompleted) {
            BrandStore.with(this).disableBrand();
            Intent i = new Intent(this, WelcomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivityForResult(i, REQUEST_CODE_WELCOME);
        }
    }

    /**
     * Runs after doFirstLaunch, which calls disableBrand whenever the welcome has not been
     * completed.
     */
    private void doFirstBrandLaunch() {
        BrandStore store = BrandStore.with(this);
        if(store.isBrandEnabled() && !store.wasWelcomeShown()) {
            startActivity(new Intent(this, BrandUpdateActivity.class));
        }
    }

    /**
     * Records how favorites were left, then goes back, which from FAVORITES returns to the home
     * page.
     */
    public void onNoFavoritesPressed(View v) {
        QuiltingTutorialsAnalytics.getInstance().trackHideFavoritesWithHideAction(QuiltingTutorialsAnalytics.HideAction.BIRD_VIEW);
        onBackPressed();
    }

    protected void initViews() {

        noSearchResultsView = findViewById(R.id.searchViewNone);
        // Registers the empty view now; the count arrives later from onTutorialCountUpdated.
        countViewSynchronizer.setEmptyView(noSearchResultsView);

        findViewById(R.id.toolbarButtonMenu).setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener(2.0));

        searchCover = findViewById(R.id.searchCover);
        // searchResultTotalCount is still 0 here, so the label starts as "0 results".
        updateSearchCountView();

        searchEditText = ((EditText)findViewById(R.id.tutorialsEditTextSearch));


        buySuppliesBarView = findViewById(R.id.tutorialsBuySuppliesView);
        searchButton = findViewById(R.id.tutorialsButtonSearch);
        tutorialsSearchInterstitialFrame = (ViewGroup)findViewById(R.id.tutorialsSearchInterstitialFrame);

        clearButton = findViewById(R.id.tutorialsButtonClear);
        clearButton.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearSearchClicked(v);
            }
        });

        // The bar starts gone; the scroll listener below reveals it after enough downward
        // scrolling.
        buySuppliesBarView.setVisibility(View.GONE);

        recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            int buySuppliesScrolled = 0;
            int searchScrolled = 0;
            // Tracked separately because the hide animation leaves the bar VISIBLE until it ends;
            // this flag stops repeated hide calls while the bar slides away.
            boolean isBuySuppliesShown = (buySuppliesBarView.getVisibility() == View.VISIBLE);
            // Thresholds are summed dy values in pixels: -300 of upward scrolling hides the bar
            // and 600 of downward scrolling shows it.
            final static int scrollAmountToHide = -300;
            final static int scrollAmountToShow = 600;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // TODO Find a better workaround than scroll counter
                super.onScrolled(recyclerView, dx, dy);
                // The counter is clamped to the range -10 to 10, and reaching either end hides the
                // selector panel and resets it. For example, dy of 4, 4 and 4 gives 4, 8, then 12
                // clamped to 10, which hides the panel.
                searchScrolled += dy;
                searchScrolled = Math.min(10, searchScrolled);
                searchScrolled = Math.max(-10, searchScrolled);
                if (Math.abs(searchScrolled) == 10) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    searchScrolled = 0;
                }

                // While the bar is gone the counter cannot drop below 0, and the bar appears once
                // it passes 600 with the selector hidden; for example, dy of 250, 250 and 150
                // reaches 650. While the bar is visible the counter cannot rise above 0, and the
                // bar hides at -300 or less.
                buySuppliesScrolled += dy;
                if (buySuppliesBarView.getVisibility() == View.GONE) {
                    if (buySuppliesScrolled < 0) {
                        buySuppliesScrolled = 0;
                    }
                    if (buySuppliesScrolled > scrollAmountToShow && !isSelectorShown()) {
                        isBuySuppliesShown = true;
                        showBuySuppliesBar(buySuppliesBarView);
                    }
                } else if (buySuppliesBarView.getVisibility() == View.VISIBLE) {
                    if (buySuppliesScrolled > 0) {
                        buySuppliesScrolled = 0;
                    }
                    if (buySuppliesScrolled <= scrollAmountToHide && isBuySuppliesShown) {
                        isBuySuppliesShown = false;
                        hideBuySuppliesBar(buySuppliesBarView);
                    }
                }
            }
        };

        // Scales the bar down on press and springs it back on release or cancel; returning false
        // lets the click listener still receive the tap.
        buySuppliesBarView.setOnTouchListener(new View.OnTouchListener() {
            Spring animation;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = SpringAnimationScale.animateSnappy(view, 0.2, false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    animation.setEndValue(0.0);
                }
                return false;
            }
        });
        buySuppliesBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopStoreClicked(view);
            }
        });

        // Acts only on the search and send IME actions, and returns false in every branch so the
        // editor's default handling still runs.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Kept per listener and updated only after a search is actually submitted.
            String lastSearch = "";

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                    final String searchQuery = textView.getText().toString();

                    // If search is the same as the last search, only hide the keyboard,
                    // don't refresh the list.
                    final boolean searchIsForList = state != State.SEARCH || !searchQuery.equals(lastSearch);

                    if (!searchIsForList) {
                        hideSoftInput();
                        return false;
                    }

                    // From HOME_SEARCHING a fresh retrievable is started before the query is set.
                    if (state == State.HOME_SEARCHING) {
                        onHomeBrowseExit();
                        currentRetrievable = new SearchRetrievable("");
                    }

                    currentRetrievable.setQuery(searchQuery);
                    // A retrievable that reports itself empty after taking the query is treated
                    // like backing out: onBackPressed runs instead of a search.
                    if (currentRetrievable.isEmpty()) {
                        onBackPressed();
                        return false;
                    }


                    currentRetrievable.setQuery(searchQuery);
                    showSearchFragment();
                    // Set after the fragment swap, so the state becomes SEARCH whether the search
                    // began from home or from favorites.
                    state = State.SEARCH;

                    lastSearch = searchQuery;

                    // Hides the supplies bar so it does not cover the new results.
                    hideBuySuppliesBar(buySuppliesBarView);

                    QuiltingTutorialsAnalytics.getInstance().trackSearchSubmitted(searchQuery);
                    searchEditText.clearFocus();
                    hideSoftInput();
                    return false;
                }
                return false;
            }
        });

        // Two pages, both existing views from the layout that instantiateItem returns instead of
        // inflating: page 0 is the normal sub bar and page 1 is the favorites bar, switched by
        // expandFavorites and collapseFavorites.
        subBarPager = ((ViewPager)findViewById(R.id.tutorialAppBarSubViewPager));
        subBarPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return position == 0 ? findViewById(R.id.tutorialAppBarSubLayout)
                        : position == 1 ? findViewById(R.id.tutorialsAppBarSubViewFavorites)
                        : null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

    }

    /**
     * Duration in milliseconds of both supplies-bar slide animations.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Does nothing if the bar is already visible. Otherwise it places the bar its own height plus
     * 200 px below its resting position and slides it up to 0 with an overshoot.
     */
    private void showBuySuppliesBar(final View v) {
        if(v.getVisibility() != View.VISIBLE) {
            v.clearAnimation();
            v.setVisibility(View.VISIBLE);
            v.setTranslationY(v.getHeight() + 200);
            v.animate()
                    .setInterpolator(new AnticipateOvershootInterpolator(2.0f))
                    .translationY(0)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(View.VISIBLE);
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    /**
     * Slides the bar down by its height plus 200 px and sets it GONE only when the animation ends,
     * so its visibility stays VISIBLE while it moves.
     */
    private void hideBuySuppliesBar(final View v) {
        v.clearAnimation();
        v.animate()
                .translationY(v.getHeight()+200)
                .setDuration(ANIMATION_DURATION)
                .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(View.GONE);
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                });
    }

    /**
     * Opens the store URI from resources with two query parameters appended, then records the
     * launch in analytics.
     */
    public void onShopStoreClicked(View view) {
        Uri uri = Uri.parse(getString(R.string.uri_store));
        uri = uri.buildUpon()
                .appendQueryParameter("utm_source", "tutorial_app_android")
                .appendQueryParameter("utm_medium", "tutorial_app_shortcut")
                .build();
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
        MSQCAnalytics.getInstance().trackLaunchOnlineStore();
    }


    @Override
    protected void onConnectionLost() {
        super.onConnectionLost();
    }

    @Override
    protected void onConnectionRestored() {
        super.onConnectionRestored();
        // Reconnecting also checks whether the home list is more than an hour old.
        reloadPlaylistIfStale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list of the current state, reloads the home list if it is stale, drops
        // search focus and the keyboard, then starts a remote config fetch.
        refreshFragment();
        reloadPlaylistIfStale();
        clearFocusOnSearch();
        hideSoftInput();
        firebaseFetch();
    }

    /**
     * fetch takes a cache expiration in seconds. The success listener is bound to this activity,
     * so it is dropped when the activity stops, and fetched values are activated only on success.
     */
    private void firebaseFetch() {
        FirebaseRemoteConfig.getInstance()
                .fetch(500000) // TODO Parse this from values/integers.xml
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                        firebaseRemoteConfig.activateFetched();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Thin wrappers over the inherited loading indicator, called from onLoadStarted and
     * onLoadFinished.
     */
    protected void showLoadingView() {
        showLoading();
    }

    protected void hideLoadingView() {
        hideLoading();
    }

    /**
     * Empties the text and replaces the retrievable, which also drops any filters and sorting,
     * then rebuilds the chips and reloads the search list; the state is left unchanged.
     */
    public void onClearSearchClicked(View view) {
        searchEditText.setText("");
        currentRetrievable = new SearchRetrievable("");
        updateViewsForCurrentRetrievable();
        showSearchFragment();
    }

    /**
     * Uses the search field's window token, so the keyboard is hidden for that window.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Hides the sub bar pager, shows the selector frame, stops the app bar from scrolling with
     * content, and collapses the app bar with animation; collapseSearch undoes each of these
     * steps.
     */
    public void expandSearch() {
        AppBarLayout layout = (AppBarLayout)findViewById(R.id.tutorialsAppBarLayout);
        findViewById(R.id.tutorialAppBarSubViewPager).setVisibility(View.GONE);
        findViewById(R.id.tutorialsActionBarSelectionFrame).setVisibility(View.VISIBLE);

        setActionBarScrolling(false);

        layout.setExpanded(false, true);
    }

    public void collapseSearch() {
        noSearchResultsView.setVisibility(View.GONE);
        findViewById(R.id.tutorialAppBarSubViewPager).setVisibility(View.VISIBLE);
        findViewById(R.id.tutorialsActionBarSelectionFrame).setVisibility(View.GONE);
        setActionBarScrolling(true);
        ((AppBarLayout)findViewById(R.id.tutorialsAppBarLayout)).setExpanded(true, true);
    }

    /**
     * Moves the sub bar to the favorites page and shows the empty-favorites view when nothing is
     * faved; collapseFavorites hides that view again.
     */
    public void expandFavorites() {
        subBarPager.setCurrentItem(1, true);
        if (FavoritesStore.getInstance().getFaved().isEmpty()) {
            findViewById(R.id.favoritesViewNone).setVisibility(View.VISIBLE);
        }
    }

    public void collapseFavorites() {
        subBarPager.setCurrentItem(0);
        findViewById(R.id.favoritesViewNone).setVisibility(View.GONE);
    }

    private void focusOnSearch() {
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void clearFocusOnSearch() {
        searchEditText.clearFocus();
    }

    /**
     * Only the welcome request is handled. OK marks the welcome as completed in the same
     * preference used by doFirstLaunch, and cancel leaves through onBackPressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_WELCOME) {
                String welcomeCompletedKey = getResources().getString(R.string.key_welcome_completed);
                SharedPreferences preferences = getSharedPreferences(welcomeCompletedKey, MODE_PRIVATE);
                preferences.edit().putBoolean(welcomeCompletedKey, true).apply();

                MSQCAnalytics.getInstance().trackLaunchIntro();
            }
        } else if(resultCode == RESULT_CANCELED) {
            if(requestCode == REQUEST_CODE_WELCOME) {
                onBackPressed();
            }
        }
    }

    public void trackDateLastLoaded(){
        SharedPreferences sp = getSharedPreferences(KEY_PREFERENCES_DATE_LAST_LOADED, MODE_PRIVATE);
        long time = new Date().getTime();
        sp.edit().putLong(KEY_DATE_LAST_LOADED, time).apply();
    }

    /**
     * A missing timestamp (-1) is taken as now and stored, so the first check is never stale.
     * toMinutes truncates, so 60 minutes and 59 seconds gives 60 and is not stale, while 61
     * minutes is. A stale list gets a new timestamp first and then a freshly created home
     * fragment.
     */
    public void reloadPlaylistIfStale(){
        boolean isStale = false;

        SharedPreferences sp = getSharedPreferences(KEY_PREFERENCES_DATE_LAST_LOADED, MODE_PRIVATE);

        long time = sp.getLong(KEY_DATE_LAST_LOADED, -1);
        if(time == -1){
            time = new Date().getTime();
            trackDateLastLoaded();
        }

        long diff = new Date().getTime() - time;
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        if(diffInMinutes > 60){
            isStale = true;
        }

        if(isStale){
            sp.edit().putLong(KEY_DATE_LAST_LOADED, new Date().getTime()).apply();
            reloadPlaylistFragment();
        }
    }

    /**
     * Clears the search as the clear button does, then hides the no-results view.
     */
    public void noSearchResultsClicked(View view) {
        onClearSearchClicked(view);
        noSearchResultsView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
        showLoadingView();
    }

    @Override
    public void onLoadFinished() {
        hideLoadingView();
    }

    @Nullable
    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        // The same listener instance goes to every list fragment that asks for one.
        return recyclerViewOnScrollListener;
    }

    @Override
    public void onLabelClicked(TutorialsListFragment fragment) {

    }

    @Override
    public void onFiltersUpdated(List<Facet> facets, List<Sorting> sortings, Sorting currentSorting) {

        // Ends the selector loading that showSearchFragment started.
        hideSelectorLoading();
        FilterFragment fragment = ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.tutorialsFilterFragment));
        // A sorting that differs from the one the list reports is dropped and the chips are
        // rebuilt, so the chips never show a sorting the list is not using.
        if (currentRetrievable != null && currentRetrievable.getSorting() != null) {
            if (!currentRetrievable.getSorting().equals(currentSorting)) {
                // Drop a sorting that no longer matches the one the list reports
                currentRetrievable.setSorting(null);
                updateViewsForCurrentRetrievable();
            }
        }
        if (fragment != null) {
            if (currentRetrievable != null) {
                // Facets are passed without the filters already applied and without empty filters,
                // so the selector offers only choices that can still be added.
                fragment.updateFilters(SelectedFilterRemover.removeEmptyFiltersFrom(SelectedFilterRemover.removeFiltersFromFacets(currentRetrievable.getFilters(), facets)), sortings);
                fragment.setSelectedSorting(currentSorting);
            } else {
                fragment.updateFilters(SelectedFilterRemover.removeEmptyFiltersFrom(facets), sortings);
                fragment.setSelectedSorting(currentSorting);
            }
        }
    }

    @Override
    public void onTutorialCountUpdated(int totalCount) {
        // Stores the total, updates the "N results" label, and lets the synchronizer decide on the
        // no-results view.
        searchResultTotalCount = totalCount;
        updateSearchCountView();
        countViewSynchronizer.setCount(totalCount);
    }

    private void updateSearchCountView() {
        TextView tv = null;

        if (searchCover != null) {
            tv = (TextView) searchCover.findViewById(R.id.tutorialsTextViewResultsCount);
        }
        if (tv != null) {
            // Formatted with Locale.US so the digits do not depend on the device locale; a total
            // of 42 gives "42 results".
            tv.setText(
                    String.format(
                            Locale.US,
                            "%d results",
                            searchResultTotalCount
                    )
            );
        }
    }

    @Override
    public void onSortingSelected(Sorting selectedSorting) {
        // Choosing the sorting already in effect does nothing; otherwise the list reloads with the
        // new sorting. equals is called on the argument, so it must not be null.
        if (!selectedSorting.equals(currentRetrievable.getSorting())) {
            currentRetrievable.setSorting(selectedSorting);
            collapseSelector();
            showSearchFragment();
            updateViewsForCurrentRetrievable();
            // Picking a sorting while search is open from home turns it into a full search and
            // hides the interstitial frame.
            if (state == State.HOME_SEARCHING) { // Hack Hack Hack
                state = State.SEARCH;
                tutorialsSearchInterstitialFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Chip clicks on non-sort filters also come here, passing a filter that is already
        // applied.
        currentRetrievable.toggleFilter(filter);
        collapseSelector();
        showSearchFragment();
        updateViewsForCurrentRetrievable();

        if (state == State.HOME_SEARCHING) { // Hack Hack Hack
            state = State.SEARCH;
            tutorialsSearchInterstitialFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the applied chips from the retrievable. Filters [A, B] with sorting S become [Sort:
     * S, A, B], with the sort chip always first. When filters are null an empty adapter is set,
     * and the "applied filter" label shows only when there are no filters and no sorting.
     */
    private void updateViewsForCurrentRetrievable() {
        if (currentRetrievable.getFilters() != null) {
            // Copies into a new list so inserting the sort chip does not change the retrievable's
            // own filter list.
            List<Filter> appliedFilters = new ArrayList<>(currentRetrievable.getFilters());
            if (currentRetrievable.getSorting() != null) {
                appliedFilters.add(0, new SortFilter(currentRetrievable.getSorting()));
            }
            appliedFiltersAdapter = new AppliedFiltersAdapter(appliedFilters);
            // The add chip shows only while the selector panel is hidden, as the panel listener
            // also enforces.
            appliedFiltersAdapter.setShouldShowAddButton(!isSelectorShown());
            appliedFiltersAdapter.setListener(new AppliedFiltersAdapter.OnItemClickedListener() {
                @Override
                public void onItemClicked(Filter filter) {
                    // A sort chip clears the sorting and reloads the list; any other chip goes
                    // through onFilterSelected.
                    if (filter instanceof SortFilter) {
                        currentRetrievable.setSorting(null);
                        showSearchFragment();
                        updateViewsForCurrentRetrievable();
                    } else {
                        onFilterSelected(filter);
                    }
                }

                @Override
                public void onAddButtonClicked() {
                    // Hides the add chip, then opens the selector panel in its collapsed state.
                    appliedFiltersAdapter.setShouldShowAddButton(false);
                    appliedFiltersAdapter.notifyDataSetChanged();
                    onFilterButtonClicked(null);
                }
            });
            appliedFiltersLayoutManager.setAdapter(appliedFiltersAdapter);
        } else {
            appliedFiltersLayoutManager.setAdapter(new AppliedFiltersAdapter(new ArrayList<Filter>()));
        }

        if ((currentRetrievable.getFilters() != null && !currentRetrievable.getFilters().isEmpty()) || (currentRetrievable.getSorting() != null)) {
            findViewById(R.id.tutorialsTextViewAppliedFilterLabel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tutorialsTextViewAppliedFilterLabel).setVisibility(View.VISIBLE);
        }
    }

    private void expandSelector() {
        // Animates the arrow over 300 ms while setting the panel state; the panel listener snaps
        // the same rotation when the state change arrives.
        selectorExpandButton.animate().rotation(EXPAND_BUTTON_ROTATION_EXPANDED).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void collapseSelector() {
        selectorExpandButton.animate().rotation(EXPAND_BUTTON_ROTATION_COLLAPSED).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Opens the panel collapsed, hides the keyboard, and hides the supplies bar if it is showing.
     */
    private void showSelector() {
        hideSoftInput();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        if (buySuppliesBarView.getVisibility() == View.VISIBLE) {
            hideBuySuppliesBar(buySuppliesBarView);
        }
    }

    /**
     * Swaps the selector icon for a progress bar and blocks filter choices until
     * hideSelectorLoading, which onFiltersUpdated calls once new facets arrive.
     */
    private void showSelectorLoading() {
        View progressBar = findViewById(R.id.selectorProgressBar);
        View selectorIcon = findViewById(R.id.selectorLabelImage);

        if(selectorIcon != null && progressBar != null) {
            selectorIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        FilterFragment fragment = ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.tutorialsFilterFragment));
        if (fragment != null) {
            fragment.setFilterSelectionEnabled(false);
        }
    }

    private void hideSelectorLoading() {
        View progressBar = findViewById(R.id.selectorProgressBar);
        View selectorIcon = findViewById(R.id.selectorLabelImage);

        if(selectorIcon != null && progressBar != null) {
            selectorIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        FilterFragment fragment = ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.tutorialsFilterFragment));
        if (fragment != null) {
            fragment.setFilterSelectionEnabled(true);
        }
    }

    /**
     * Always opens the search bar. Only from HOME does it enter HOME_SEARCHING, reset the
     * retrievable and text, and load an empty-query list into the browse frame. Since
     * showSearchFragment makes the browse frame visible, the showHomePage call switches the view
     * back to the home frame.
     */
    private class OnSearchClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            expandSearch();
            if(state == State.HOME) {
                focusOnSearch();

                state = State.HOME_SEARCHING;
                onHomeBrowseEnter();

                currentRetrievable = new SearchRetrievable("");
                searchEditText.setText("");
                updateViewsForCurrentRetrievable();
                showSearchFragment();

                showHomePage();
            }
        }
    }

    private class OnFavoritesIconClickedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {

            // The heart toggles favorites: a second press goes back; otherwise it switches the sub
            // bar, loads the favorites list, closes search, and forces the supplies bar away.
            if(state == State.FAVORITES) {
                onBackPressed();
                QuiltingTutorialsAnalytics.getInstance().trackHideFavoritesWithHideAction(QuiltingTutorialsAnalytics.HideAction.HEART_BUTTON);
            } else {
                expandFavorites();
                showFavoritesFragment();
                collapseSearch();
                state = State.FAVORITES;

                hideBuySuppliesBar(buySuppliesBarView); // Force hide buy supplies bar
            }
        }
    }

    /**
     * Starts the selector loading, which onFiltersUpdated ends, and places a vertical list for the
     * current retrievable in the browse frame. Popping the whole back stack first removes a
     * favorites entry, and this transaction is not added to the back stack.
     */
    private void showSearchFragment() {
        showSelectorLoading();
        setActionBarScrolling(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = TutorialsListFragment.getInstance(null, TutorialsListFragment.Orientation.VERTICAL, currentRetrievable);

        // Replace whatever is in the browse frame with this fragment

        Fragment oldFragment = fragmentManager.findFragmentByTag(NON_PLAYLIST_FRAGMENT_TAG);
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.replace(R.id.tutorialsFrameBrowse, fragment, NON_PLAYLIST_FRAGMENT_TAG);
        transaction.commit();
        showBrowse();
    }

    /**
     * Like showSearchFragment, but with fades and added to the back stack, so super.onBackPressed
     * in the FAVORITES branch of onBackPressed pops it.
     */
    private void showFavoritesFragment() {
        showBrowse();
        setActionBarScrolling(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = TutorialsListFragment.getInstance(null, TutorialsListFragment.Orientation.VERTICAL, new FavoritesRetrievable() );

        // Replace whatever is in the browse frame with this fragment,
        // and add the transaction to the back stack

        Fragment oldFragment = fragmentManager.findFragmentByTag(NON_PLAYLIST_FRAGMENT_TAG);
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }

        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.addToBackStack(null).replace(R.id.tutorialsFrameBrowse, fragment, NON_PLAYLIST_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * Replaces the home frame's list with a new newest-tutorials list under the same tag.
     */
    private void reloadPlaylistFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TutorialsListFragment fragment = TutorialsListFragment.getInstance(
                null,
                TutorialsListFragment.Orientation.VERTICAL,
                new NewestTutorialsRetrievable(),
                true
        );

        // Replace whatever is in the home page frame with this fragment
        FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .replace(R.id.tutorialsHomePageFrame, fragment, NEWEST_TUTORIALS_TAG);
        transaction.commit();
    }

    /**
     * The app bar's layout behavior must be a BufferedScrollingActionBarBehavior, or this cast
     * fails.
     */
    private void setActionBarScrolling(boolean enabled) {
        AppBarLayout tutorialsAppBarLayout = (AppBarLayout)findViewById(R.id.tutorialsAppBarLayout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)tutorialsAppBarLayout.getLayoutParams();
        ((BufferedScrollingActionBarBehavior)layoutParams.getBehavior()).setEnabled(enabled);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the state, the retrievable and the selector frame's visibility; the visibility is
        // keyed by the view id written as a string.
        outState.putSerializable(KEY_STATE, state);
        outState.putSerializable(KEY_RETRIEVABLE, currentRetrievable);

        outState.putInt(String.valueOf(actionBarSelectorFrame.getId()), actionBarSelectorFrame.getVisibility());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The panel is always hidden after recreation, before anything else is restored.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        if (savedInstanceState != null) {


            if (savedInstanceState.getSerializable(KEY_RETRIEVABLE) != null) {

                // A restored retrievable rebuilds the chips; the fragments themselves come back
                // through the fragment manager.
                currentRetrievable = (SearchRetrievable) savedInstanceState.getSerializable(KEY_RETRIEVABLE);
                updateViewsForCurrentRetrievable();
            }

            if (savedInstanceState.containsKey(String.valueOf(actionBarSelectorFrame.getId()))) {
                actionBarSelectorFrame.setVisibility(savedInstanceState.getInt(String.valueOf(actionBarSelectorFrame.getId())));
            }

            if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                selectorExpandButton.setRotation(EXPAND_BUTTON_ROTATION_EXPANDED);
            }

            if (savedInstanceState.containsKey(KEY_STATE)) {
                state = (State) savedInstanceState.getSerializable(KEY_STATE);

                // Each restore helper re-applies the view changes for its state that the fragment
                // manager does not restore; HOME needs none.
                if (state == State.FAVORITES) {
                    onRestoreFavoritesState(savedInstanceState);
                } else if (state == State.HOME_SEARCHING) {
                    onRestoreHomeSearchingState(savedInstanceState);
                } else if (state == State.SEARCH) {
                    onRestoreSearchState(savedInstanceState);
                }
            }
        }
    }

    private void onRestoreFavoritesState(Bundle savedInstanceState) {
        expandFavorites();
        showBrowse();
        setActionBarScrolling(false);
    }

    /**
     * Unlike the other two helpers, this one leaves the browse frame as it is and only reopens the
     * search bar.
     */
    private void onRestoreHomeSearchingState(Bundle savedInstanceState) {
        setActionBarScrolling(false);
        onHomeBrowseEnter();
        expandSearch();
    }

    private void onRestoreSearchState(Bundle savedInstanceState) {
        setActionBarScrolling(false);
        showBrowse();
        expandSearch();
        hideSoftInput();
        searchEditText.clearFocus();
    }

    /**
     * Hides the panel when the retrievable is null or has neither filters nor sorting.
     */
    private void onHideSelector() {
        if (currentRetrievable == null || (currentRetrievable.getFilters().isEmpty() && (currentRetrievable.getSorting() == null))) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    private void refreshFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TutorialsListFragment fragment;

        // Home states refresh the newest list; the other states refresh whatever list is in the
        // browse frame.
        if(state == State.HOME || state == State.HOME_SEARCHING) {
            fragment = (TutorialsListFragment)fragmentManager.findFragmentByTag(NEWEST_TUTORIALS_TAG);
        } else {
            fragment = (TutorialsListFragment)fragmentManager.findFragmentByTag(NON_PLAYLIST_FRAGMENT_TAG);
        }

        if(fragment != null) {
            fragment.refresh();
        }
    }

    private void showHomePage() {
        showHomePage(false);
    }

    /**
     * When the browse frame is visible it is hidden, either at once or after a 300 ms fade, and
     * the home frame is shown. The end listener resets the alpha to 1 so the next showBrowse is
     * not transparent. Back presses use the fade, while startup and the search button do not.
     */
    private void showHomePage(boolean shouldAnimate) {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                browseFrame.setAlpha(1.0f);
                browseFrame.setVisibility(View.GONE);
                homepageFrame.setVisibility(View.VISIBLE);
                browseFrame.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (browseFrame.getVisibility() == View.VISIBLE) {
            if (shouldAnimate) {
                browseFrame.startAnimation(anim);
            } else {
                browseFrame.setVisibility(View.GONE);
                homepageFrame.setVisibility(View.VISIBLE);
            }
        } else {
            homepageFrame.setVisibility(View.VISIBLE);
        }
    }

    private void showBrowse() {
        // Stops any fade started by showHomePage before the frames are swapped.
        browseFrame.clearAnimation();
        homepageFrame.setVisibility(View.GONE);
        browseFrame.setVisibility(View.VISIBLE);
    }

    private void onHomeBrowseEnter() {

    }

    private void onHomeBrowseExit() {

    }

    @Override
    public void onBackPressed() {

        // An open selector panel is closed first, and that back press goes no further.
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            onHideSelector();
            return;
        }

        switch (state) {
            // Pops the favorites transaction from the back stack through the default handling,
            // then restores scrolling and fades back to the home page.
            case FAVORITES:
                collapseFavorites();
                state = State.HOME;
                super.onBackPressed();
                setActionBarScrolling(true);
                showHomePage(true);
                break;
            // Returns home without the default handling, since search transactions are never on
            // the back stack.
            case SEARCH:
                state = State.HOME;
                setActionBarScrolling(true);
                collapseSearch();
                // A search submitted from favorites leaves the favorites page of the sub bar.
                collapseFavorites();
                showHomePage(true);
                break;
            case HOME_SEARCHING:
                collapseSearch();
                state = State.HOME;
                onHomeBrowseExit();
                showHomePage(true);
                break;
            // In HOME the default handling runs, which leaves the screen.
            default:
                super.onBackPressed();
                break;
        }
    }

    public void onSearchCoverViewClicked(View view) {
        // Tapping the cover over the results collapses the expanded selector.
        collapseSelector();
    }

    /**
     * Hides the keyboard, focus and supplies bar, and opens the panel only when it is hidden, so
     * an expanded panel stays as it is.
     */
    public void onFilterButtonClicked(View view) {
        hideSoftInput();
        clearFocusOnSearch();
        hideBuySuppliesBar(buySuppliesBarView);
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void onMenuButtonClicked(View view) {
        startActivity(new Intent(this, QuiltingTutorialsSettingsActivity.class));
    }

    public void onMoreButtonClicked(View view) {
        // Does nothing while the panel is open; showSelector already collapses it, so the check
        // after it only acts if the panel is still hidden.
        if (!isSelectorShown()) {
            showSelector();
            hideSoftInput();
            searchEditText.clearFocus();
            if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    private boolean isSelectorShown() {
        // Any state other than HIDDEN counts as shown, including collapsed and dragging.
        return !slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Wraps a sorting as a Filter so it can appear as a chip; the chip label is "Sort: " followed
     * by the sorting's title.
     */
    private static class SortFilter extends Filter {
        SortFilter(Sorting sorting) {
            super(sorting.title, "Sort: " + sorting.title);
        }
    }
}
