/*
 * Tests each request of QuiltingTutorialsClient: the paged list, fetching by id and by YouTube id,
 * and search with a query, filters and a sorting. Every call goes through await, which hands the
 * client a Callback and runs the main looper until onSuccess stores the converted answer. The test
 * fails if onFailure is called. The assertions check both the converted models and the query
 * parameters of the most recent request the StubServer recorded for a path.
 */
package com.teltefen.quiltingtutorialsapp.api;

import com.talvetra.msqc_core_android.api.Client;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.Page;
import com.teltefen.quiltingtutorialsapp.api.models.SearchPage;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Each call of the app's API client, answered by the stub server's data set of 40 tutorials. */
@RunWith(RobolectricTestRunner.class)
public class QuiltingTutorialsClientTest {

    /**
     * init returns the QuiltingTutorialsClient, so each test instance gets its own client ready to
     * call.
     */
    private final QuiltingTutorialsClient client = new QuiltingTutorialsClient().init();

    /** Makes the call and waits for its converted answer. */
    private static <T> T await(Consumer<Client.Callback<T>> call) {
        // A list, because the anonymous callback cannot assign a local variable. Its first entry
        // is the answer.
        List<T> answer = new ArrayList<>();
        call.accept(new Client.Callback<T>() {
            @Override
            public void onSuccess(T results) {
                answer.add(results);
            }

            @Override
            public void onFailure() {
                // Throwing here turns a failed call into a test failure instead of leaving
                // idleUntil waiting for an answer that never comes.
                throw new AssertionError("the call failed");
            }
        });
        idleUntil("the answer", () -> !answer.isEmpty());
        return answer.get(0);
    }

    private static List<String> titles(List<Tutorial> tutorials) {
        List<String> out = new ArrayList<>();
        for (Tutorial t : tutorials) {
            out.add(t.getTitle());
        }
        return out;
    }

    /**
     * The last request recorded for the path, so the asserts see the call just made. If none was
     * made, get(-1) throws.
     */
    private static StubServer.Request last(String path) {
        List<StubServer.Request> requests = StubServer.requests(path);
        return requests.get(requests.size() - 1);
    }

    @Test
    public void theListPagesNewestFirstCountingPagesFromZeroAndTakesIds() {
        // Page 0 holds 30 tutorials, yet the request says page=1. The client counts pages from
        // zero and the server from one.
        Page<Tutorial> first = await(cb -> client.getTutorials(0, cb));
        assertEquals(30, first.data.size());
        assertEquals("Half Square Triangle Star Quilt", first.data.get(0).getTitle());
        assertEquals(0, first.paginationData.current_page);
        assertEquals(40, first.paginationData.total);
        assertEquals("1", last("/api/tutorials").param("page"));

        // Page 1 holds the remaining 10 of 40, is sent as page=2, and comes back as current_page
        // 1.
        Page<Tutorial> second = await(cb -> client.getTutorials(1, cb));
        assertEquals(10, second.data.size());
        assertEquals("Kaleidoscope Star", second.data.get(9).getTitle());
        assertEquals(1, second.paginationData.current_page);
        assertEquals("2", last("/api/tutorials").param("page"));

        // Passing ids limits the page to those tutorials, so two ids give exactly two titles.
        Page<Tutorial> chosen = await(cb -> client.getTutorials(0, Arrays.asList(137, 104), cb));
        assertEquals(Arrays.asList("Easy Applique Hearts", "Cathedral Windows Pincushion"), titles(chosen.data));
    }

    @Test
    public void oneTutorialByIdComesWithItsTagsAndShopParts() {
        Tutorial t = await(cb -> client.getTutorial(105, cb));
        assertEquals("Double Wedding Ring Made Simple", t.getTitle());
        assertEquals("qtDWG0005", t.getId());
        assertEquals("Advanced", t.getDifficulty());
        // Tag image and pattern links come back as absolute URLs on the StubServer's host.
        assertEquals("http://127.0.0.1:18089/images/alice_example.png", t.getTags().get(0).imageUrl);
        assertEquals("Curved Piecing", t.getTags().get(1).name);
        assertEquals(3, t.getSupplies().size());
        assertEquals("primary", t.getProducts().get(0).getType());
        assertEquals("http://127.0.0.1:18089/images/qtdwg0005_pattern.png", t.getPatternUrl());
    }

