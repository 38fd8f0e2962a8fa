/*
 * Unit checks, run under Robolectric, of three pieces behind the tutorial lists.
 * TutorialPagesManager builds the adapter's rows as tutorial, loading and retry runs page by page
 * and maps positions back to pages. SelectedFilterRemover drops chosen categories and emptied
 * groups from the facets. AppliedFiltersLayoutManager rebuilds a LinearLayout of chips from an
 * AppliedFiltersAdapter. Small helpers turn each result into a string or list of row runs, facet
 * titles or chip labels, so a single assertEquals can state the expected shape.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.Pagination;
import com.teltefen.quiltingtutorialsapp.api.models.SearchPage;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The rules the home and search lists rest on: the pages of a list and the applied-filter chips. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * Builds a page of size entries that all point to one Tutorial instance; nCopies gives a fixed
     * list, so it is copied into an ArrayList.
     */
    private static Page<Tutorial> page(int size) {
        return new Page<>(new ArrayList<>(Collections.nCopies(size, new Tutorial())), new Pagination());
    }

    /** The row kinds as runs, e.g. "15 TUTORIAL, 7 LOADING". */
    private static String rows(TutorialPagesManager pages) {
        // Run-length encodes the row types in adapter order: a run is written only when the type
        // changes, and the final run is added on return. For TUTORIAL, TUTORIAL, LOADING the loop
        // writes "2 TUTORIAL, " at the third row and the return adds "1 LOADING".
        StringBuilder out = new StringBuilder();
        Type last = null;
        int run = 0;
        for (Typeable row : pages.getListOfTutorialsForAdapter()) {
            // The last != null check keeps the first row from writing an empty run; an empty list
            // falls through to "0 null".
            if (row.getType() != last && last != null) {
                out.append(run).append(' ').append(last).append(", ");
                run = 0;
            }
            last = row.getType();
            run++;
        }
        return out.append(run).append(' ').append(last).toString();
    }

    @Test
    public void pagesFillWithPlaceholdersAndPositionsMapToTheirPage() {
        // Pages of 15 rows; the position lookups below rely on full pages having this size.
        TutorialPagesManager pages = new TutorialPagesManager(15);
        // Between them these three calls leave 37 placeholder rows, which is 22 + 15.
        pages.startLoadingPage(0);
        pages.fillLoadingForTotalCount(22, 15);
        pages.fillLoadingForTotalCount(5, 0);
        assertEquals("37 LOADING", rows(pages));

        // Page 0 becomes real rows and page 1 becomes retry rows. Page 3 would start past the 37
        // rows, and finishing it leaves them unchanged, so rows 30 to 36 stay loading.
        pages.finishLoadingPage(0, page(15));
        pages.pageError(1);
        pages.finishLoadingPage(3, page(4));
        assertEquals("15 TUTORIAL, 15 RETRY, 7 LOADING", rows(pages));
        // Lookups walk the pages' actual row counts of 15, 15 and 7: position 36 is the last row
        // of page 2, and 37, one past the list's end, falls to page 3.
        assertEquals(0, pages.getPageNumberForTutorialPosition(14));
        assertEquals(1, pages.getPageNumberForTutorialPosition(15));
        assertEquals(2, pages.getPageNumberForTutorialPosition(36));
        assertEquals(3, pages.getPageNumberForTutorialPosition(37));

        // A retried page loads again in its place; a shorter answer moves the later rows up.
        pages.startLoadingPage(1);
        // The 15 retry rows turn back into loading rows, so the 15 real rows are followed by 15 +
        // 7 = 22 placeholders.
        assertEquals("15 TUTORIAL, 22 LOADING", rows(pages));
        pages.finishLoadingPage(1, page(10));
        // Page 1 answering with 10 rows instead of 15 leaves 15 + 10 = 25 tutorial rows and pulls
        // page 2's 7 placeholders up to positions 25 to 31.
        assertEquals("25 TUTORIAL, 7 LOADING", rows(pages));
        // With page 1 now 10 rows long, position 25 is the first row of page 2.
        assertEquals(2, pages.getPageNumberForTutorialPosition(25));
    }

    @Test
    public void onlySearchPagesReplaceTheFacetsAndSortings() {
        TutorialPagesManager pages = new TutorialPagesManager(30);
        Sorting oldest = new Sorting("Oldest", "oldest");
        List<Facet> facets = Collections.singletonList(new Facet());
        pages.startLoadingPage(0);
        pages.startLoadingPage(1);
        // Page 0 is a search page with no tutorials but with facets, sort options and an applied
        // sort; page 1 is a plain page that finishes after it.
        pages.finishLoadingPage(0, new SearchPage<>(new ArrayList<Tutorial>(), new Pagination(), facets, Arrays.asList(oldest), oldest));
        pages.finishLoadingPage(1, page(2));
        // assertSame checks identity: the plain page finishing later left the search page's
        // objects in place.
        assertSame(facets, pages.getFacets());
        assertEquals(Arrays.asList(oldest), pages.getSorting());
        assertSame(oldest, pages.getAppliedSorting());
    }

    /**
     * Builds a facet whose categories carry only titles, in the given order; passing no categories
     * gives an empty, non-null list.
     */
    private static Facet facet(String title, String... categories) {
        Facet facet = new Facet();
        facet.title = title;
        facet.categories = new ArrayList<>();
        for (String c : categories) {
            Facet.Category category = new Facet.Category();
            category.title = c;
            facet.categories.add(category);
        }
        return facet;
    }

    /**
     * Renders each facet as its title, a colon, its category titles and "; ", so a Size group
     * holding Small prints as "Size: Small; ".
     */
    private static String titles(List<Facet> facets) {
        StringBuilder out = new StringBuilder();
        for (Facet f : facets) {
            out.append(f.title).append(':');
            for (Facet.Category c : f.categories) {
                out.append(' ').append(c.title);
            }
            out.append("; ");
        }
        return out.toString();
    }

    @Test
    public void chosenCategoriesLeaveTheirOwnGroupAndEmptiedGroupsGo() {
        List<Facet> facets = Arrays.asList(facet("Skill Level", "Beginner", "Advanced"), facet("Size", "Small"),
                facet("Techniques", "Beginner", "Piecing"));
        List<Filter> chosen = Arrays.asList(new Filter("Skill Level", "Beginner"), new Filter("Size", "Small"));
        // Matching uses the group and the category together: Beginner leaves Skill Level but stays
        // under Techniques, and Size, left with no categories, is dropped entirely.
        assertEquals("Skill Level: Advanced; Techniques: Beginner Piecing; ",
                titles(SelectedFilterRemover.removeFiltersFromFacets(chosen, facets)));

        Facet none = facet("None");
        none.categories = null;
        // An empty category list and a null one both count as empty.
        List<Facet> withEmpty = Arrays.asList(facet("Empty"), none, facet("Size", "Small"));
        assertEquals("Size: Small; ", titles(SelectedFilterRemover.removeEmptyFiltersFrom(withEmpty)));
        // The input, a fixed-size Arrays.asList list, keeps its three entries, so the filtered
        // facets come back in a separate list.
        assertEquals(3, withEmpty.size());
        // Null input yields an empty list rather than null.
        assertEquals(0, SelectedFilterRemover.removeEmptyFiltersFrom(null).size());
    }

    /**
     * A chip without the label view is the add chip and is reported as "add".
     */
    private static List<String> chips(LinearLayout group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View label = group.getChildAt(i).findViewById(R.id.textViewAppliedFilterLabel);
            out.add(label == null ? "add" : ((TextView) label).getText().toString());
        }
        return out;
    }

    @Test
    public void chipsFollowTheirAdapterWithTheAddChipLastAndOnlyBesideChips() {
        // The chips are laid out into a plain LinearLayout built on the Robolectric application.
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        AppliedFiltersLayoutManager layout = new AppliedFiltersLayoutManager(group);
        List<Filter> filters = new ArrayList<>();
        // Later edits to this same filters list show up after notifyDataSetChanged.
        AppliedFiltersAdapter adapter = new AppliedFiltersAdapter(filters);
        adapter.setShouldShowAddButton(true);
        layout.setAdapter(adapter);
        // With no filters not even the add chip is shown, although the adapter is told to show it.
        assertEquals(Arrays.asList(), chips(group));

        List<Filter> tapped = new ArrayList<>();
        // Taps are recorded in order: a filter chip as its Filter and the add chip as null.
        adapter.setListener(new AppliedFiltersAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(Filter filter) {
                tapped.add(filter);
            }

            @Override
            public void onAddButtonClicked() {
                tapped.add(null);
            }
        });
        filters.add(new Filter("Size", "Small"));
        filters.add(new Filter("Skill Level", "Beginner"));
        adapter.notifyDataSetChanged();
        // The add chip follows the filter chips, which keep the list's order.
        assertEquals(Arrays.asList("Small", "Beginner", "add"), chips(group));
        group.getChildAt(1).performClick();
        group.getChildAt(2).performClick();
        // The comparison uses equals, so the recorded filter must equal a freshly built one with
        // the same group and category.
        assertEquals(Arrays.asList(new Filter("Skill Level", "Beginner"), null), tapped);

        // With the add button off and the first filter removed, one chip remains and no add chip
        // follows it.
        adapter.setShouldShowAddButton(false);
        filters.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("Beginner"), chips(group));

        // A new adapter takes over; the old one no longer lays out the group.
        layout.setAdapter(new AppliedFiltersAdapter(new ArrayList<>(Arrays.asList(new Filter("Size", "Large")))));
        // Notifying the replaced adapter does not bring back its Beginner chip.
        adapter.notifyDataSetChanged();
        assertEquals(Arrays.asList("Large"), chips(group));
    }
}
