/*
 * Shows one tutorial in detail: thumbnail and hero images, title, description, tags, supplies,
 * products, fabrics, pattern, extra links, a collapsible transcript and an inline YouTube player.
 * onCreate reads the tutorial from the intent, wraps it in a TutorialPresenter and fills the
 * sections through the init methods. It then starts a loader whose result replaces the tutorial
 * and presenter and fills the text and list sections a second time, so each list builder clears
 * its container first. On API 17 and below the play button opens a separate video activity for a
 * result. Otherwise the inline player plays in place and is moved between its inline frame and a
 * fullscreen frame with scale and fade animations. The flags shouldShowVideo and isLegacy and the
 * shared playerView tie together the play, video-end, fullscreen and back-button paths.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.rebound.Spring;
import com.github.chrisbanes.photoview.PhotoView;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.analytics.QuiltingTutorialsAnalytics;
import com.teltefen.quiltingtutorialsapp.application.AppActivity;
import com.teltefen.quiltingtutorialsapp.application.SplitTestingController;
import com.teltefen.quiltingtutorialsapp.brand.BrandStore;
import com.teltefen.quiltingtutorialsapp.brand.BrandSurveyActivity;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptActivity;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptStore;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.teltefen.quiltingtutorialsapp.youtube.LinkResource;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.teltefen.quiltingtutorialsapp.youtube.UriUtmFactory;
import com.teltefen.quiltingtutorialsapp.youtube.YouTubeLightboxActivity;
import com.teltefen.quiltingtutorialsapp.youtube.YoutubeWebViewActivity;
import com.talvetra.msqc_core_android.views.OnAnimationCompletedListener;
import com.talvetra.msqc_core_android.views.SimpleAnimationTouchListener;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Activity for viewing an extended version of a Tutorial and its embedded YouTube video
 */
public class TutorialActivity extends AppActivity implements LoaderManager.LoaderCallbacks<Tutorial> {

    /**
     * Bundle key for the transcript's expanded flag. onSaveInstanceState writes it only when the
     * transcript section is shown, and onRestoreInstanceState applies it only when the key is
     * present.
     */
    private static final String KEY_TRANSCRIPT_STATE = "KEY_TRANSCRIPT_STATE";
    /**
     * Key for passing the Tutorial to start this activity.
     */
    public static final String KEY_TUTORIAL = "TUTORIAL_ACTIVITY_VIDEO";

    /**
     * Starts as the tutorial from the start intent. onLoadFinished replaces it when the loader
     * returns a non-null result, and later clicks, sharing and analytics use whichever one is
     * current.
     */
    private Tutorial tutorial;
    private TutorialPresenter tutorialPresenter;
    /**
     * Playback position in the video. It starts at 0, or at the intent's KEY_VIDEO_TIME extra when
     * present, and is updated from the legacy video activity's result.
     */
    private int videoLocation = 0;
    /**
     * True while the transcript shows its full text, false while it shows the condensed text. It
     * is changed only through setTranscriptExtended so the label and arrow stay in step with it.
     */
    private boolean transcriptState = false;
    private FavoritesStore favoritesStore;

    /**
     * The most recent favorite-icon spring, kept so onPause can stop it.
     */
    private Spring faveSpring;

    /**
     * Request code that onActivityResult matches to recognise the return from the legacy video
     * activity.
     */
    private static final int YOUTUBE_VIDEO_REQUEST_CODE = 412;

    private YouTubePlayerView playerView;

    private FrameLayout thumbnailFrame;
    private ImageView thumbnailImageView;
    private ImageView playButtonArrowImageView;
    private ImageView playButtonBackgroundImageView;
    private ImageView heroImage;
    private View buySuppliesView;
    private View buySuppliesViewFrame;
    private View shareViewFrame;
    private View galleryView;
    private ImageView favoritesImageView;
    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView transcriptTextView;
    private ScrollView tutorialScrollView;
    private TextView descriptionTextView;
    private View buySuppliesClickHereTextView;
    private View buySuppliesSubtitleTextView;

    private RecyclerView tagsRecyclerView;

    private View descriptionFrame;
    private View descriptionLoadingView;

    /**
     * Creates an intent to start this activity.
     * @param context - app context
     * @param tutorial - tutorial to launch with
     * @return Intent object to start the activity.
     */
    public static Intent getStartActivityIntent(Context context, Tutorial tutorial) {
        // The tutorial goes in as an extra and is read back in onCreate with getSerializableExtra,
        // so the same key must be used on both sides.
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra(KEY_TUTORIAL, tutorial);
        return intent;
    }