    @Test
    public void youtubeIdsComeBackInTheOrderGiven() {
        // Three YouTube ids give three tutorials in the order the ids were listed, not the list's
        // newest-first order.
        Page<Tutorial> page = await(cb -> client.getTutorialsForYoutubeIDs(0, Arrays.asList("qtKAL0040", "qtHST0001", "qtLOG0003"), cb));
        assertEquals(Arrays.asList("Kaleidoscope Star", "Half Square Triangle Star Quilt", "Log Cabin Quilt Block"), titles(page.data));
        assertEquals(0, page.paginationData.current_page);
    }

    @Test
    public void aQueryGivesFlatHitsWithFacetsAndTheDefaultSorting() {
        // The cast picks the overload that takes a Sorting. With none given, no index parameter is
        // sent.
        Page<Tutorial> found = await(cb -> client.searchTutorials(0, "block", null, (Sorting) null, cb));
        // A search answers with a SearchPage, which adds facets, sortings and the applied sorting
        // to the Page.
        SearchPage<Tutorial> page = (SearchPage<Tutorial>) found;
        assertEquals("block", last("/api/tutorials/search").param("q"));
        assertNull(last("/api/tutorials/search").param("index"));
        assertEquals(Arrays.asList("Log Cabin Quilt Block", "Storm at Sea Blocks", "Big Block Baby Quilt", "Ohio Star Block",
                "Paper Pieced Fox Block", "Tumbling Blocks Quilt"), titles(page.data));
        Tutorial hit = page.data.get(0);
        assertEquals("qtLOG0003", hit.getId());
        assertEquals("http://127.0.0.1:18089/images/qtlog0003_maxres.png", hit.getThumbnailUrl());
        assertEquals("http://127.0.0.1:18089/images/qtlog0003_hero.png", hit.getBannerImageUrl());
        assertEquals("Apr 18, 2019", hit.getFormattedDateString());
        // The duration is checked by formatting it as HH:mm:ss, so 21 minutes 30 seconds reads
        // 00:21:30.
        assertEquals("00:21:30", new SimpleDateFormat("HH:mm:ss", Locale.US).format(hit.getDuration()));

        // Facet index 1 is expected to be Skill Level, with Advanced first at a count of 3.
        Facet skill = page.getFacets().get(1);
        assertEquals("Skill Level", skill.title);
        assertEquals("Advanced", skill.categories.get(0).title);
        assertEquals(3, skill.categories.get(0).counter);
        assertEquals(4, page.getSortings().size());
        assertEquals(new Sorting("Newest", "newest"), page.getAppliedSorting());
    }

    @Test
    public void filtersOfOneNameAreAlternativesAndDifferentNamesMustAllMatch() {
        // Both Skill Level values go out as a repeated Skill Level[] parameter, in order. The
        // Instructors filter must match as well, which leaves six tutorials.
        List<Filter> filters = Arrays.asList(new Filter("Skill Level", "Beginner"), new Filter("Skill Level", "Advanced"),
                new Filter("Instructors", "Jordan Demo"));
        // This call uses the overload that takes the sorting as a String.
        Page<Tutorial> page = await(cb -> client.searchTutorials(0, "", filters, (String) null, cb));
        assertEquals(Arrays.asList("Beginner", "Advanced"), last("/api/tutorials/search").params.get("Skill Level[]"));
        assertEquals(Arrays.asList("Free Motion Quilting Basics", "Storm at Sea Blocks", "Tumbling Blocks Quilt",
                "Walking Foot Straight Lines", "Courthouse Steps Quilt", "Kaleidoscope Star"), titles(page.data));
    }

    @Test
    public void aSortingOrdersTheWholeSetAndComesBackApplied() {
        // The sent Sorting must equal the applied one compared below, so equality goes by title
        // and key.
        Sorting mostViewed = new Sorting("Most Viewed", "most_viewed");
        Page<Tutorial> found = await(cb -> client.searchTutorials(0, "", null, mostViewed, cb));
        SearchPage<Tutorial> page = (SearchPage<Tutorial>) found;
        // The sorting's key is what goes out as the index parameter.
        assertEquals("most_viewed", last("/api/tutorials/search").param("index"));
        assertEquals("Cathedral Windows Pincushion", page.data.get(0).getTitle());
        // The top hit has 412500 views. Sorting covers the whole set, not only the first page.
        assertEquals(412500, page.data.get(0).getViews());
        assertEquals(mostViewed, page.getAppliedSorting());
    }
}
