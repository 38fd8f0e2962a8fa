/*
 * Drives the tutorials list activity end to end under Robolectric against a stub server, from the
 * home screen into search, the sliding sort and filter panel, the applied-filter chips and the
 * back key. Each test starts the app through HomeTest's helpers and acts by clicking views or
 * firing the search editor action. It then calls settle, so the panel's slide and queued
 * main-looper work finish before anything is read. Results are checked on view visibility and
 * text, and on the query parameters of the last request StubServer recorded. For the back key they
 * are also checked on the activity's private state field, read by reflection.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static com.teltefen.quiltingtutorialsapp.tutorials.HomeTest.awaitCards;
import static com.teltefen.quiltingtutorialsapp.tutorials.HomeTest.clickable;
import static com.teltefen.quiltingtutorialsapp.tutorials.HomeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, the sort and filter selector and the back key on the home screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    /**
     * Waits until the home page frame shows 30 cards, so every test starts from a loaded home
     * screen.
     */
    private TutorialsListActivity startHome() {
        TutorialsListActivity activity = start().get();
        awaitCards(activity, R.id.tutorialsHomePageFrame, 30);
        return activity;
    }

    /** Runs a second of frames; the panel slides in computeScroll, which Robolectric's frames do not call. */
    private static void settle(Activity activity) {
        // 60 frames of 16 ms give about 960 ms of main-looper time, each followed by a
        // computeScroll call so the panel advances once per frame.
        View panel = activity.findViewById(R.id.sliding_layout);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /**
     * Fires IME_ACTION_SEARCH on the field as the keyboard's search key would, then settles; the
     * favorites tests use it too.
     */
    public static void submit(Activity activity, String query) {
        EditText search = activity.findViewById(R.id.tutorialsEditTextSearch);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(activity);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Throws if no search request has been recorded yet, since the index would then be -1.
     */
    private static StubServer.Request lastSearch() {
        List<StubServer.Request> searches = StubServer.requests("/api/tutorials/search");
        return searches.get(searches.size() - 1);
    }

    /** The texts of every text view under root, in layout order. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A TextView, including subclasses such as Button or EditText, is taken whole and not
        // searched further.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Depth-first search for the first text view whose text equals text exactly; returns null when
     * none does.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The root's context is cast to Activity for the settle, so root must belong to an activity's
     * layout.
     */
    private static void tap(View root, String text) {
        clickable(find(root, text)).performClick();
        settle((Activity) root.getContext());
    }

    /** The selector's row at position (the sort row, then one per facet group), scrolled into view. */
    private static View selectorRow(Activity activity, int position) {
        RecyclerView selector = activity.findViewById(R.id.selectorRecyclerView);
        ((LinearLayoutManager) selector.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The short idle lets the RecyclerView lay out after the scroll; without it
        // findViewByPosition can return null for a row that was off screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return selector.getLayoutManager().findViewByPosition(position);
    }

    private static int selectorRowCount(Activity activity) {
        // Counts from the adapter, so rows not yet laid out are included.
        return ((RecyclerView) activity.findViewById(R.id.selectorRecyclerView)).getAdapter().getItemCount();
    }

    private static List<String> selectorTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Each row is scrolled into view before it is read, so rows outside the panel's visible
        // part are covered too.
        for (int i = 0; i < selectorRowCount(activity); i++) {
            out.addAll(texts(selectorRow(activity, i)));
        }
        return out;
    }

    private static void choose(Activity activity, String option) {
        // Stops at the first row holding option, so a category title found in two groups is taken
        // from the earlier row.
        for (int i = 0; i < selectorRowCount(activity); i++) {
            View row = selectorRow(activity, i);
            if (find(row, option) != null) {
                tap(row, option);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The chips' labels in order; the add chip is "+ Add". */
    private static List<String> chips(Activity activity) {
        ViewGroup chips = activity.findViewById(R.id.tutorialsAppliedFilters);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Filter chips are read from their label view; a chip without one, the add chip, gives
            // its first text.
            View label = chips.getChildAt(i).findViewById(R.id.textViewAppliedFilterLabel);
            out.add(texts(label == null ? chips.getChildAt(i) : label).get(0));
        }
        return out;
    }

    private static PanelState panel(Activity activity) {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    @Test
    public void searchListsMatchesWithTheirCountClearsAndGoesBackOnAnEmptyQuery() {
        TutorialsListActivity activity = startHome();
        activity.findViewById(R.id.tutorialsButtonSearch).performClick();
        settle(activity);
        // Opening search shows the selection frame and puts focus in the search field.
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsActionBarSelectionFrame));
        assertTrue(activity.findViewById(R.id.tutorialsEditTextSearch).hasFocus());

        submit(activity, "block");
        // The stub answers "block" with 6 tutorials, and the count label says so.
        awaitCards(activity, R.id.tutorialsFrameBrowse, 6);
        assertEquals("block", lastSearch().param("q"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsFrameBrowse));
        assertEquals(View.GONE, visibility(activity, R.id.tutorialsHomePageFrame));
        assertEquals("6 results", ((TextView) activity.findViewById(R.id.tutorialsTextViewResultsCount)).getText().toString());

        submit(activity, "no such quilt");
        // An unmatched query shows the no-results view. Tapping it empties the field, hides the
        // view and reloads the unfiltered list, which is sent with an empty q.
        idleUntil("the no-results view", () -> visibility(activity, R.id.searchViewNone) == View.VISIBLE);
        activity.findViewById(R.id.searchViewNone).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.tutorialsEditTextSearch)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.searchViewNone));
        awaitCards(activity, R.id.tutorialsFrameBrowse, 30);
        assertEquals("", lastSearch().param("q"));

        ((EditText) activity.findViewById(R.id.tutorialsEditTextSearch)).setText("half");
        // The clear button empties the field without a submit.
        activity.findViewById(R.id.tutorialsButtonClear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.tutorialsEditTextSearch)).getText().toString());

        // Submitting an empty query leaves search for the home page without finishing the
        // activity.
        submit(activity, "");
        assertEquals(View.GONE, visibility(activity, R.id.tutorialsActionBarSelectionFrame));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsHomePageFrame));
        assertEquals(View.GONE, visibility(activity, R.id.tutorialsFrameBrowse));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sortAndFilterReloadTheListAndShowAsChipsThatRemoveThem() {
        TutorialsListActivity activity = startHome();
        activity.findViewById(R.id.tutorialsButtonSearch).performClick();
        // The Filter control opens the sliding panel to COLLAPSED.
        tap(activity.findViewById(R.id.tutorialsActionBarSelectionFrame), "Filter");
        assertEquals(PanelState.COLLAPSED, panel(activity));
        // containsAll ignores order and extra texts, so only the presence of these labels is
        // checked.
        assertTrue(selectorTexts(activity).containsAll(Arrays.asList("Sort by", "Newest", "Oldest", "Most Viewed",
                "Title A-Z", "Instructors", "Skill Level", "Techniques", "Beginner", "Piecing")));

        // Choosing a sort reloads the list with the sort sent as the index parameter and adds a
        // chip prefixed "Sort: ".
        choose(activity, "Oldest");
        awaitCards(activity, R.id.tutorialsFrameBrowse, 30);
        assertEquals("oldest", lastSearch().param("index"));
        assertEquals(Arrays.asList("Sort: Oldest"), chips(activity));

        // A category narrows the list to 18 cards, is sent under its group's name with []
        // appended, and keeps the sort chosen before it.
        choose(activity, "Piecing");
        awaitCards(activity, R.id.tutorialsFrameBrowse, 18);
        assertEquals("Piecing", lastSearch().param("Techniques[]"));
        assertEquals("oldest", lastSearch().param("index"));
        assertEquals(Arrays.asList("Sort: Oldest", "Piecing"), chips(activity));
        // The chosen category leaves the selector, but its group stays because other categories
        // remain in it.
        List<String> options = selectorTexts(activity);
        assertFalse(options.contains("Piecing"));
        assertTrue(options.containsAll(Arrays.asList("Techniques", "Half Square Triangles")));

        // Tapping a filter chip removes that filter: the parameter is gone, the list is back to 30
        // cards and the sort chip stays.
        tap(activity.findViewById(R.id.tutorialsAppliedFilters), "Piecing");
        awaitCards(activity, R.id.tutorialsFrameBrowse, 30);
        assertNull(lastSearch().param("Techniques[]"));
        assertEquals(Arrays.asList("Sort: Oldest"), chips(activity));

        // With the panel closed the add chip follows the chips, and it opens the panel again.
        activity.onBackPressed();
        settle(activity);
        // Back first hides the panel, and only then does the add chip appear after the chips.
        assertEquals(PanelState.HIDDEN, panel(activity));
        assertEquals(Arrays.asList("Sort: Oldest", "+ Add"), chips(activity));
        // The add chip reopens the panel and is gone while the panel shows.
        tap(activity.findViewById(R.id.tutorialsAppliedFilters), "+ Add");
        assertEquals(PanelState.COLLAPSED, panel(activity));
        assertEquals(Arrays.asList("Sort: Oldest"), chips(activity));

        // Removing the sort as well leaves no index parameter and no chips, and the
        // tutorialsTextViewAppliedFilterLabel view becomes visible.
        tap(activity.findViewById(R.id.tutorialsAppliedFilters), "Sort: Oldest");
        awaitCards(activity, R.id.tutorialsFrameBrowse, 30);
        assertNull(lastSearch().param("index"));
        assertEquals(Arrays.asList(), chips(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsTextViewAppliedFilterLabel));
    }

    /** Whether the view lies whole below the top of the screen. */
    private static boolean onScreen(Activity activity, int id) {
        // getLocationOnScreen fills x then y, so location[1] is the top edge; a view of zero
        // height fails even when its top is at 0 or below.
        int[] location = new int[2];
        activity.findViewById(id).getLocationOnScreen(location);
        return location[1] >= 0 && activity.findViewById(id).getHeight() > 0;
    }

    private static String state(TutorialsListActivity activity) throws ReflectiveOperationException {
        // Reads the activity's private state field by reflection; String.valueOf gives its
        // toString, or "null" when unset.
        Field state = TutorialsListActivity.class.getDeclaredField("state");
        state.setAccessible(true);
        return String.valueOf(state.get(activity));
    }

    @Test
    public void backClosesThePanelFirstThenReturnsEveryStateToHomeAndThenLeaves() throws Exception {
        TutorialsListActivity activity = startHome();

        activity.findViewById(R.id.tutorialsButtonSearch).performClick();
        settle(activity);
        // Opening search moves the state to HOME_SEARCHING and brings the search field on screen.
        assertEquals("HOME_SEARCHING", state(activity));
        assertTrue(onScreen(activity, R.id.tutorialsEditTextSearch));
        // Back from searching returns to HOME, hides the selection frame and brings the toolbar
        // menu button back on screen.
        activity.onBackPressed();
        settle(activity);
        assertEquals("HOME", state(activity));
        assertEquals(View.GONE, visibility(activity, R.id.tutorialsActionBarSelectionFrame));
        assertTrue(onScreen(activity, R.id.toolbarButtonMenu));

        activity.findViewById(R.id.tutorialsLayoutFavorites).performClick();
        settle(activity);
        // With no favorites saved, the favorites state shows the empty view; back hides it and
        // shows the home page.
        assertEquals("FAVORITES", state(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.favoritesViewNone));
        activity.onBackPressed();
        settle(activity);
        assertEquals("HOME", state(activity));
        assertEquals(View.GONE, visibility(activity, R.id.favoritesViewNone));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsHomePageFrame));

        activity.findViewById(R.id.tutorialsButtonSearch).performClick();
        submit(activity, "block");
        tap(activity.findViewById(R.id.tutorialsActionBarSelectionFrame), "Filter");
        assertEquals(PanelState.COLLAPSED, panel(activity));
        // With results and an open panel, the first back only hides the panel and stays in SEARCH;
        // the second returns to HOME.
        activity.onBackPressed();
        settle(activity);
        assertEquals(PanelState.HIDDEN, panel(activity));
        assertEquals("SEARCH", state(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsFrameBrowse));
        activity.onBackPressed();
        settle(activity);
        assertEquals(View.GONE, visibility(activity, R.id.tutorialsFrameBrowse));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tutorialsHomePageFrame));
        assertEquals("HOME", state(activity));
        assertFalse(activity.isFinishing());

        // Only HOME leaves.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
