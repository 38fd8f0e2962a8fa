/*
 * Checks how TutorialConverter turns API JSON into the app's tutorials, facets and sortings. The
 * convert helper starts from a base tutorial object, lets each test's JSON members replace or join
 * it, parses the result into ApiTutorial with Gson and hands it to makeTutorialFrom. Each test
 * therefore writes only the members it is about. The facet and sorting tests parse JSON arrays
 * with the same Gson and call the converter's static methods directly. The Gson instance is the
 * only thing the tests share.
 */
package com.teltefen.quiltingtutorialsapp.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.api.models.ApiTutorial;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.SortingOption;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tag;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules by which API tutorials, facets and sortings become the app's objects. */
public class TutorialConverterTest {

    /**
     * One Gson parses the base tutorial, the test members and the facet and sorting arrays; Gson
     * keeps no state between calls.
     */
    private static final Gson gson = new Gson();

    /** A tutorial as the API sends it: the parts every tutorial has, replaced or joined by the given JSON members. */
    private static Tutorial convert(String members) {
        // The base holds id 7, a creation time at +02:00 (which is 14:00 UTC, the instant the date
        // assertions expect) and empty arrays, so a test that omits links, snippets, images or
        // categories still sends them as present but empty.
        JsonObject t = gson.fromJson("{\"id\":7,\"created_at\":\"2019-05-02T16:00:00+02:00\",\"links\":[],\"snippets\":[],"
                + "\"images\":[],\"categories\":[]}", JsonObject.class);
        // JsonObject.add replaces a member that has the same key, so a test's "links" array takes
        // the place of the base's empty one instead of being merged into it.
        for (Map.Entry<String, JsonElement> member : gson.fromJson("{" + members + "}", JsonObject.class).entrySet()) {
            t.add(member.getKey(), member.getValue());
        }
        // Gson reads the JsonObject tree straight into ApiTutorial, with no trip back through a
        // string.
        return TutorialConverter.makeTutorialFrom(gson.fromJson(t, ApiTutorial.class));
    }

    @Test
    public void eachPartLandsWhereTheAppReadsIt() {
        // The input includes parts the app has no slot for: a "note" snippet and a "square" image.
        // No assertion reads either of them back.
        Tutorial t = convert("\"video\":{\"youtube_id\":\"yt7\",\"duration\":\"00:18:42\",\"views\":5},"
                + "\"links\":[{\"type\":\"landing\",\"url\":\"L1\"},{\"type\":\"pattern\",\"title\":\"Free pattern\",\"url\":\"P\"},{\"type\":\"landing\",\"url\":\"L2\"}],"
                + "\"snippets\":[{\"type\":\"about\",\"content\":\"A\"},{\"type\":\"transcript\",\"content\":\"T\"},{\"type\":\"note\",\"content\":\"N\"}],"
                + "\"images\":[{\"type\":\"youtube_maxres\",\"url\":\"M\"},{\"type\":\"hero\",\"url\":\"H\"},{\"type\":\"pattern\",\"url\":\"PI\"},{\"type\":\"square\",\"url\":\"S\"}],"
                + "\"quilt_size_length\":72,\"quilt_size_width\":60");
        // getTutorialID is the API's numeric id, and getId is the video's youtube_id.
        assertEquals(7, t.getTutorialID());
        assertEquals("yt7", t.getId());
        assertEquals(5, t.getViews());
        // The last landing link is the supplies link; other links are resources.
        assertEquals("L2", t.getSuppliesUrl());
        // Only the pattern link becomes a resource, and it keeps the link's title as its name.
        assertEquals(1, t.getResources().size());
        assertEquals("Free pattern", t.getResources().get(0).name);
        assertEquals("A", t.getDescription());
        assertEquals("T", t.getTranscript());
        // The youtube_maxres image becomes the thumbnail, hero becomes the banner and pattern
        // becomes the pattern URL.
        assertEquals(Arrays.asList("M", "H", "PI"), Arrays.asList(t.getThumbnailUrl(), t.getBannerImageUrl(), t.getPatternUrl()));
        assertEquals(Arrays.asList(72, 60), Arrays.asList(t.getLength(), t.getWidth()));
        // The offset is kept: 16:00 at +02:00 must equal the instant 14:00Z.
        assertEquals(Instant.parse("2019-05-02T14:00:00Z").toEpochMilli(), t.getDateCreated().getTime());
        // The duration is held as a Date, so it is read back with the same HH:mm:ss pattern that
        // the API string uses.
        assertEquals("00:18:42", new SimpleDateFormat("HH:mm:ss", Locale.US).format(t.getDuration()));
        // Without supplies or products the tutorial holds none.
        assertNull(t.getSupplies());
        assertNull(t.getProducts());
    }