    /**
     * True from a play tap until the video ends. When fullscreen exits, the player fades back in
     * only while this is true.
     */
    private boolean shouldShowVideo = false;
    /**
     * Set in onCreate for API 17 (JELLY_BEAN_MR1) and below. While it is true the inline player is
     * never initialized, so the fullscreen, back and destroy paths check it before touching the
     * player.
     */
    private boolean isLegacy = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-legacy devices, turning to landscape while the inline player is visible switches
        // it to fullscreen. A hidden player is left alone.
        if(!isLegacy && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                playerView.getVisibility() == View.VISIBLE) {
            playerView.enterFullScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The intent must carry the tutorial. Without it, creation fails at once instead of
        // failing later on a null tutorial.
        favoritesStore = FavoritesStore.getInstance();

        if(!getIntent().hasExtra(KEY_TUTORIAL)){
            throw new IllegalArgumentException();
        }

        if(getIntent().hasExtra("KEY_VIDEO_TIME")) {
            videoLocation = getIntent().getIntExtra("KEY_VIDEO_TIME", videoLocation);
        }

        // The presenter is built from this first copy so the page can be filled before the loader
        // returns.
        tutorial = (Tutorial) getIntent().getSerializableExtra(KEY_TUTORIAL);
        tutorialPresenter = new TutorialPresenter(tutorial);

        // grab updated information about the tutorial
        getSupportLoaderManager().initLoader(0, null, this);

        // findAllViews must run first because every init method below reads the view fields it
        // sets. isLegacy is assigned after the play-button listener is installed, but the listener
        // reads it only at tap time.
        findAllViews();
        initGetSuppliesBar();
        initImages(tutorialPresenter);
        initPresenterViews(tutorialPresenter);
        initPlayButton();
        initFavoritesButton(tutorial);
        initShareBar();

        isLegacy = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;
        if(isLegacy) {
            initPlayerViewLegacy();
        } else {
            initPlayerView();
        }

        // Adds overscroll bounce to the main scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(tutorialScrollView);

    }

    /**
     * Initializes the inline player hidden. When it reports ready, the play button replaces the
     * progress spinner and the video is cued at position 0 without playing. Fullscreen is handled
     * by moving the player view itself between the inline frame and the fullscreen frame.
     */
    private void initPlayerView() {
        if(playerView != null) {
            playerView.setVisibility(View.GONE);
            playerView.initialize(new AbstractYouTubeListener() {
                @Override
                public void onReady() {
                    // The player's ready callback is posted back through the view so the spinner
                    // and play button are changed on the view's thread.
                    playerView.post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tutorialPlayButton).setVisibility(View.VISIBLE);
                            findViewById(R.id.tutorialProgressBarVideo).setVisibility(View.GONE);
                        }
                    });
                    playerView.cueVideo(tutorial.getId(), 0);
                }

