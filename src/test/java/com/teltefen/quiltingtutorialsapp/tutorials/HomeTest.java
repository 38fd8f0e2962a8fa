/*
 * Robolectric tests of the home screen's newest-tutorials list and its featured carousel, run
 * against the stub server. The list fetches search pages of 30. While pages load it shows
 * placeholder rows, and once the total is known it sizes itself to that total. Pages are fetched
 * as scrolling passes the middle of a page, a failed page becomes retry rows, an empty result
 * shows the empty view, and the list reloads on resume when it is over an hour old. The helpers
 * read row kinds through the adapter's view types, read the "page" parameters from the stub
 * server's request log, and grow the served data set. Each test edits StubServer.tutorials()
 * before starting the activity to shape what the server returns.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorials.favorites.FavoritesStore;
import com.teltefen.quiltingtutorialsapp.tutorials.retrievables.CacheRetrievable;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The home screen from the app's start: the newest tutorials list and the featured carousel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * These are the view-type values the adapter reports for placeholder, card and retry rows;
     * rows() and count() compare against them.
     */
    static final int LOADING = 0, CARD = 1, RETRY = 2;

    static ActivityController<TutorialsListActivity> start() {
        completeWelcome(RuntimeEnvironment.getApplication());
        // The welcome walkthrough is marked done first so that setup lands on the tutorials list.
        return Robolectric.buildActivity(TutorialsListActivity.class).setup();
    }

    static RecyclerView list(Activity activity, int frame) {
        // The list id is looked up inside a given frame, so each frame's own list is the one
        // found.
        return activity.findViewById(frame).findViewById(R.id.tutorialsListRecyclerViewList);
    }

    static RecyclerView homeList(Activity activity) {
        return list(activity, R.id.tutorialsHomePageFrame);
    }

    /** The row kinds of the list, in order. */
    static List<Integer> rows(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.getAdapter().getItemViewType(i));
        }
        return out;
    }

    static int count(RecyclerView list, int type) {
        int n = 0;
        for (int t : rows(list)) {
            n += t == type ? 1 : 0;
        }
        return n;
    }

    static void awaitCards(Activity activity, int frame, int cards) {
        // The list itself may not exist yet, so it is null-checked before the cards are counted;
        // the wait ends only at the exact count.
        idleUntil(cards + " cards", () -> list(activity, frame) != null && count(list(activity, frame), CARD) == cards);
    }

    /** The "page" parameters of the searches the lists made, in order. */
    static List<String> searchedPages() {
        List<String> out = new ArrayList<>();
        for (StubServer.Request r : StubServer.requests("/api/tutorials/search")) {
            // Each logged search contributes its page parameter, in the order the server received
            // it.
            out.add(r.param("page"));
        }
        return out;
    }

    /** Adds older copies of the last tutorial until the data set holds total tutorials. */
    static void growTo(int total) {
        List<JsonObject> tutorials = StubServer.tutorials();
        // Copies of the last tutorial get ids 1000 plus their index and a 2018 date, so they sort
        // after the served tutorials. Growing the 40 served tutorials to 95 adds ids 1040 to 1094.
        JsonObject last = tutorials.get(tutorials.size() - 1);
        for (int i = tutorials.size(); i < total; i++) {
            JsonObject copy = last.deepCopy();
            copy.addProperty("id", 1000 + i);
            copy.addProperty("title", "Copy " + i);
            copy.addProperty("created_at", "2018-01-01T00:00:00Z");
            tutorials.add(copy);
        }
    }

    static void scrollTo(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The row at the given position is placed at the top. The 50 ms idle lets scroll
        // callbacks, and any page request they start, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static View clickable(View view) {
        // A row's click handler may sit on an ancestor, so the walk climbs parents until it finds
        // a clickable view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void homeShowsPlaceholdersThenCardsWithTitleDateAndBadges() {
        JsonObject newest = StubServer.tutorials().get(0);
        // A creation time of now, cut to whole seconds, makes the first card show today's date and
        // the new badge.
        newest.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        // Only the first tutorial is faved, so only its card shows the fave icon.
        FavoritesStore.getInstance().fave("qtHST0001");

        TutorialsListActivity activity;
        // The server answers nothing while its lock is held, so the list is seen before the page.
        synchronized (StubServer.class) {
            activity = start().get();
            // Before any page arrives the list holds one page of 30 placeholders and the loading
            // view is shown.
            assertEquals(30, count(homeList(activity), LOADING));
            assertEquals(30, homeList(activity).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialsViewLoading).getVisibility());
        }
        // The first page's 30 cards, then placeholders for the rest of the 40.
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        assertEquals(View.GONE, activity.findViewById(R.id.tutorialsViewLoading).getVisibility());
        assertEquals(40, homeList(activity).getAdapter().getItemCount());
        assertEquals(10, count(homeList(activity), LOADING));

        View first = homeList(activity).findViewHolderForAdapterPosition(0).itemView;
        View second = homeList(activity).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Half Square Triangle Star Quilt", text(first, R.id.listItemTutorialsTextViewTitle));
        // The date is formatted as in the app, month, day and year in US English, so the check
        // follows the day the test runs.
        assertEquals(new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date()), text(first, R.id.listItemTutorialsTextViewSubFrameDate));
        assertEquals("Binding a Quilt by Machine", text(second, R.id.listItemTutorialsTextViewTitle));
        assertEquals("Apr 25, 2019", text(second, R.id.listItemTutorialsTextViewSubFrameDate));
        assertEquals(View.VISIBLE, first.findViewById(R.id.cardNewBadge).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.cardNewBadge).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.cardFaveIcon).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.cardFaveIcon).getVisibility());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scrollingPastHalfAPageLoadsTheNextPageOnceAndAJumpLoadsEveryPageOnTheWay() {
        growTo(95);
        TutorialsListActivity activity = start().get();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        RecyclerView list = homeList(activity);
        // 95 tutorials make pages of 30, 30, 30 and 5. After page one, row 29 is a card, and rows
        // 30 through 94 are placeholders.
        assertEquals(Arrays.asList(CARD, LOADING, LOADING), Arrays.asList(rows(list).get(29), rows(list).get(30), rows(list).get(94)));

        // Position 3 is not past the middle of page one (row 15), so no second search is made.
        scrollTo(list, 3);
        assertEquals(Arrays.asList("1"), searchedPages());
        // Position 16 is past that middle, so page two is fetched and the list fills to 60 cards.
        scrollTo(list, 16);
        awaitCards(activity, R.id.tutorialsHomePageFrame, 60);
        // Back to the first page and into the start of the second: nothing more is asked.
        scrollTo(list, 0);
        // Position 31 is inside page two but before its middle (row 45), and page two is already
        // loaded.
        scrollTo(list, 31);
        assertEquals(Arrays.asList("1", "2"), searchedPages());
        // Past half of the third page at one go: the third and fourth pages are both asked (they
        // travel side by side, so they may reach the server in either order).
        scrollTo(list, 80);
        awaitCards(activity, R.id.tutorialsHomePageFrame, 95);
        assertEquals(Arrays.asList("1", "2", "3", "4"), searchedPages().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void aFailedPageShowsRetryRowsAndATapLoadsItAgain() {
        // Only the first search fails, so the whole first page turns into 30 retry rows.
        StubServer.failNext("/api/tutorials/search", 500, 1);
        TutorialsListActivity activity = start().get();
        idleUntil("retry rows", () -> count(homeList(activity), RETRY) == 30);

        // Tapping a retry row turns the page back into 30 placeholders and makes a second search,
        // which succeeds.
        clickable(homeList(activity).findViewHolderForAdapterPosition(0).itemView).performClick();
        assertEquals(30, count(homeList(activity), LOADING));
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        assertEquals(2, searchedPages().size());
    }

    @Test
    public void failedLaterPagesKeepTheirSizeAndTheMiddleOneRetriesAfterTheLastCame() {
        // 70 tutorials make pages of 30, 30 and 10; the next two searches fail once page one has
        // loaded.
        growTo(70);
        TutorialsListActivity activity = start().get();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        RecyclerView list = homeList(activity);
        StubServer.failNext("/api/tutorials/search", 500, 2);
        scrollTo(list, 16);
        idleUntil("retry rows", () -> count(list, RETRY) == 30);
        int end = list.getAdapter().getItemCount() - 1;
        // Jumping to the last row requests page three, which also fails and adds its 10 retry rows
        // while the list keeps all 70 rows.
        scrollTo(list, end);
        idleUntil("retry rows", () -> count(list, RETRY) > 30);
        // The last page's 10 retry rows, after the middle page's 30.
        assertEquals(40, count(list, RETRY));
        assertEquals(70, list.getAdapter().getItemCount());

        // The last page is retried first and its 10 cards join the 30. Then the middle page's
        // retry brings the total to 70 cards.
        clickable(list.findViewHolderForAdapterPosition(end).itemView).performClick();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 40);
        scrollTo(list, 30);
        clickable(list.findViewHolderForAdapterPosition(30).itemView).performClick();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 70);
    }

    @Test
    public void aListWithNothingShowsTheEmptyViewUntilAResetLoadsTutorials() {
        // The served tutorials are saved and cleared, so the first load finds nothing and shows
        // the empty view instead of the list.
        List<JsonObject> all = new ArrayList<>(StubServer.tutorials());
        StubServer.tutorials().clear();
        TutorialsListActivity activity = start().get();
        View empty = activity.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.viewTutorialsEmpty);
        idleUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, homeList(activity).getVisibility());

        StubServer.tutorials().addAll(all);
        TutorialsListFragment fragment = (TutorialsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tutorialsHomePageFrame);
        ((CacheRetrievable) fragment.getRetrievable()).clearCache();
        fragment.reset();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        assertEquals(View.VISIBLE, homeList(activity).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void theListReloadsOnResumeOnlyWhenOverAnHourOld() {
        ActivityController<TutorialsListActivity> controller = start();
        TutorialsListActivity activity = controller.get();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        Object loaded = activity.getSupportFragmentManager().findFragmentById(R.id.tutorialsHomePageFrame);

        // A quick pause and resume keeps the same fragment, because the list was loaded moments
        // ago.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loaded, activity.getSupportFragmentManager().findFragmentById(R.id.tutorialsHomePageFrame));

        // Setting the last-loaded time to 61 minutes ago makes the next resume replace the
        // fragment and search again.
        activity.getSharedPreferences("LAST_LOADED_DATE_KEY", Activity.MODE_PRIVATE).edit()
                .putLong("DATE_KEY", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        controller.pause().resume();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        assertNotSame(loaded, activity.getSupportFragmentManager().findFragmentById(R.id.tutorialsHomePageFrame));
        assertEquals(2, searchedPages().size());
    }

    @Test
    public void featuredCarouselPagesByItselfFollowsButtonsMovesDotsAndOpensTheTutorial() {
        TutorialsListActivity activity = start().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerFeatured);
        ViewGroup dots = activity.findViewById(R.id.circleIndicatorFeatured);
        idleUntil("the featured tutorials", () -> pager.getAdapter() != null);
        // The featured request asks for 5 tutorials, and one dot is drawn for each.
        assertEquals("5", StubServer.requests("/api/tutorials").get(0).param("per_page"));
        assertEquals(5, dots.getChildCount());
        // The pager's position is checked relative to the item it starts on, while the dots are
        // checked by index from 0.
        int first = pager.getCurrentItem();
        assertEquals(0, selectedDot(dots));

        // Five idle seconds move the carousel forward by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(first + 1, pager.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        // Next moves the selection to dot 2, and two taps on previous return to the starting item
        // and dot 0.
        activity.findViewById(R.id.featuredButtonNextPage).performClick();
        assertEquals(2, selectedDot(dots));
        activity.findViewById(R.id.featuredButtonPreviousPage).performClick();
        activity.findViewById(R.id.featuredButtonPreviousPage).performClick();
        assertEquals(first, pager.getCurrentItem());
        assertEquals(0, selectedDot(dots));

        // The page in view shows the newest tutorial, and a tap on its picture opens it.
        shadowOf(Looper.getMainLooper()).idle();
        // More than one page may be attached to the pager, so the loop finds the one showing the
        // newest title and taps its thumbnail.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.listItemTutorialsTextViewTitle).equals("Half Square Triangle Star Quilt")) {
                page.findViewById(R.id.listItemTutorialsViewThumbnail).performClick();
            }
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());
        // The opened tutorial travels as a Serializable extra under KEY_TUTORIAL.
        assertEquals("Half Square Triangle Star Quilt", ((Tutorial) opened.getSerializableExtra(TutorialActivity.KEY_TUTORIAL)).getTitle());
    }

    static int selectedDot(ViewGroup dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot counts as selected when Robolectric records that its drawable was created from
            // selected_page_dot. The last such index is returned, or -1 if no dot is selected.
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.selected_page_dot) {
                selected = i;
            }
        }
        return selected;
    }
}
