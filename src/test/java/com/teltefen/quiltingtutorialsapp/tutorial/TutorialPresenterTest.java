/*
 * Robolectric tests of TutorialPresenter, the object that turns one Tutorial into the strings and
 * show-or-hide flags the tutorial screen uses. Each test builds a Tutorial through
 * Tutorial.Builder, usually starting from builder() with its fixed creation date and five-minute
 * duration. It then wraps the Tutorial in a presenter and checks the transcript condensing, the
 * details line, the supply wording, the hero image choice and the product split. Robolectric is
 * needed because the stock hero is an android.resource URI, which the test opens through the
 * application's content resolver.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.net.Uri;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the tutorial screen shows its parts by. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPresenterTest {

    @Test
    public void theTranscriptIsCondensedTo200CharactersAndTogglesWhenLonger() {
        // Exactly 200 characters is the limit that still fits, so the transcript comes back whole
        // and no toggle is offered.
        String exact = "x".repeat(200);
        TutorialPresenter fits = presenter(builder().setDescription("d"), exact);
        assertEquals(exact, fits.getCondensedTranscriptString());
        assertFalse(fits.shouldShowTranscriptToggle());

        // 202 characters is over the limit: the first 200 are kept, "..." is appended and the
        // toggle is shown.
        TutorialPresenter over = presenter(builder(), exact + "yz");
        assertEquals(exact + "...", over.getCondensedTranscriptString());
        assertTrue(over.shouldShowTranscriptToggle());

        // A null transcript gives an empty condensed string and hides both the transcript and its
        // toggle rather than failing.
        TutorialPresenter none = presenter(builder(), null);
        assertEquals("", none.getCondensedTranscriptString());
        assertFalse(none.shouldShowTranscript());
        assertFalse(none.shouldShowTranscriptToggle());
    }

    @Test
    public void theDetailsJoinDateTimeAndViewsLeavingOutNoViews() {
        // Month index 0 is January, so this Date sits 1 hour 5 minutes 9 seconds into the day; the
        // presenter reads the duration from that time of day.
        Calendar duration = new GregorianCalendar(1970, 0, 1, 1, 5, 9);
        Tutorial.Builder builder = builder().setDuration(duration.getTime()).setViews(1234567);
        // builder() supplies March 4, 2019 as the creation date, the views are grouped by
        // thousands, and the parts are joined by a bullet.
        assertEquals("Mar 4, 2019 \u2022 01:05:09 \u2022 1,234,567 views", new TutorialPresenter(builder.createTutorial()).getDetailsString());
        // With the hour cleared the duration is under an hour, so it shows as "05:09"; zero views
        // drops the views part and its bullet.
        duration.set(Calendar.HOUR_OF_DAY, 0);
        builder.setDuration(duration.getTime()).setViews(0);
        assertEquals("Mar 4, 2019 \u2022 05:09", new TutorialPresenter(builder.createTutorial()).getDetailsString());
    }

    @Test
    public void aSupplyReadsAsQuantityUnitAndTitle() {
        TutorialPresenter presenter = new TutorialPresenter(builder().createTutorial());
        // A quantity of 1 keeps the unit singular and prints no ".0". A quantity of 0 is plural
        // ("packs"), and 2.5 keeps its fraction and is plural.
        assertEquals("\u2022 1 yard of Batting", presenter.presentSupplyText(new Supply("Batting", "yard", 1f, null, 0, null)));
        assertEquals("\u2022 0 packs of Charm Pack", presenter.presentSupplyText(new Supply("Charm Pack", "pack", 0f, null, 0, null)));
        assertEquals("\u2022 2.5 yards of Backing", presenter.presentSupplyText(new Supply("Backing", "yard", 2.5f, null, 0, null)));
    }

    @Test
    public void aTutorialWithoutHeroGetsItsStockHeroAndProductsSplitByType() throws Exception {
        // A tutorial with id 10 and no banner image gets the packaged hero_quilt_4 image, with no
        // gallery button, no dimensions and no products.
        TutorialPresenter stock = new TutorialPresenter(new Tutorial.Builder(10).createTutorial());
        assertEquals("android.resource://com.teltefen.quiltingtutorialsapp/" + R.drawable.hero_quilt_4, stock.getHeroImageURLString());
        assertFalse(stock.shouldShowGalleryButton());
        assertFalse(stock.shouldShowDimensions());
        assertTrue(stock.getFabrics().isEmpty() && stock.getSecondaryProducts().isEmpty());
        // Opening the stream proves that the stock hero URI resolves to a real resource in the app
        // package.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(stock.getHeroImageURLString())));

        // With its own banner URL the tutorial shows that image and the gallery button; the
        // "PRIMARY" product goes to fabrics and the "notion" one to secondary products.
        TutorialPresenter own = new TutorialPresenter(builder().setBannerImageUrl("http://h/hero.png").setProducts(Arrays.asList(
                new Product(1, "Fabric", null, 1, "PRIMARY", null, null, true),
                new Product(2, "Ruler", null, 1, "notion", null, null, false))).createTutorial());
        assertEquals("http://h/hero.png", own.getHeroImageURLString());
        assertTrue(own.shouldShowGalleryButton());
        assertEquals("Fabric", own.getFabrics().get(0).getTitle());
        assertEquals("Ruler", own.getSecondaryProducts().get(0).getTitle());
    }

    /**
     * Month index 2 is March, so every tutorial built here was created on March 4, 2019 at noon
     * and lasts 5:09.
     */
    private static Tutorial.Builder builder() {
        return new Tutorial.Builder(1).setDateCreated(new GregorianCalendar(2019, 2, 4, 12, 0).getTime())
                .setDuration(new GregorianCalendar(1970, 0, 1, 0, 5, 9).getTime());
    }

    /**
     * The transcript, which may be null, is set on the caller's builder just before the Tutorial
     * is built.
     */
    private static TutorialPresenter presenter(Tutorial.Builder builder, String transcript) {
        builder.setTranscript(transcript);
        return new TutorialPresenter(builder.createTutorial());
    }
}
