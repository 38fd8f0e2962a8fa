/*
 * Checks the settings screen reached from home's menu button: its rows, where each row leads, the
 * rows that prefer installed apps, the fallbacks when nothing can open a link, and the
 * notification toggle. openSettings completes both welcomes so home starts with no detour, then
 * builds settings from the intent the menu started. tap finds an IconButton row by its label,
 * clicks it and returns the next start recorded on the application. addApp registers an activity
 * and a VIEW filter with the shadow package manager, so link lookups can find an app.
 */
package com.teltefen.quiltingtutorialsapp.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.msqc_core_android.views.IconButton;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.brand.BrandStore;
import com.teltefen.quiltingtutorialsapp.notifications.OneSignalTagStore;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.welcome.WelcomeActivity;
import com.teltefen.quiltingtutorialsapp.zendesk.SupportFormActivity;
import com.teltefen.quiltingtutorialsapp.zendesk.ZendeskLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts home as the app does (walkthrough and brand news seen) and taps its menu button. */
    private QuiltingTutorialsSettingsActivity openSettings() {
        completeWelcome(app);
        BrandStore.with(app).setWelcomeShown();
        TutorialsListActivity home = Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
        home.findViewById(R.id.toolbarButtonMenu).performClick();
        // The menu's start is the only one recorded, since no welcome screen opens.
        Intent settings = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(QuiltingTutorialsSettingsActivity.class, settings).setup().get();
    }

    private static String label(View row) {
        // Rows are IconButtons whose label is an inner TextView; section headers are plain
        // TextViews.
        return ((TextView) (row instanceof IconButton ? row.findViewById(R.id.IconViewTextView) : row)).getText().toString();
    }

    /** Taps the inserted or fixed row with this label and answers what it started. */
    private Intent tap(QuiltingTutorialsSettingsActivity settings, String text) {
        ViewGroup main = settings.findViewById(R.id.settingsLinearLayoutMain);
        for (int i = 0; i < main.getChildCount(); i++) {
            // Only IconButton rows can match, so a header that shares a row's label is never
            // tapped; the first matching row wins.
            if (main.getChildAt(i) instanceof IconButton && label(main.getChildAt(i)).equals(text)) {
                main.getChildAt(i).performClick();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        // An unknown label fails the test instead of returning null.
        throw new AssertionError("no row " + text);
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuButtonOpensSettingsWithTheVersionAndSectionsBetweenTheFixedRows() {
        ViewGroup main = openSettings().findViewById(R.id.settingsLinearLayoutMain);
        List<String> rows = new ArrayList<>();
        // Starts at index 2. Index 0 holds the shop button checked below.
        for (int i = 2; i < main.getChildCount(); i++) {
            rows.add(label(main.getChildAt(i)));
        }
        assertEquals(R.id.settingsShopStore, ((ViewGroup) main.getChildAt(0)).getChildAt(0).getId());
        // Section headers and their rows are in one list, ending with the version label.
        assertEquals(Arrays.asList("Me", "Notifications", "Contact us", "Call us", "Send feedback", "FAQ",
                "Download", "Quilt block app", "Follow us", "YouTube", "Facebook", "Instagram", "Twitter", "Pinterest",
                "Spread the word", "Share this app", "Rate this app", "Help", "Welcome walkthrough",
                "Using favorites", "Turning on subtitles", "Quilting Tutorials for Android Play:Release 1.0v (1)"), rows);
    }

    @Test
    public void eachRowOpensItsScreenOrLink() {
        QuiltingTutorialsSettingsActivity settings = openSettings();
        assertEquals(NotificationSettingsActivity.class.getName(), screen(tap(settings, "Notifications")));
        // The call row dials, which lets the user confirm the call, and does not call directly.
        Intent dial = tap(settings, "Call us");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());
        assertEquals(SupportFormActivity.class.getName(), screen(tap(settings, "Send feedback")));
        assertEquals(ZendeskLauncherActivity.class.getName(), screen(tap(settings, "FAQ")));
        assertView("market://details?id=com.example.quiltblocks", tap(settings, "Quilt block app"));
        assertView("https://www.youtube.com/user/examplequilting", tap(settings, "YouTube"));
        assertView("https://www.facebook.com/examplequilting", tap(settings, "Facebook"));
        assertView("https://www.instagram.com/examplequilting/", tap(settings, "Instagram"));
        assertView("https://twitter.com/examplequilting", tap(settings, "Twitter"));
        assertView("https://www.pinterest.com/examplequilting/", tap(settings, "Pinterest"));
        Intent share = tap(settings, "Share this app");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out Quilting Tutorials", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.teltefen.quiltingtutorialsapp"));
        assertView("market://details?id=com.teltefen.quiltingtutorialsapp", tap(settings, "Rate this app"));
        Intent favorites = tap(settings, "Using favorites");
        // The favorites row opens FavoritesTutorialActivity, and its toolbar reads "Favorites".
        TextView title = Robolectric.buildActivity(FavoritesTutorialActivity.class, favorites).setup().get().findViewById(R.id.toolbar_title);
        assertEquals("Favorites", title.getText().toString());
        Intent subtitles = tap(settings, "Turning on subtitles");
        assertEquals(SubtitlesTutorialActivity.class.getName(), screen(subtitles));
        // Setting up the subtitles screen checks that the intent builds a working screen.
        Robolectric.buildActivity(SubtitlesTutorialActivity.class, subtitles).setup();

        settings.findViewById(R.id.settingsShopStore).performClick();
        assertView("https://www.shop.example/?utm_source=tutorial_app_android&utm_medium=tutorial_app_menu",
                shadowOf(app).getNextStartedActivity());
        // The shop link leaves settings open, whereas the walkthrough row below finishes it.
        assertFalse(settings.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), screen(tap(settings, "Welcome walkthrough")));
        assertTrue(settings.isFinishing());
    }

    private void addApp(String packageName, String scheme, String host) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (host != null) {
            // Limits the filter to one host, with no port given.
            filter.addDataAuthority(host, null);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // Both calls are needed: the filter attaches to an activity that must already be
        // registered.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void socialRowsPreferTheirApps() {
        // The expected intents come from the same string resources the app reads.
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.settings_uri_facebook_app)));
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.settings_uri_instagram_app)))
                .setPackage(app.getString(R.string.settings_package_instagram));
        // Installed apps whose screens open these links (the rows look them up before starting).
        addApp("com.facebook.katana", "fb", null);
        addApp(instagram.getPackage(), "http", "instagram.com");
        QuiltingTutorialsSettingsActivity settings = openSettings();
        // filterEquals compares action, data, type, package, component and categories but not
        // extras. With the apps installed, the rows start app links instead of web pages.
        assertTrue(facebook.filterEquals(tap(settings, "Facebook")));
        assertTrue(instagram.filterEquals(tap(settings, "Instagram")));
    }

    @Test
    public void withoutDialerOrMarketRowsExplainInstead() {
        QuiltingTutorialsSettingsActivity settings = openSettings();
        // From here, a start that no activity can handle throws ActivityNotFoundException, which
        // leads the rows to their fallbacks.
        shadowOf(app).checkActivities(true);
        tap(settings, "Call us");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.settings_dialog_phone_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(settings, "Rate this app");
        assertEquals(app.getString(R.string.settings_error_not_found_market), ShadowToast.getTextOfLatestToast());
        // Resetting first ensures the next assertion reads the quilt block row's toast, not the
        // one left by "Rate this app".
        ShadowToast.reset();
        tap(settings, "Quilt block app");
        assertEquals(app.getString(R.string.settings_error_not_found_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSettingsShowAndChangeTheStoredOptIn() {
        // Turns the opt-in on before the screen opens, so the toggle must start checked.
        OneSignalTagStore.with(app).enableAll();
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        SwitchCompat toggle = screen.findViewById(R.id.toggleItemSwitch);
        assertTrue(toggle.isChecked());
        // Each click flips the stored opt-in, which the reads right after each click check.
        toggle.performClick();
        assertFalse(OneSignalTagStore.with(app).isEnabled());
        toggle.performClick();
        assertTrue(OneSignalTagStore.with(app).isEnabled());
    }
}
