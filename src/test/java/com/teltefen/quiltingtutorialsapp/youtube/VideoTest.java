/*
 * Checks video playback on the tutorial screen, the lightbox and the web player under Robolectric.
 * The YouTubePlayer class in this build plays videos of no length and reports the start and the
 * end in one posted task, so a single idle after a tap runs a whole view. Screen tests open
 * tutorial 101 through a shared helper and wait with ready for the play button. They then tap the
 * image frame to play and idle the main looper so the posted player events run. The lightbox tests
 * build YouTubeLightboxActivity from intents carrying a video id and a start time, and they read
 * private fields by reflection where there is no getter.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.youtube.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptActivity;
import com.teltefen.quiltingtutorialsapp.ratingprompt.RatingPromptStore;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.idleFor;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video on the tutorial screen, the legacy lightbox and the web player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void thePlayTapHidesTheBannerUntilTheVideoEnds() {
        // ready must come first, because the tap is only meaningful once the play button shows.
        TutorialActivity screen = ready(open(101).get());
        View banner = screen.findViewById(R.id.tutorialBannerLayout);
        View player = screen.findViewById(R.id.youtube_player_view);
        // The banner hides and the player shows as soon as the tap is handled, before any posted
        // task runs.
        screen.findViewById(R.id.tutorialImageFrame).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        // idleFor runs the player's posted start and end. After the end, the banner is back, the
        // player is hidden and one watch is counted.
        idleFor(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(1, RatingPromptStore.with(screen).getWatchCount());
    }

    @Test
    public void landscapeEntersFullscreenAndBackLeavesIt() {
        ActivityController<TutorialActivity> controller = open(101);
        TutorialActivity screen = ready(controller.get());
        YouTubePlayerView player = screen.findViewById(R.id.youtube_player_view);
        screen.findViewById(R.id.tutorialImageFrame).performClick();
        // Copies the current configuration and changes only the orientation.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric's configurationChange keeps the same instance only when the activity handles
        // the change itself, which assertSame checks. Otherwise the activity would be recreated.
        controller.configurationChange(landscape);
        assertSame(controller.get(), screen);
        assertTrue(player.isFullScreen());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialPlayerFullScreenFrame).getVisibility());

        // Back while in fullscreen must only leave fullscreen, not finish the screen. After
        // idling, the player is expected to be back in its root frame with the fullscreen frame
        // gone.
        screen.onBackPressed();
        assertFalse(player.isFullScreen());
        assertFalse(screen.isFinishing());
        idleFor(1000);
        assertSame(screen.findViewById(R.id.tutorialPlayerRootFrame), player.getParent());
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialPlayerFullScreenFrame).getVisibility());
    }

    @Test
    public void everyThirdEndedVideoOpensTheRatingPromptWhileTheStoreAllowsIt() {
        TutorialActivity screen = ready(open(101).get());
        // Six plays. The third must start the rating prompt. The prompt is disabled before the
        // fourth, so the sixth, which would be the next multiple of three, starts nothing.
        for (int view = 1; view <= 6; view++) {
            if (view == 4) {
                RatingPromptStore.with(screen).disablePrompt();
            }
            screen.findViewById(R.id.tutorialImageFrame).performClick();
            idleFor(1000);
            // getNextStartedActivity removes what it returns, so each pass sees only what its own
            // play started.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (view == 3) {
                assertEquals(RatingPromptActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertNull("view " + view, started);
            }
        }
        // After six ended videos, the store is expected to report 3, not 6.
        assertEquals(3, RatingPromptStore.with(screen).getWatchCount());
    }

    @Test
    public void theLegacyLightboxReturnsThePlaybackTime() throws Exception {
        ActivityController<TutorialActivity> controller = open(101);
        TutorialActivity screen = controller.get();
        // API 17 and below play through the lightbox.
        Field legacy = TutorialActivity.class.getDeclaredField("isLegacy");
        legacy.setAccessible(true);
        legacy.setBoolean(screen, true);
        screen.findViewById(R.id.tutorialImageFrame).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The lightbox intent must carry the tutorial's video id.
        assertEquals("qtHST0001", intent.getStringExtra(YouTubeLightboxActivity.KEY_VIDEO_ID));

        // The test adds a 42000 ms start time itself. The same intent is reused below as the
        // request for receiveResult, and extras do not affect how the shadow matches it.
        intent.putExtra(YouTubeLightboxActivity.KEY_VIDEO_TIME, 42000);
        YouTubeLightboxActivity lightbox = Robolectric.buildActivity(YouTubeLightboxActivity.class, intent).create().start().get();
        YouTubeFragment fragment = (YouTubeFragment) lightbox.getFragmentManager().findFragmentByTag("youTubePlayerFragment");
        // Step until the player has been cued and seeked, before the video of no length ends.
        for (int task = 0; task < 100 && fragment.getMillis() == 0; task++) {
            // runOneTask runs one posted task at a time instead of idling, so the loop can stop
            // before the task that ends the video. The cap of 100 ends the loop even if getMillis
            // never leaves 0.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Back is expected to finish the lightbox with RESULT_OK. That result, fed to the screen,
        // must leave 42000 under KEY_VIDEO_TIME in the screen's saved state.
        lightbox.onBackPressed();
        assertTrue(lightbox.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lightbox).getResultCode());
        shadowOf(screen).receiveResult(intent, shadowOf(lightbox).getResultCode(), shadowOf(lightbox).getResultIntent());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertEquals(42000, saved.getInt("KEY_VIDEO_TIME"));
    }

    @Test
    public void aRecreatedLightboxKeepsThePlayersPosition() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeLightboxActivity.class)
                .putExtra(YouTubeLightboxActivity.KEY_VIDEO_ID, "qtHST0001")
                .putExtra(YouTubeLightboxActivity.KEY_VIDEO_TIME, 42000);
        ActivityController<YouTubeLightboxActivity> controller = Robolectric.buildActivity(YouTubeLightboxActivity.class, intent).setup();
        YouTubeFragment fragment = (YouTubeFragment) controller.get().getFragmentManager().findFragmentByTag("youTubePlayerFragment");
        for (int task = 0; task < 100 && fragment.getMillis() == 0; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The user moves the video on to 1:30, then turns the device.
        Field player = YouTubeFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        ((YouTubePlayer) player.get(fragment)).seekToMillis(90000);
        // recreate saves and restores the state. The fragment found again under the same tag must
        // hold 90000 in millis, so the seek position is kept over the 42000 start time.
        controller.recreate();
        Object restored = controller.get().getFragmentManager().findFragmentByTag("youTubePlayerFragment");
        Field millis = YouTubeFragment.class.getDeclaredField("millis");
        millis.setAccessible(true);
        assertEquals(90000, millis.getInt(restored));
    }

    @Test
    public void theLightboxClosesAtTheVideoEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeLightboxActivity.class)
                .putExtra(YouTubeLightboxActivity.KEY_VIDEO_ID, "qtHST0001");
        YouTubeLightboxActivity lightbox = Robolectric.buildActivity(YouTubeLightboxActivity.class, intent).setup().get();
        // With a video of no length, the lightbox is expected to close by itself once the end
        // event runs, counting one watch.
        idleUntil("the video end", lightbox::isFinishing);
        assertEquals(1, RatingPromptStore.with(lightbox).getWatchCount());
    }

    @Test
    public void theWebPlayerLoadsTheEmbedPageForTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeWebViewActivity.class)
                .putExtra(YoutubeWebViewActivity.KEY_VIDEO_ID, "qtHST0001");
        YoutubeWebViewActivity web = Robolectric.buildActivity(YoutubeWebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.youTubeWebView);
        // The loaded URL must match exactly, including the http scheme and both query parameters,
        // and JavaScript must be enabled.
        assertEquals("http://www.youtube.com/embed/qtHST0001?autoplay=1&cc_load_policy=0", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    /** Waits until the player is ready and the play button shows. */
    private static TutorialActivity ready(TutorialActivity screen) {
        // The play button's visibility is the only readiness signal the test uses.
        idleUntil("the player", () -> screen.findViewById(R.id.tutorialPlayButton).getVisibility() == View.VISIBLE);
        return screen;
    }
}