    /**
     * Renders each tag as "name imageUrl" in list form, for example "[Piecing null, Sam I1]", so
     * one string shows both the tag order and any missing images.
     */
    private static String tags(Tutorial t) {
        List<String> out = new ArrayList<>();
        for (Tag tag : t.getTags()) {
            out.add(tag.name + " " + tag.imageUrl);
        }
        return out.toString();
    }

    @Test
    public void theSkillLevelIsTheDifficultyAndInstructorsTakeTheirFirstInstructorImage() {
        // Sam has an avatar and then two instructor images. Pat has only an avatar, which is not
        // an instructor image.
        Tutorial t = convert("\"video\":{\"youtube_id\":\"yt7\"},\"categories\":["
                + "{\"title\":\"Piecing\",\"category_type\":{\"title\":\"Techniques\"}},"
                + "{\"title\":\"Beginner\",\"category_type\":{\"title\":\"Skill Level\"}},"
                + "{\"title\":\"Sam\",\"category_type\":{\"title\":\"Instructors\"},\"images\":[{\"type\":\"avatar\",\"url\":\"A\"},"
                + "{\"type\":\"instructor\",\"url\":\"I1\"},{\"type\":\"instructor\",\"url\":\"I2\"}]},"
                + "{\"title\":\"Pat\",\"category_type\":{\"title\":\"Instructors\"},\"images\":[{\"type\":\"avatar\",\"url\":\"A\"}]}]");
        // The Skill Level category becomes the difficulty and not a tag, which is why "Beginner"
        // is missing from the tag list below.
        assertEquals("Beginner", t.getDifficulty());
        // Piecing has no images, so its image is null. Sam skips the avatar and takes I1, not I2.
        // Pat's avatar alone still leaves null.
        assertEquals("[Piecing null, Sam I1, Pat null]", tags(t));
        // A tutorial without a duration still gets its date.
        assertNull(t.getDuration());
        assertEquals(Instant.parse("2019-05-02T14:00:00Z").toEpochMilli(), t.getDateCreated().getTime());
    }

