/*
 * Checks favoriting from both ends: the heart on a tutorial screen, the badge on home cards, the
 * favorites list opened from home, and the FavoritesStore singleton that saves the faved ids.
 * Tests reach screens through TutorialScreenTest's helpers and the stub server. restartStore nulls
 * the store's static instance and calls init again, so what was saved is read back as after a new
 * process start. The store is checked directly through isFaved and getFaved. The screens are
 * checked through drawable resource ids, view visibility and the ids sent in the last
 * /api/tutorials request.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.favorites;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.card;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.home;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.idleFor;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.open;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.text;
import static com.teltefen.quiltingtutorialsapp.tutorials.SearchFilterTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void theHeartFavoritesTheTutorialTheCardBadgeFollowsAndItSurvivesARestart() throws Exception {
        ActivityController<TutorialsListActivity> home = home();
        // The first home card starts without the favorite badge.
        assertEquals(View.GONE, card(home.get(), 0).findViewById(R.id.cardFaveIcon).getVisibility());
        card(home.get(), 0).performClick();
        // Home is paused and stopped while the tutorial screen covers it, then restarted and
        // resumed once that screen is destroyed.
        home.pause().stop();
        // The tutorial screen is built from the intent the card click started, so it shows that
        // card's tutorial.
        ActivityController<TutorialActivity> screen = Robolectric.buildActivity(TutorialActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        assertTrue(hasWord(screen.get().findViewById(R.id.tutorialFavoriteFrame), "Favorite"));
        screen.get().findViewById(R.id.tutorialFavoriteFrame).performClick();
        // The store reports the favorite right after the tap, before any idling; the heart's
        // drawable is checked only after a second of looper time.
        assertTrue(FavoritesStore.getInstance().isFaved("qtHST0001"));
        idleFor(1000);
        assertEquals(R.drawable.heart_full, heart(screen.get()));
        screen.pause().stop().destroy();
        home.restart().resume();
        // Once home resumes, the badge appears on the first card.
        idleUntil("the heart badge", () -> card(home.get(), 0).findViewById(R.id.cardFaveIcon).getVisibility() == View.VISIBLE);

        // After the store is rebuilt from what it saved, the favorite is still there, a newly
        // opened screen shows a full heart, and another tap unfaves it.
        restartStore();
        assertTrue(FavoritesStore.getInstance().isFaved("qtHST0001"));
        TutorialActivity again = open(101).get();
        assertEquals(R.drawable.heart_full, heart(again));
        again.findViewById(R.id.tutorialFavoriteFrame).performClick();
        idleFor(1000);
        assertFalse(FavoritesStore.getInstance().isFaved("qtHST0001"));
        assertEquals(R.drawable.heart_empty, heart(again));
    }

    @Test
    public void theFavoritesButtonListsFavoritesNewestFirstAndBackReturnsHome() {
        // qtHST0001 is faved last, so it leads the newest-first order.
        FavoritesStore.getInstance().fave("qtLOG0003");
        FavoritesStore.getInstance().fave("qtHST0001");
        TutorialsListActivity home = home().get();
        home.findViewById(R.id.tutorialsLayoutFavorites).performClick();
        // Waits until the favorites list exists and its second row is bound.
        idleUntil("the favorites", () -> list(home) != null && list(home).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = list(home);
        assertEquals(2, list.getAdapter().getItemCount());
        // The ids go to the server in newest-first order under youtube_id[], and the rows follow
        // that order.
        assertEquals(Arrays.asList("qtHST0001", "qtLOG0003"),
                StubServer.requests("/api/tutorials").get(StubServer.requests("/api/tutorials").size() - 1).params.get("youtube_id[]"));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Half Square Triangle Star Quilt", text(first, R.id.listItemTutorialsTextViewTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.cardFaveIcon).getVisibility());
        assertEquals("Log Cabin Quilt Block", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.listItemTutorialsTextViewTitle));
        assertEquals(View.GONE, home.findViewById(R.id.favoritesViewNone).getVisibility());

        // Back from the favorites list returns to the home page without finishing the activity.
        home.onBackPressed();
        idleFor(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tutorialsHomePageFrame).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tutorialsFrameBrowse).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void noFavoritesShowTheEmptyViewWhoseTapReturnsHome() {
        TutorialsListActivity home = home().get();
        // The request count is taken before favorites open, to show that an empty store sends no
        // request.
        int requests = StubServer.requests("/api/tutorials").size();
        home.findViewById(R.id.tutorialsLayoutFavorites).performClick();
        idleFor(1000);
        View none = home.findViewById(R.id.favoritesViewNone);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(requests, StubServer.requests("/api/tutorials").size());
        // Tapping the empty view leaves favorites for the home page.
        none.performClick();
        idleFor(1000);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tutorialsHomePageFrame).getVisibility());

        // A search from the favorites, then back: home again, without the favorites' page or message.
        home.findViewById(R.id.tutorialsLayoutFavorites).performClick();
        idleFor(1000);
        home.findViewById(R.id.tutorialsButtonSearch).performClick();
        submit(home, "star");
        home.onBackPressed();
        idleFor(1000);
        // Back from that search goes home, not to favorites: the empty view stays hidden and the
        // pager is on its first page.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.tutorialAppBarSubViewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tutorialsHomePageFrame).getVisibility());
    }

    @Test
    public void theStoreKeepsFirstFavingOrderAndListsNewestFirst() throws Exception {
        FavoritesStore store = FavoritesStore.getInstance();
        store.fave("a");
        store.fave("b");
        store.fave("c");
        // b is unfaved and a is faved again; a keeps the place of its first faving, so the
        // oldest-first order is a, c and getFaved lists c, a.
        store.unFave("b");
        store.fave("a");
        assertEquals(Arrays.asList("c", "a"), store.getFaved());
        // The same order comes back after a rebuild, so the order is saved along with the ids.
        restartStore();
        assertEquals(Arrays.asList("c", "a"), FavoritesStore.getInstance().getFaved());
    }

    /** As a new process would: the store is built again from what it saved. */
    private static void restartStore() throws Exception {
        Field instance = FavoritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // set(null, null) clears the static field; init then builds a new instance on the
        // application context.
        instance.set(null, null);
        FavoritesStore.init(RuntimeEnvironment.getApplication());
    }

    /** Whether one of the frame's children shows the word. */
    private static boolean hasWord(View frame, String word) {
        // Only the frame's direct children are checked, not deeper descendants.
        for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++) {
            View child = ((ViewGroup) frame).getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(word)) {
                return true;
            }
        }
        return false;
    }

    private static int heart(TutorialActivity screen) {
        // getCreatedFromResId gives the resource the shown drawable was loaded from, which the
        // tests compare with heart_full and heart_empty.
        return shadowOf(((ImageView) screen.findViewById(R.id.tutorialImageViewFavorites)).getDrawable()).getCreatedFromResId();
    }

    private static RecyclerView list(TutorialsListActivity home) {
        // Searching from the browse frame limits the lookup to that frame's subtree.
        return home.findViewById(R.id.tutorialsFrameBrowse).findViewById(R.id.tutorialsListRecyclerViewList);
    }
}
