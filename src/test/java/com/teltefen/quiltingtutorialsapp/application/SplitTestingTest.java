/*
 * Opens home with remote config values served by StubServer, waits on SplitTestingController until
 * the fetched values are active, then opens a tutorial and checks what it shows. The products
 * frame, the fabric list, the supply arrows and clicks, and the utm_content query on outgoing
 * links all follow the fetched values. openFirstCard turns home's first card into a built
 * TutorialActivity and discards the other starts, so later getNextStartedActivity calls see only
 * the tutorial's own links. The third test calls TutorialPresenter and UriUtmFactory directly,
 * before and after a fetch.
 */
package com.teltefen.quiltingtutorialsapp.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialPresenter;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.teltefen.quiltingtutorialsapp.youtube.UriUtmFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.UTM;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.card;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.home;
import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The split-test values that the home screen fetches from the remote config server and activates. */
@RunWith(RobolectricTestRunner.class)
public class SplitTestingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchedValuesShowProductsAndFabricsUnlinkSuppliesAndCarryUtmContent() {
        // Products shown, supplies not linked, and utm_content "groupB": each value differs from
        // the defaults the second test sees.
        StubServer.serveRemoteConfig("split_test_products_shown", "true", "split_test_supplies_linked", "false",
                "split_test_utm_content", "groupB");
        TutorialsListActivity home = home().get();
        // Opening a card before the flag turns true would show the tutorial with the defaults.
        idleUntil("the fetched config", SplitTestingController::productsShouldBeShown);
        Activity screen = openFirstCard(home);

        ViewGroup fabrics = screen.findViewById(R.id.tutorialFabricLinearLayout);
        ViewGroup products = screen.findViewById(R.id.tutorialProductsLinearLayout);
        // Products fill in later, so the test waits for both rows before reading them.
        idleUntil("the products", () -> products.getChildCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialProductFrame).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialFabricFrame).getVisibility());
        assertEquals(1, fabrics.getChildCount());
        assertEquals("Spring Meadow Charm Pack", text(fabrics.getChildAt(0), R.id.listItemProductTextViewTitle));
        assertEquals("Quilting Ruler 6x24", text(products.getChildAt(1), R.id.listItemProductTextViewTitle));
        products.getChildAt(1).performClick();
        // The product link gets the shared UTM prefix, the product-list medium, the fetched
        // utm_content and a campaign.
        assertEquals("https://shop.example.com/products/qr-624?" + UTM + "tutorial_app_product_list&utm_content=groupB&utm_campaign=qt_qthst0001",
                shadowOf(screen).getNextStartedActivity().getDataString());

        View supply = firstSupply(screen);
        // With supplies unlinked the arrow is gone, and the click on the next line starts nothing.
        assertEquals(View.GONE, supply.findViewById(R.id.listItemSupplyImageViewArrow).getVisibility());
        supply.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The buy-supplies bar still opens a link, and the link carries the fetched utm_content.
        screen.findViewById(R.id.tutorialLayoutFrameBuySuppliesBar).performClick();
        assertEquals("groupB", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("utm_content"));
    }

    @Test
    public void aFailedFetchKeepsTheDefaultsAndTheNextResumeFetchesAgain() throws Exception {
        StubServer.serveRemoteConfig("split_test_products_shown", "true");
        // Only the first /remoteconfig request fails with 500; later requests get the served
        // values.
        StubServer.failNext("/remoteconfig", 500, 1);
        ActivityController<TutorialsListActivity> controller = home();
        idleUntil("the config request", () -> StubServer.requests("/remoteconfig").size() == 1);
        Thread.sleep(200);
        Activity screen = openFirstCard(controller.get());
        idleUntil("the supplies", () -> firstSupply(screen) != null);
        // Defaults after the failed fetch: products hidden and supplies linked (the arrow shows).
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialProductFrame).getVisibility());
        assertEquals(View.VISIBLE, firstSupply(screen).findViewById(R.id.listItemSupplyImageViewArrow).getVisibility());

        // The resume fetches again; this time the request succeeds and the products flag turns
        // true.
        controller.pause().resume();
        idleUntil("the fetched config", SplitTestingController::productsShouldBeShown);
        // Two requests: the failed one and the retry on resume.
        assertEquals(2, StubServer.requests("/remoteconfig").size());
    }

    @Test
    public void sidebarUtmAndParticipationRules() {
        // Sets the defaults by hand because no home has started in this test yet.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        Tutorial suppliesOnly = new Tutorial.Builder(7)
                .setSupplies(Collections.singletonList(new Supply("Batting", "yard", 2, "https://shop.example.com/b", 3, "Batting")))
                .createTutorial();
        // With the defaults, supplies alone do not bring up the sidebar.
        assertFalse(new TutorialPresenter(suppliesOnly).shouldShowSidebar());
        Uri uri = UriUtmFactory.makeUri("https://shop.example.com/p?a=1", "video", null);
        // The existing a=1 query is kept and utm_source and utm_medium are appended; with a null
        // third argument no utm_content is added.
        assertEquals("https://shop.example.com/p?a=1&utm_source=tutorial_app_android&utm_medium=video", uri.toString());

        // Supplies alone bring the sidebar only to participants; an empty utm_content is left out.
        StubServer.serveRemoteConfig("split_test_participating", "true", "split_test_supplies_linked", "true",
                "split_test_products_shown", "false", "split_test_utm_content", "");
        completeWelcome(context);
        Robolectric.buildActivity(TutorialsListActivity.class).setup();
        idleUntil("the fetched config", SplitTestingController::isParticipatingInTest);
        assertTrue(new TutorialPresenter(suppliesOnly).shouldShowSidebar());
        // Even with a third argument given, no utm_content is added once the fetched value is
        // empty.
        assertNull(UriUtmFactory.makeUri("https://shop.example.com/p", "video", "c").getQueryParameter("utm_content"));

        // The next start of home tracks the participation with the values it now has.
        Robolectric.buildActivity(TutorialsListActivity.class).setup();
        flushMixpanel(context);
        idleUntil("the participation", () -> !StubServer.events("Split Test Participation").isEmpty());
        // Only one event, although home started twice: participation was not yet fetched when the
        // first home started.
        assertEquals(1, StubServer.events("Split Test Participation").size());
        JsonObject properties = StubServer.events("Split Test Participation").get(0).properties;
        assertTrue(properties.get("Supplies Linked").getAsBoolean());
        assertFalse(properties.get("Products Shown").getAsBoolean());
        // The empty utm_content is left out of the event properties as well.
        assertFalse(properties.has("UTM Content"));
    }

    private static Activity openFirstCard(TutorialsListActivity home) {
        card(home, 0).performClick();
        // The card's own start is the first one recorded.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Drops what the start opened over home (the brand update), so only the screen's own starts follow.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Builds the tutorial from the card's intent, the same way the app would start it.
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    private static View firstSupply(Activity screen) {
        // getChildAt returns null while the supplies list is still empty, which is what the wait
        // in the second test relies on.
        return ((ViewGroup) screen.findViewById(R.id.tutorialSuppliesMain).findViewById(R.id.tutorialSuppliesLinearLayout)).getChildAt(0);
    }
}