    @Test
    public void suppliesFallBackToTheirTitleThenCategoryAndProductsKeepTheirType() {
        // The four supplies run through the title fallbacks: a non-empty display_title, then a
        // non-empty title, then main_category_name. The last supply has only a category.
        Tutorial t = convert("\"video\":{},\"supplies\":[{\"title\":\"Batting\",\"display_title\":\"Cotton Batting\",\"unit\":\"yard\",\"quantity\":1.5,\"url\":\"U\"},"
                + "{\"title\":\"Charm Pack\",\"display_title\":\"\"},{\"title\":\"\",\"display_title\":null,\"main_category_name\":\"Backing\"},"
                + "{\"main_category_name\":\"Thread\"}],\"products\":[{\"id\":1,\"title\":\"Ruler\",\"type\":\"secondary\","
                + "\"thumbnail\":\"T\",\"url\":\"S\",\"in_stock\":true}]");
        List<String> titles = new ArrayList<>();
        for (Supply s : t.getSupplies()) {
            titles.add(s.getTitle());
        }
        // Traced: "Cotton Batting" comes from display_title. The empty display_title falls back to
        // "Charm Pack". The empty title with a null display_title falls to "Backing". The bare
        // category gives "Thread".
        assertEquals(Arrays.asList("Cotton Batting", "Charm Pack", "Backing", "Thread"), titles);
        Supply first = t.getSupplies().get(0);
        // Quantity comes back as a float, so the expected value is 1.5f; a boxed Double 1.5 would
        // not equal it.
        assertEquals(Arrays.asList("yard", 1.5f, "U"), Arrays.asList(first.getUnit(), first.getQuantity(), first.getUrl()));
        Product ruler = t.getProducts().get(0);
        // The API's thumbnail field becomes thumbnailUrl and url becomes storeUrl; in_stock
        // becomes isInStock.
        assertEquals(Arrays.asList("Ruler", "secondary", "T", "S", true),
                Arrays.asList(ruler.getTitle(), ruler.getType(), ruler.getThumbnailUrl(), ruler.getStoreUrl(), ruler.isInStock()));

        // Empty supplies and products arrays give null, just as leaving them out did in the first
        // test.
        Tutorial empty = convert("\"video\":{},\"supplies\":[],\"products\":[]");
        assertNull(empty.getSupplies());
        assertNull(empty.getProducts());
    }

    @Test
    public void onlyTheInstructorFacetIsSortedByCountAndCutToFive() {
        // Techniques has counters 1 and 5; Instructors has six categories with counters 3, 9, 1,
        // 4, 7 and 2.
        List<Facet> facets = Arrays.asList(gson.fromJson("[{\"title\":\"Techniques\",\"categories\":[{\"title\":\"a\",\"counter\":1},"
                + "{\"title\":\"b\",\"counter\":5}]},{\"title\":\"Instructors\",\"categories\":[{\"title\":\"c3\",\"counter\":3},"
                + "{\"title\":\"c9\",\"counter\":9},{\"title\":\"c1\",\"counter\":1},{\"title\":\"c4\",\"counter\":4},"
                + "{\"title\":\"c7\",\"counter\":7},{\"title\":\"c2\",\"counter\":2}]}]", Facet[].class));
        List<String> out = new ArrayList<>();
        for (Facet f : TutorialConverter.getFacetsFromResults(facets)) {
            for (Facet.Category c : f.categories) {
                out.add(c.title);
            }
        }
        // Techniques keeps its API order a, b even though b has the higher count. Instructors
        // sorts by counter, 9, 7, 4, 3, 2, and c1, the sixth, is cut.
        assertEquals(Arrays.asList("a", "b", "c9", "c7", "c4", "c3", "c2"), out);
    }

    @Test
    public void theAppliedSortingIsTheOptionWithTheCurrentIndexOrNone() {
        List<SortingOption> options = Arrays.asList(gson.fromJson("[{\"title\":\"Newest\",\"index\":\"newest\"},"
                + "{\"title\":\"Oldest\",\"index\":\"oldest\"}]", SortingOption[].class));
        // Each option becomes a Sorting of its title and index, in the same order; the comparison
        // relies on Sorting's equals.
        assertEquals(Arrays.asList(new Sorting("Newest", "newest"), new Sorting("Oldest", "oldest")),
                TutorialConverter.getSortingFromResults(options));
        // The applied sorting is matched on the index ("oldest"), not on the title.
        assertEquals(new Sorting("Oldest", "oldest"), TutorialConverter.getAppliedSortingFromOptions("oldest", options));
        // An index that no option has gives null, and so does an empty option list on the next
        // line.
        assertNull(TutorialConverter.getAppliedSortingFromOptions("views", options));
        assertNull(TutorialConverter.getAppliedSortingFromOptions("newest", Collections.<SortingOption>emptyList()));
    }
}
