/*
 * Runs the first-run walkthrough end to end under Robolectric. A home list screen is built, and
 * the walkthrough it starts for a result is rebuilt from that captured intent. Pages are then
 * stepped through by tapping buttons found by their text, and the walkthrough's result is handed
 * back to home by hand. The helpers need this order: startWelcome reads the start that home
 * queued, and returnResult needs the walkthrough to have set its result first. The last test
 * builds the walkthrough on its own to check which view links open the shop.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.brand.BrandStore;
import com.teltefen.quiltingtutorialsapp.notifications.OneSignalTagStore;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Application context, used to read back the stores and shared preferences that the
     * walkthrough writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts home as the app does and the walkthrough it asks for on a first start. */
    private ActivityController<WelcomeActivity> startWelcome(TutorialsListActivity home) {
        // getNextStartedActivityForResult removes the queued start, so this works once per home.
        // If home started nothing for a result, it gives null and .intent throws.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the walkthrough the same extras home sent. setup
        // runs the whole start-up sequence, so the pages exist before any tap.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** Hands the walkthrough's result back to home, as the system does when it finishes. */
    private static void returnResult(TutorialsListActivity home, Activity welcome) {
        // receiveResult matches the request intent against the start that home recorded to find
        // its request code, then delivers the code and data to home's onActivityResult.
        ShadowActivity shadow = shadowOf(welcome);
        shadowOf(home).receiveResult(new Intent(home, WelcomeActivity.class), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static int page(Activity welcome) {
        // Index of the walkthrough's ViewPager: 0 is the notification page, 1 the store page and 2
        // the thank-you page, as the first test steps through them.
        return ((ViewPager) welcome.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Taps the button with this text on the shown page of the given type. */
    private static void tap(WelcomeActivity welcome, Class<? extends Fragment> pageType, String text) {
        // Stops at the first fragment of the asked type in the manager's list, so a type used on
        // two pages would always hit the earlier one.
        for (Fragment f : welcome.getSupportFragmentManager().getFragments()) {
            if (pageType.isInstance(f)) {
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches a case-insensitive substring of the text. Only the
                // first match is clicked, and an empty result throws IndexOutOfBoundsException.
                f.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                found.get(0).performClick();
                // Runs the tasks the click posted, such as the page change, so the caller's
                // assertions see their effect.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page " + pageType.getSimpleName());
    }

    @Test
    public void firstStartWalksThroughAndCompletesOnce() {
        TutorialsListActivity home = Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
        assertFalse(BrandStore.with(app).isBrandEnabled());
        ActivityController<WelcomeActivity> controller = startWelcome(home);
        WelcomeActivity welcome = controller.get();

        // Yes turns notifications on and moves to page 1. Back returns to page 0, and No thanks
        // then turns them off again, so the last choice wins.
        tap(welcome, WelcomeNotificationFragment.class, "Yes, notify me");
        assertTrue(OneSignalTagStore.with(app).isEnabled());
        assertEquals(1, page(welcome));
        welcome.onBackPressed();
        assertEquals(0, page(welcome));
        tap(welcome, WelcomeNotificationFragment.class, "No thanks");
        assertFalse(OneSignalTagStore.with(app).isEnabled());
        assertEquals(1, page(welcome));

        tap(welcome, WelcomeStoreFragment.class, "Next");
        assertEquals(2, page(welcome));
        // recreate rebuilds the activity, so the page has to survive through saved state. The old
        // reference is stale afterwards, which is why it is fetched again.
        controller.recreate();
        welcome = controller.get();
        assertEquals(2, page(welcome));
        tap(welcome, WelcomeThankyouFragment.class, "Get started");

        // Finishing with RESULT_OK is what keeps home open below, unlike leaving from the first
        // page in the next test.
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        returnResult(home, welcome);
        assertFalse(home.isFinishing());
        // The same string serves as both the preferences file name and the key inside it.
        String key = app.getString(R.string.key_welcome_completed);
        assertTrue(app.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, false));
        // Flushes queued Mixpanel events so Launch Intro is sent to the stub server. idleUntil
        // then waits until the server has recorded it.
        flushMixpanel(app);
        idleUntil("Launch Intro", () -> !StubServer.events("Launch Intro").isEmpty());

        // Clears earlier starts so the check below sees only what the second home starts. Seeing
        // nothing means the walkthrough is not shown again once it is completed.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TutorialsListActivity later = Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void backOnTheFirstPageLeavesAndHomeClosesToo() {
        TutorialsListActivity home = Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
        WelcomeActivity welcome = startWelcome(home).get();
        // Back on page 0 is expected to leave the walkthrough, and passing that result to home
        // must finish home too.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        returnResult(home, welcome);
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlyTheStoreSchemaOpensTheShopWithUtm() {
        // Built with no intent, so only newIntent below delivers links.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        TextView label = controller.get().findViewById(R.id.welcomeStoreLabel);
        // A view intent for a URL outside the store link must start nothing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/store")));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The store label's first URL span is fed back through onNewIntent. The shop must then
        // open as a view intent with the UTM source and medium appended exactly as shown.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(label.getUrls()[0].getURL())));
        Intent shop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.shop.example/?utm_source=tutorial_app_android&utm_medium=tutorial_app_menu",
                shop.getDataString());
    }
}