                @Override
                public void onStateChange(int state) {
                    super.onStateChange(state);
                    // state 0: the video has ended
                    if(state == 0) {
                        onVideoEnd();
                    }
                }
            }, true);
        }
        playerView.addFullScreenListener(
                new YouTubePlayerFullScreenListener() {

                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                        // Enter fullscreen: the player is detached from its inline parent, the
                        // fullscreen frame grows vertically from 10% to full height over 200 ms,
                        // and only then is the player attached and faded in over 300 ms.
                        final ViewGroup parent = (ViewGroup) playerView.getParent();
                        parent.removeView(playerView);
                        final ViewGroup fullScreenLayout = (ViewGroup) findViewById(R.id.tutorialPlayerFullScreenFrame);
                        fullScreenLayout.setVisibility(View.VISIBLE);
                        fullScreenLayout.setScaleY(0.1f);
                        fullScreenLayout
                                .animate()
                                .scaleY(1.0f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Scale is forced to exactly 1 before the player is added,
                                        // so it never sits in a partly scaled frame.
                                        fullScreenLayout.setScaleY(1.0f);
                                        fullScreenLayout.addView(playerView);
                                        playerView.setAlpha(0.0f);
                                        playerView.animate().alpha(1.0f).setDuration(300).start();
                                    }

                                    // A cancelled scale-in is followed by onAnimationEnd, which
                                    // attaches the player.
                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        fullScreenLayout.setScaleY(1.0f);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .setDuration(200)
                                .start();

                    }

                    @Override
                    public void onYouTubePlayerExitFullScreen() {
                        // Exit fullscreen reverses the move. The player is hidden and detached at
                        // once, the frame shrinks to 20% height and 10% alpha over 300 ms, and at
                        // the end the player returns to the inline root frame.
                        final ViewGroup fullScreenLayout = (ViewGroup) findViewById(R.id.tutorialPlayerFullScreenFrame);
                        final ViewGroup playerLayout = (ViewGroup) findViewById(R.id.tutorialPlayerRootFrame);
                        fullScreenLayout.setScaleY(1.0f);

                        // hide the player while it is moved back from the fullscreen frame
                        playerView.setVisibility(View.GONE);
                        final LayoutTransition layoutTransition = fullScreenLayout.getLayoutTransition();
                        // The frame's layout transition is removed for the move, so the player's
                        // removal and later re-add are not animated by it. It is put back once the
                        // exit animation ends.
                        fullScreenLayout.setLayoutTransition(null);

                        // A scale-in still running ends now and attaches the player, to be removed.
                        fullScreenLayout.animate().cancel();
                        fullScreenLayout.removeView(playerView);
                        fullScreenLayout
                                .animate()
                                .scaleY(0.2f)
                                .alpha(0.1f)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The frame is hidden, left at scale 0 and alpha 1, ready
                                        // for the next enter, which sets scale 0.1 itself.
                                        fullScreenLayout.setVisibility(View.GONE);
                                        fullScreenLayout.setScaleY(0.0f);
                                        fullScreenLayout.setAlpha(1.0f);
                                        playerLayout.addView(playerView);
                                        fullScreenLayout.setLayoutTransition(layoutTransition);
                                        // If the video has ended in the meantime (onVideoEnd
                                        // clears the flag), the player stays hidden and the banner
                                        // stays in place.
                                        if(shouldShowVideo) {
                                            playerView.setAlpha(0.0f);
                                            playerView.animate().alpha(1.0f).setDuration(200).start();
                                            playerView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // A cancelled exit animation is followed by onAnimationEnd,
                                    // which puts the player back in its inline frame.
                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .setDuration(300)
                                .start();
                        // Shows the supplies bar texts again after leaving fullscreen.
                        expandSuppliesBar();
                    }
                });
    }

    /**
     * shouldShowVideo is cleared before exitFullScreen so the exit animation does not fade the
     * player back in. The banner then replaces the player and the rating prompt may open.
     */
    private void onVideoEnd() {
        shouldShowVideo = false;
        playerView.exitFullScreen();
        findViewById(R.id.tutorialBannerLayout).setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        showRatingPrompt();
    }

    /**
     * Opens the rating prompt on every third counted video end while the store still allows
     * prompts. totalViews is the stored count read before the increment, plus one. For example, a
     * stored count of 2 gives 3, and 3 % 3 == 0 opens the prompt; a stored count of 3 gives 4 and
     * does nothing.
     */
    private void showRatingPrompt() {
        RatingPromptStore store = RatingPromptStore.with(this);
        if(store.getShouldShowPrompt()) {
            int totalViews = store.getWatchCount() + 1;
            store.incrementWatchCount();

            if(totalViews % 3 == 0) {
                Intent intent = new Intent(this, RatingPromptActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * On legacy devices there is no inline player. It is hidden if the layout has one, and the
     * play button is shown at once instead of waiting for a ready callback.
     */
    private void initPlayerViewLegacy()
    {
        if(playerView != null) {
            playerView.setVisibility(View.GONE);
        }

        findViewById(R.id.tutorialPlayButton).setVisibility(View.VISIBLE);
        findViewById(R.id.tutorialProgressBarVideo).setVisibility(View.GONE);
    }

    /**
     * Shows the full heart at start if the tutorial is already a favorite; otherwise the layout's
     * own image stays. A tap flips the stored favorite and logs it before the icon animates.
     */
    private void initFavoritesButton(final Tutorial tutorial)
    {
        if (favoritesStore.isFaved(tutorial.getId())) {
            setImageFavorited();
        }
        View favoritesFrame = findViewById(R.id.tutorialFavoriteFrame);
        favoritesFrame.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
        favoritesFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favoritesStore.isFaved(tutorial.getId())) {
                    favoritesStore.unFave(tutorial.getId());
                    QuiltingTutorialsAnalytics.getInstance().trackVideoUnfavorited(tutorial);
                } else {
                    favoritesStore.fave(tutorial.getId());
                    QuiltingTutorialsAnalytics.getInstance().trackVideoFavorited(tutorial);
                }

                // The icon is swapped in OnDownCompleted, at the low point of the spring. It
                // re-reads the store, so the icon shows the state the tap just saved. The spring
                // is kept in faveSpring so onPause can stop it.
                faveSpring = SpringAnimationScale.animateSnappy(favoritesImageView, 1.5, true, new OnAnimationCompletedListener() {
                    @Override
                    public void OnDownCompleted(View v) {
                        if (favoritesStore.isFaved(tutorial.getId())) {
                            setImageFavorited();
                        } else {
                            setImageNotFavorited();
                        }
                    }

                    @Override
                    public void OnUpCompleted(View v) {
                    }
                });
            }
        });
    }

    /**
     * Adds only the press-scale effect. The share action itself is in onShareClicked.
     */
    private void initShareBar()
    {
        shareViewFrame.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
    }

    /**
     * Each touch on the thumbnail frame is forwarded to two spring listeners, so the arrow and its
     * background animate separately. The touch listener returns false so the frame's click
     * listener still receives the tap.
     */
    private void initPlayButton()
    {
        final SimpleAnimationTouchListener playButtonArrowSpringListener = new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener(1.0);
        final SimpleAnimationTouchListener playButtonBackgroundSpringListener = new SpringAnimationScale.SimpleScaleBouncyAnimationTouchListener(-1.0f);
        thumbnailFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                playButtonArrowSpringListener.onTouch(playButtonArrowImageView, event);
                playButtonBackgroundSpringListener.onTouch(playButtonBackgroundImageView, event);
                return false;
            }
        });

        thumbnailFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLegacy) {
                    onPlayVideoLegacy();
                } else {
                    onPlayVideo();
                }
            }
        });
    }

    /**
     * Marks the video as shown, swaps the banner for the player and starts playback of the video
     * cued in onReady.
     */
    private void onPlayVideo() {
        shouldShowVideo = true;
        findViewById(R.id.tutorialBannerLayout).setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        playerView.playVideo();
    }

    /**
     * Plays through a separate activity started for a result, which onActivityResult handles when
     * it closes.
     */
    private void onPlayVideoLegacy() {
        Intent intent;
        if("playStore".equals("Kindle")) {
            intent = new Intent(this, YoutubeWebViewActivity.class);
            intent.putExtra(YoutubeWebViewActivity.KEY_VIDEO_ID, tutorial.getId());
        } else {
            intent = new Intent(this, YouTubeLightboxActivity.class);
            intent.putExtra(YouTubeLightboxActivity.KEY_VIDEO_ID, tutorial.getId());
        }
        startActivityForResult(intent, YOUTUBE_VIDEO_REQUEST_CODE);
    }

    /**
     * Fills the text and list sections from the presenter. It runs from onCreate and again from
     * onLoadFinished, so every part it touches must tolerate being set twice.
     */
    private void initPresenterViews(TutorialPresenter tutorialPresenter)
    {
        titleTextView.setText(tutorialPresenter.getTitleString());
        // The loading view is hidden here only when the presenter already has description text.
        // Otherwise it stays until onLoadFinished hides it.
        if(tutorialPresenter.getAboutString() != null && !tutorialPresenter.getAboutString().isEmpty()) {
            hideDescriptionLoading();
            descriptionTextView.setText(tutorialPresenter.getAboutString());
        }
        // The products sidebar is found only in layouts that contain it, so a null result means no
        // sidebar. Whether it exists also decides which supplies frame is filled.
        ScrollView tabletSidebar = (ScrollView)findViewById(R.id.tutorialTabletProductsScrollView);
        boolean sideBarExists = tabletSidebar != null;
        if(sideBarExists) {
            if(tutorialPresenter.shouldShowSidebar()) {
                tabletSidebar.setVisibility(View.VISIBLE);
                OverScrollDecoratorHelper.setUpOverScroll(tabletSidebar);
            } else {
                tabletSidebar.setVisibility(View.GONE);
            }
        }

        initPatternForPresenter(tutorialPresenter);
        initAdditionalResourcesForPresenter(tutorialPresenter);
        initSuppliesForPresenter(tutorialPresenter, sideBarExists);
        initProductsForPresenter(tutorialPresenter);
        initFabricForPresenter(tutorialPresenter);
        initTranscriptForPresenter(tutorialPresenter);

        TextView dimenTextView = (TextView)findViewById(R.id.tutorialTextViewDimensions);
        if(tutorialPresenter.shouldShowDimensions())
        {
            dimenTextView.setText(tutorialPresenter.getDimensionString());
            dimenTextView.setVisibility(View.VISIBLE);
        } else {
            dimenTextView.setVisibility(View.GONE);
        }
        detailsTextView.setText(tutorialPresenter.getDetailsString());
        if(tutorialPresenter.shouldShowTags())
        {
            findViewById(R.id.tutorialFrameTags).setVisibility(View.VISIBLE);
            tagsRecyclerView.setAdapter(tutorialPresenter.getAdapterForTags());
        } else {
            findViewById(R.id.tutorialFrameTags).setVisibility(View.GONE);
        }

        // With a gallery, tapping the hero image opens the fullscreen gallery, and the banner
        // image is loaded into the zoomable PhotoView.
        if(tutorialPresenter.shouldShowGalleryButton())
        {
            View galleryButton = findViewById(R.id.tutorialGalleryButton);
            galleryButton.setVisibility(View.GONE);
            heroImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGalleryView(v);
                }
            });

            galleryButton.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
            findViewById(R.id.tutorialBannerImageFullscreenCloseButton).setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());

            PhotoView bannerFull = (PhotoView)findViewById(R.id.tutorialBannerImageFullscreenImageView);
            Glide.with(this).load(tutorial.getBannerImageUrl()).into(new GlideDrawableImageViewTarget(bannerFull));
        } else {
            findViewById(R.id.tutorialGalleryButton).setVisibility(View.GONE);
        }

    }


    /**
     * Adds one plain TextView per link resource, showing its name. Tapping it opens the resource
     * URL with a view intent. The list is cleared first so a second fill does not duplicate rows.
     */
    private void initAdditionalResourcesForPresenter(TutorialPresenter tutorialPresenter) {
        if(tutorialPresenter.shouldShowAdditionalResources())
        {
            findViewById(R.id.tutorialResourceFrame).setVisibility(View.VISIBLE);
            ViewGroup resourceListLayout = (ViewGroup)findViewById(R.id.tutorialResourceLinearLayout);
            resourceListLayout.removeAllViews();

            for(final LinkResource resource : tutorialPresenter.getAdditionalResources())
            {
                TextView tv = new TextView(this);
                tv.setText(resource.name);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.url));
                        startActivity(browserIntent);
                    }
                });
                resourceListLayout.addView(tv);
            }
        } else {
            findViewById(R.id.tutorialResourceFrame).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pattern frame and loads the pattern image into it, or hides the frame when there
     * is no pattern.
     */
    private void initPatternForPresenter(TutorialPresenter tutorialPresenter) {
        if(tutorialPresenter.shouldShowPattern())
        {
            findViewById(R.id.tutorialPatternFrame).setVisibility(View.VISIBLE);

            ImageView target = (ImageView)findViewById(R.id.tutorialPatternImageView);
            Glide.with(this).load(tutorialPresenter.getPatternUrl()).into(new GlideDrawableImageViewTarget(target));

        } else {
            findViewById(R.id.tutorialPatternFrame).setVisibility(View.GONE);
        }
    }

    /**
     * The presenter chooses the supplies frame id from whether the sidebar exists, so supplies go
     * either beside or inside the main column. Rows come from the tutorial's supplies and are
     * cleared before each fill.
     */
    private void initSuppliesForPresenter(TutorialPresenter tutorialPresenter, boolean sideBarExists) {
        ViewGroup suppliesFrame = ((ViewGroup)findViewById(tutorialPresenter.getSuppliesResourceId(sideBarExists)));

        if(tutorialPresenter.shouldShowSupplies())
        {

            suppliesFrame.setVisibility(View.VISIBLE);

            ViewGroup suppliesListLayout = (ViewGroup)suppliesFrame.findViewById(R.id.tutorialSuppliesLinearLayout);
            suppliesListLayout.removeAllViews();
            for(final Supply supply : tutorial.getSupplies())
            {
                View supplyView = getLayoutInflater().inflate(R.layout.list_item_tutorial_supply, suppliesListLayout, false);
                tutorialPresenter.bindSupplyView(supplyView, supply);
                // Supply rows are tappable only when the split-testing switch allows links;
                // otherwise they are display-only.
                if(SplitTestingController.suppliesShouldBeLinked()) {
                    supplyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSupplyClicked(supply);
                        }
                    });
                }

                suppliesListLayout.addView(supplyView);

            }
        } else {
            suppliesFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one inflated, clickable row per secondary product, each opening that product's store
     * page. The container is cleared first because this runs again after the loader finishes.
     */
    private void initProductsForPresenter(TutorialPresenter tutorialPresenter) {
        if(tutorialPresenter.shouldShowProducts())
        {
            findViewById(R.id.tutorialProductFrame).setVisibility(View.VISIBLE);
            ViewGroup productsLinearLayout = ((ViewGroup)findViewById(R.id.tutorialProductsLinearLayout));
            productsLinearLayout.removeAllViews();
            for(final Product product : tutorialPresenter.getSecondaryProducts())
            {
                View productView = getLayoutInflater().inflate(R.layout.list_item_tutorial_product, productsLinearLayout, false);
                tutorialPresenter.bindProductView(productView, product);
                productView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProductClicked(product);
                    }
                });
                productsLinearLayout.addView(productView);
                productView.setClickable(true);
            }
        } else {
            findViewById(R.id.tutorialProductFrame).setVisibility(View.GONE);
        }
    }

    /**
     * Same row building as the products list, but for fabrics, in the fabric frame.
     */
    private void initFabricForPresenter(TutorialPresenter tutorialPresenter) {
        if(tutorialPresenter.shouldShowFabricProducts())
        {
            findViewById(R.id.tutorialFabricFrame).setVisibility(View.VISIBLE);
            ViewGroup productsLinearLayout = ((ViewGroup)findViewById(R.id.tutorialFabricLinearLayout));
            productsLinearLayout.removeAllViews();
            for(final Product product : tutorialPresenter.getFabrics())
            {
                View productView = getLayoutInflater().inflate(R.layout.list_item_tutorial_product, productsLinearLayout, false);
                tutorialPresenter.bindProductView(productView, product);
                productView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProductClicked(product);
                    }
                });
                productsLinearLayout.addView(productView);
                productView.setClickable(true);
            }
        } else {
            findViewById(R.id.tutorialFabricFrame).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the store link through UriUtmFactory from the product's store URL, the product-list
     * label and the tutorial's campaign value. It opens the link in a browser, then records the
     * click.
     */
    private void onProductClicked(Product product) {
        Uri uri = UriUtmFactory.makeUri(product.getStoreUrl(), "tutorial_app_product_list", tutorial.getUtmCampaign());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
        QuiltingTutorialsAnalytics.getInstance().trackProductClicked(tutorial, product);
    }

    /**
     * Same as onProductClicked, but for a supply's URL and with the supply-list label.
     */
    private void onSupplyClicked(Supply supply) {
        Uri uri = UriUtmFactory.makeUri(supply.getUrl(), "tutorial_app_supply_list", tutorial.getUtmCampaign());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
        QuiltingTutorialsAnalytics.getInstance().trackSupplyClicked(tutorial, supply);
    }

    /**
     * Shows the transcript condensed at first. The "more" control toggles between the two forms,
     * and it is shown only when the presenter says a toggle is needed.
     */
    private void initTranscriptForPresenter(TutorialPresenter tutorialPresenter) {
        if(tutorialPresenter.shouldShowTranscript())
        {
            findViewById(R.id.tutorialTranscriptFrame).setVisibility(View.VISIBLE);
            View showMore = findViewById(R.id.tutorialTranscriptMoreFrame);
            setTranscriptExtended(false);
            showMore.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
            showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTranscriptExtended(!transcriptState);
                }
            });

            if(tutorialPresenter.shouldShowTranscriptToggle()) {
                showMore.setVisibility(View.VISIBLE);
            } else {
                showMore.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.tutorialTranscriptFrame).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the text, the label (see more / see less) and the arrow rotation (0 or 180 degrees) in
     * step with transcriptState.
     */
    private void setTranscriptExtended(boolean isExtended) {
        transcriptState = isExtended;
        View arrow = findViewById(R.id.tutorialTranscriptMoreArrow);
        TextView tv = (TextView)findViewById(R.id.tutorialTranscriptMoreLabel);
        if(isExtended) {
            transcriptTextView.setText(tutorialPresenter.getTranscriptString());
            tv.setText(R.string.transcript_see_less);
            arrow.setRotation(180);
        } else {
            transcriptTextView.setText(tutorialPresenter.getCondensedTranscriptString());
            tv.setText(R.string.transcript_see_more);
            arrow.setRotation(0);
        }
    }

    /**
     * Loads the video thumbnail and the hero image as center-cropped bitmaps with Glide's ALL
     * disk-cache strategy. It is not repeated when the loader finishes.
     */
    private void initImages(TutorialPresenter tutorialPresenter) {

        Glide.with(this)
                .load(tutorialPresenter.getThumbnailURLString())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(thumbnailImageView));

        Glide.with(this)
                .load(tutorialPresenter.getHeroImageURLString())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(heroImage));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == YOUTUBE_VIDEO_REQUEST_CODE) {
            // If we get this back, the YouTube Lightbox has been dismissed, so we should
            // show the activity again and brighten everything if it was dimmed
            expandSuppliesBar();
            brighten();
            if (resultCode == RESULT_OK && data != null &&
                    data.hasExtra(YouTubeLightboxActivity.KEY_VIDEO_TIME)) {
                // The playback position is taken only from a successful result that carries the
                // time extra. Otherwise the previous value is kept.
                videoLocation = data.getExtras().getInt(YouTubeLightboxActivity.KEY_VIDEO_TIME);
            }
        }
    }

    /**
     * Shows both supplies-bar texts. It runs after fullscreen exit and after the legacy video
     * activity returns.
     */
    private void expandSuppliesBar()
    {
        buySuppliesClickHereTextView.setVisibility(View.VISIBLE);
        buySuppliesSubtitleTextView.setVisibility(View.VISIBLE);
    }

    private void collapseSuppliesBar()
    {
        buySuppliesClickHereTextView.setVisibility(View.GONE);
        buySuppliesSubtitleTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the favorite spring back to rest and destroys it. An IllegalArgumentException from
        // these calls is ignored so pausing goes on.
        if (faveSpring != null) {
            try {
                faveSpring.setCurrentValue(0);
                faveSpring.destroy();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the non-legacy path initialized the player, so only that path releases it.
        if(!isLegacy) {
            playerView.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the playback position, the current tutorial (the loaded one if the loader has
        // finished) and, when shown, the transcript state.
        outState.putInt("KEY_VIDEO_TIME", videoLocation);
        outState.putSerializable(KEY_TUTORIAL, tutorial);
        if(tutorialPresenter.shouldShowTranscript()) {
            outState.putBoolean(KEY_TRANSCRIPT_STATE, transcriptState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The transcript state is restored only when it was saved, which happens only when the
        // section is shown.
        if(savedInstanceState.containsKey(KEY_TRANSCRIPT_STATE)) {
            setTranscriptExtended(savedInstanceState.getBoolean(KEY_TRANSCRIPT_STATE));
        }
    }

    /**
     * Caches the views the other methods use. Views that appear only in some layouts, such as the
     * gallery frame, may be null, and the code that uses them checks for null.
     */
    private void findAllViews() {

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        galleryView = findViewById(R.id.tutorialBannerImageFullscreenFrame);
        buySuppliesView = findViewById(R.id.tutorialLayoutBuySuppliesBar);
        buySuppliesViewFrame = findViewById(R.id.tutorialLayoutFrameBuySuppliesBar);
        thumbnailFrame = (FrameLayout) findViewById(R.id.tutorialImageFrame);
        thumbnailImageView = (ImageView) findViewById(R.id.tutorialVideoThumbnail);
        favoritesImageView = (ImageView) findViewById(R.id.tutorialImageViewFavorites);
        heroImage = (ImageView) findViewById(R.id.tutorialHeroImage);

        titleTextView = (TextView) findViewById(R.id.tutorialTextViewTitle);
        descriptionTextView = (TextView) findViewById(R.id.tutorialTextViewDescription);
        detailsTextView = (TextView) findViewById(R.id.tutorialTextViewDetails);
        transcriptTextView = (TextView) findViewById(R.id.tutorialTextViewTranscript);

        tagsRecyclerView = (RecyclerView) findViewById(R.id.tutorialRecyclerViewTags);

        descriptionFrame = findViewById(R.id.tutorialDescriptionFrame);
        descriptionLoadingView = findViewById(R.id.tutorialDescriptionLoadingFrame);

        playButtonBackgroundImageView = (ImageView) findViewById(R.id.tutorialPlayButtonBackground);
        playButtonArrowImageView = (ImageView) findViewById(R.id.tutorialPlayButtonArrow);
        shareViewFrame = findViewById(R.id.tutorialShareFrame);

        tutorialScrollView = (ScrollView) findViewById(R.id.tutorialScrollView);

        buySuppliesClickHereTextView = findViewById(R.id.tutorialTextViewBuySuppliesClickHere);
        buySuppliesSubtitleTextView = findViewById(R.id.tutorialTextViewBuySuppliesSubtitle);

    }

    private void initGetSuppliesBar()
    {
        // Pressing the bar scales the inner bar view. A tap scrolls to the inline supplies frame
        // when supplies are shown, opens the tutorial's buy-supplies link in a browser (or the
        // default shop URL from resources when there is none), then records it.
        buySuppliesViewFrame.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener(-0.7, buySuppliesView));
        buySuppliesViewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tutorialPresenter.shouldShowSupplies()) {
                    View anchor = findViewById(tutorialPresenter.getSuppliesResourceId(false));
                    tutorialScrollView.smoothScrollTo(0, anchor.getTop());
                }

                Uri suppliesUri = tutorialPresenter.getBuySuppliesUri();
                if(suppliesUri == null) {
                    suppliesUri = Uri.parse(getResources().getString(R.string.tutorial_default_shop_url));
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, suppliesUri);
                startActivity(browserIntent);
                QuiltingTutorialsAnalytics.getInstance().trackLaunchBuySuppliesForVideo(tutorial);
            }
        });
    }

    /**
     * Handler for when the share button is tapped.
     * @param v - share button for this view
     */
    public void onShareClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The shared text is the tutorial title, a newline, then a YouTube watch link built from
        // the tutorial id.
        String shareString = tutorial.getTitle() + "\nhttps://www.youtube.com/watch?v=" + tutorial.getId();
        intent.putExtra(Intent.EXTRA_TEXT, shareString);
        intent.setType("text/plain");
        startActivity(intent);

        QuiltingTutorialsAnalytics.getInstance().trackSelectShareVideo(tutorial);
    }

    /**
     * Dims the screen if the fadeView is present in the layout.
     */
    protected void dimScreen() {
        // Does nothing when the layout has no fadeView. Otherwise the view fades in from 0.2 to
        // full alpha over 200 ms and is made visible when the fade ends.
        final View background = findViewById(R.id.fadeView);
        if(background != null) {
            Animation in = new AlphaAnimation(0.2f, 1.0f);
            background.setVisibility(View.INVISIBLE);
            in.setDuration(200);

            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    background.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            background.startAnimation(in);
        }
    }

    /**
     * Brightens the screen if the fadeView is present in the layout.
     * The opposite of dimScreen()
     */
    protected void brighten() {
        // Does nothing when the layout has no fadeView. Otherwise the view fades out over 200 ms
        // and is removed from layout (GONE) when the fade ends.
        final View background = findViewById(R.id.fadeView);
        if(background != null) {
            Animation out = new AlphaAnimation(1.0f, 0.0f);
            background.setVisibility(View.VISIBLE);
            out.setDuration(200);

            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    background.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            background.startAnimation(out);
        }
    }

    private void setImageFavorited() {
        favoritesImageView.setImageResource(R.drawable.heart_full);
    }

    private void setImageNotFavorited() {
        favoritesImageView.setImageResource(R.drawable.heart_empty);
        // The empty heart is tinted red; the full heart uses its drawable unchanged.
        DrawableCompat.setTint(favoritesImageView.getDrawable(), ContextCompat.getColor(this, R.color.red));
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: leave fullscreen, then close an open gallery, then finish. A
        // gallery that is fading out still counts as visible, so back during the fade runs the
        // close again.
        if(!isLegacy && playerView.isFullScreen()) {
            playerView.exitFullScreen();
        } else if(galleryView != null && galleryView.getVisibility() == View.VISIBLE) {
            closeGalleryView();
        } else {
            super.onBackPressed();

            // After finishing, the brand survey opens only if branding is enabled, the survey has
            // not been shown, and the launch count has reached its maximum.
            BrandStore store = BrandStore.with(this);
            if (store.isBrandEnabled() && !store.wasSurveyShown()) {
                if (store.getLaunchCount() >= store.getMaxLaunchCount()) {
                    startActivity(new Intent(this, BrandSurveyActivity.class));
                }
            }
        }
    }

    @Override
    public Loader<Tutorial> onCreateLoader(int id, Bundle args) {
        // Loads fresh data for this tutorial's id. The result arrives in onLoadFinished.
        return new TutorialLoader(this, tutorial.getTutorialID());
    }

    @Override
    public void onLoadFinished(Loader<Tutorial> loader, Tutorial data) {
        // The loaded tutorial replaces the one from the intent, and it is the one saved with the
        // instance state. Images and the favorite state are not set again. A failed load (null)
        // keeps the intent's tutorial and only ends the loading.
        if (data != null) {
            tutorial = data;
            tutorialPresenter = new TutorialPresenter(tutorial);
            initPresenterViews(tutorialPresenter);
        }
        hideDescriptionLoading();
    }

    @Override
    public void onLoaderReset(Loader<Tutorial> loader) {
        return;
    }

    /**
     * Hides the animating loading view and shows the description text view.
     */
    public void hideDescriptionLoading() {
        // Swaps the loading view for the description text. It is called both when the presenter
        // already has text and when the loader finishes.
        descriptionLoadingView.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the fullscreen gallery, android:onClick handler.
     * @param view - view that was clicked to invoke this method.
     */
    public void closeGalleryView(View view) {
        closeGalleryView();
    }

    /**
     * Closes the fullscreen gallery view.
     */
    public void closeGalleryView() {
        // Fades the gallery out over 300 ms and removes it from layout (GONE) only when the fade
        // ends.
        galleryView.animate().alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                galleryView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the fullscreen gallery.
     */
    public void showGalleryView() {
        // Starts the gallery transparent and fades it in over 300 ms. The zoomable banner is reset
        // to its minimum scale so each opening starts unzoomed.
        galleryView.setVisibility(View.VISIBLE);
        galleryView.setAlpha(0.0f);
        galleryView.animate().alpha(1.0f).setDuration(300);
        PhotoView bannerFull = (PhotoView)findViewById(R.id.tutorialBannerImageFullscreenImageView);
        if(bannerFull != null) {
            bannerFull.setScale(bannerFull.getMinimumScale());
        }
    }

    /*
    * Shows the fullscreen gallery.
    * @param container - view that was clicked to invoke this method
    */
    public void showGalleryView(View container) {
        // Click-handler form of showGalleryView. The clicked view is not used.
        showGalleryView();
    }
}
