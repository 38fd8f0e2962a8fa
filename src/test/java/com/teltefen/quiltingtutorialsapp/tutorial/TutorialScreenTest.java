/*
 * Robolectric tests that drive TutorialActivity against the stub server's tutorial data. They
 * cover the reload after a card tap, a failed reload, the transcript toggle, the outgoing links
 * with their tracking parameters, the share intent and the fullscreen gallery. A test either taps
 * a home card and builds the activity from the captured Intent, or calls open(), which fetches a
 * tutorial through QuiltingTutorialsClient and passes it in the Intent extra. Several tests edit
 * StubServer.tutorials() in place, before or after the home list loads, to control what each
 * request returns. The helpers are public and static so that other test classes can reuse them.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvetra.msqc_core_android.api.Client;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tutorial screen, opened from a home card or, as the list opens it, with the tutorial extra.
 * Its shared steps (open, home, text, idleFor) serve the video and favorites tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    /**
     * This is the shared start of every tracking query. Each link assertion adds its own medium
     * value and a campaign of "qt_" plus the tutorial's code in lower case.
     */
    public static final String UTM = "utm_source=tutorial_app_android&utm_medium=";

    @Test
    public void aCardTapOpensTheTutorialAndTheLoaderRefreshesIt() {
        // The first served tutorial is the one fetched at /api/tutorials/101. Its first snippet is
        // the description, and removing it before home loads leaves the card's copy without a
        // description.
        JsonObject served = StubServer.tutorials().get(0);
        JsonElement about = served.getAsJsonArray("snippets").remove(0);
        TutorialsListActivity home = home().get();
        // The card now holds no description; the server changes before the screen asks it again.
        served.getAsJsonArray("snippets").add(about);
        // The new title only reaches the screen if the screen asks the server again, so seeing it
        // proves the refresh happened.
        served.addProperty("title", "Star Quilt, Revised");
        card(home, 0).performClick();
        // Robolectric records the started Intent instead of launching it, so the test builds the
        // activity from that Intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();

        // The title changes only after the refresh, and the request log then shows exactly one
        // detail request for 101.
        idleUntil("the refreshed tutorial", () -> text(screen, R.id.tutorialTextViewTitle).equals("Star Quilt, Revised"));
        assertEquals(1, StubServer.requests("/api/tutorials/101").size());
        assertEquals("May 2, 2019 \u2022 18:42 \u2022 182,340 views", text(screen, R.id.tutorialTextViewDetails));
        assertEquals(about.getAsJsonObject().get("content").getAsString(), text(screen, R.id.tutorialTextViewDescription));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialTextViewDescription).getVisibility());
        // After a successful refresh the restored description is visible and its loading frame is
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialDescriptionLoadingFrame).getVisibility());
        assertEquals("Quilt Size 72\" x 60\"", text(screen, R.id.tutorialTextViewDimensions));
        ViewGroup supplies = screen.findViewById(R.id.tutorialSuppliesLinearLayout);
        // The supply rows appear in the order served. A quantity of 1 reads "1 pack", while 2 and
        // 1.5 take the plural "yards".
        assertEquals(3, supplies.getChildCount());
        assertEquals("\u2022 2 yards of Cotton Batting", text(supplies.getChildAt(0), R.id.listItemSupplyTextViewTitle));
        assertEquals("\u2022 1 pack of Charm Pack", text(supplies.getChildAt(1), R.id.listItemSupplyTextViewTitle));
        assertEquals("\u2022 1.5 yards of Backing Fabric", text(supplies.getChildAt(2), R.id.listItemSupplyTextViewTitle));
        // The split test's defaults hide products and fabrics; this tutorial has no pattern.
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialProductFrame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialFabricFrame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialPatternFrame).getVisibility());
        // The hero image loads asynchronously, so the test waits for a drawable rather than
        // checking at once.
        idleUntil("the hero image", () -> ((ImageView) screen.findViewById(R.id.tutorialHeroImage)).getDrawable() != null);
    }

    @Test
    public void aFailedRefreshKeepsTheCardsTutorialAndEndsTheLoading() {
        // Without the description the screen must ask the server, and the single next detail
        // request is made to fail with a 500.
        StubServer.tutorials().get(0).getAsJsonArray("snippets").remove(0);
        TutorialsListActivity home = home().get();
        StubServer.failNext("/api/tutorials/101", 500, 1);
        card(home, 0).performClick();
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // The failure still ends the loading state, and the screen keeps the title that came with
        // the card.
        idleUntil("the end of the loading", () -> screen.findViewById(R.id.tutorialDescriptionLoadingFrame).getVisibility() == View.GONE);
        assertEquals(1, StubServer.requests("/api/tutorials/101").size());
        assertEquals("Half Square Triangle Star Quilt", text(screen, R.id.tutorialTextViewTitle));
    }

    @Test
    public void theTranscriptShowsCondensedWithSeeMoreAndSeeLess() {
        // Tutorial 101's served transcript is longer than 200 characters, so it starts condensed
        // with the toggle showing.
        TutorialActivity screen = open(101).get();
        String full = served(101, "transcript");
        View more = screen.findViewById(R.id.tutorialTranscriptMoreFrame);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The condensed form is the first 200 characters plus "...". Each tap on the more frame
        // switches between the full text and the condensed text and flips the label.
        assertEquals(full.substring(0, 200) + "...", text(screen, R.id.tutorialTextViewTranscript));
        assertEquals("See more", text(screen, R.id.tutorialTranscriptMoreLabel));
        more.performClick();
        assertEquals(full, text(screen, R.id.tutorialTextViewTranscript));
        assertEquals("See less", text(screen, R.id.tutorialTranscriptMoreLabel));
        more.performClick();
        assertEquals(full.substring(0, 200) + "...", text(screen, R.id.tutorialTextViewTranscript));

        // A short transcript shows whole, with no toggle.
        TutorialActivity shortOne = open(102).get();
        assertEquals(served(102, "transcript"), text(shortOne, R.id.tutorialTextViewTranscript));
        assertEquals(View.GONE, shortOne.findViewById(R.id.tutorialTranscriptMoreFrame).getVisibility());
    }

    @Test
    public void buySuppliesSupplyRowsAndShareOpenTheirLinks() {
        TutorialActivity screen = open(101).get();
        // Tutorial 101 has its own supplies link, so the bar opens it with the get-supplies
        // medium.
        screen.findViewById(R.id.tutorialLayoutFrameBuySuppliesBar).performClick();
        assertEquals("https://shop.example.com/tutorials/qthst0001?" + UTM + "tutorial_app_get_supplies&utm_campaign=qt_qthst0001",
                shadowOf(screen).getNextStartedActivity().getDataString());

        ViewGroup supplies = screen.findViewById(R.id.tutorialSuppliesLinearLayout);
        // A supply row with a link shows an arrow, and tapping it opens that link with the
        // supply-list medium.
        assertEquals(View.VISIBLE, supplies.getChildAt(0).findViewById(R.id.listItemSupplyImageViewArrow).getVisibility());
        supplies.getChildAt(0).performClick();
        assertEquals("https://shop.example.com/batting?" + UTM + "tutorial_app_supply_list&utm_campaign=qt_qthst0001",
                shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.tutorialShareFrame).performClick();
        // Sharing is a plain ACTION_SEND whose text is the title, a newline, and the video's watch
        // URL.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Half Square Triangle Star Quilt\nhttps://www.youtube.com/watch?v=qtHST0001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTutorialWithoutSuppliesLinkBuysAtTheShopAndShowsItsPattern() {
        // Tutorial 105 has no supplies link, so the bar falls back to the shop's front page with
        // the same tracking scheme, and its pattern frame is shown.
        TutorialActivity screen = open(105).get();
        screen.findViewById(R.id.tutorialLayoutFrameBuySuppliesBar).performClick();
        assertEquals("https://www.quiltshop.example?" + UTM + "tutorial_app_get_supplies&utm_campaign=qt_qtdwg0005",
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialPatternFrame).getVisibility());
        idleUntil("the pattern image", () -> ((ImageView) screen.findViewById(R.id.tutorialPatternImageView)).getDrawable() != null);
    }

    @Test
    public void theHeroImageOpensTheGalleryAndBackClosesIt() {
        ActivityController<TutorialActivity> controller = open(101);
        TutorialActivity screen = controller.get();
        View gallery = screen.findViewById(R.id.tutorialBannerImageFullscreenFrame);
        // Tapping the hero opens the fullscreen gallery frame over the screen.
        screen.findViewById(R.id.tutorialHeroImage).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Back closes the gallery instead of finishing the activity; idling lets the close run on
        // the main looper before the checks.
        screen.onBackPressed();
        idleFor(1000);
        assertEquals(View.GONE, gallery.getVisibility());
        assertFalse(screen.isFinishing());

        // Without a hero of its own a tutorial shows a stock hero, which opens no gallery.
        TutorialActivity plain = open(104).get();
        idleUntil("the stock hero", () -> ((ImageView) plain.findViewById(R.id.tutorialHeroImage)).getDrawable() != null);
        plain.findViewById(R.id.tutorialHeroImage).performClick();
        assertEquals(View.GONE, plain.findViewById(R.id.tutorialBannerImageFullscreenFrame).getVisibility());
    }

    // ---- shared steps ----

    /** Starts the app on the home screen, past the welcome walkthrough, and waits for the cards. */
    public static ActivityController<TutorialsListActivity> home() {
        // Marking the welcome walkthrough done makes the app start on the home list.
        completeWelcome(RuntimeEnvironment.getApplication());
        ActivityController<TutorialsListActivity> controller = Robolectric.buildActivity(TutorialsListActivity.class).setup();
        // This blocks until the first card is bound, so callers can tap it right away.
        card(controller.get(), 0);
        return controller;
    }

    /** The home list's card at a position, once it is bound. */
    public static View card(TutorialsListActivity home, int position) {
        // The list is looked up inside the home page frame, because the same list id is found per
        // frame.
        RecyclerView list = home.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.tutorialsListRecyclerViewList);
        // A holder at the position is not enough. Its view must also contain the fave icon before
        // it counts as a card.
        idleUntil("card " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardFaveIcon) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the tutorial screen as the list does, with the split-test defaults that home loads. */
    public static ActivityController<TutorialActivity> open(int id) {
        // Loading the same Remote Config defaults that home loads keeps the split-test flags,
        // which hide the product and fabric frames, the same as a real start.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // A one-element array lets the anonymous callback hand back its result. onFailure leaves
        // it null, so the wait below does not succeed on a failed fetch.
        Tutorial[] found = new Tutorial[1];
        new QuiltingTutorialsClient().init().getTutorial(id, new Client.Callback<Tutorial>() {
            @Override
            public void onSuccess(Tutorial result) {
                found[0] = result;
            }

            @Override
            public void onFailure() {
            }
        });
        idleUntil("tutorial " + id, () -> found[0] != null);
        // The tutorial travels under KEY_TUTORIAL, the same extra the list uses, so the screen
        // starts with no card tap involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra(TutorialActivity.KEY_TUTORIAL, found[0]);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup();
    }

    public static String text(Object root, int id) {
        // The root may be a View or an Activity, and the target must be a TextView; any other type
        // throws a ClassCastException.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    public static void idleFor(long millis) {
        // This advances the main looper's clock by the given milliseconds and runs every task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the content of the first snippet of the given type in the served tutorial with this
     * id. If there is none, it fails the test with an AssertionError.
     */
    private static String served(int id, String snippet) {
        for (JsonObject t : StubServer.tutorials()) {
            if (t.get("id").getAsInt() == id) {
                for (JsonElement s : t.getAsJsonArray("snippets")) {
                    if (s.getAsJsonObject().get("type").getAsString().equals(snippet)) {
                        return s.getAsJsonObject().get("content").getAsString();
                    }
                }
            }
        }
        throw new AssertionError("no " + snippet + " for " + id);
    }
}
