/*
 * Tests the app's analytics: the start-up events sent when the home list opens, the once-a-day
 * rule of DailyLaunchTracker, the bucket ScreenSizeTracker reports, and the properties of
 * notification and product events. Two routes are used. Tests of the whole path flush Mixpanel and
 * read what the StubServer received. The others swap Analytics' tracker for a list through
 * recordEvents and compare formatted lines. The previous launch time sits in the
 * DAILY_LAUNCH_TRACKER preferences under LAST_LAUNCH_TIME, and the tests write it directly to
 * place that launch in time.
 */
package com.teltefen.quiltingtutorialsapp.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.talvetra.msqc_core_android.analytics.Analytics;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;
import com.talvetra.msqc_core_android.analytics.Trackable;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeStartSendsDailyLaunchAndScreenSizeToMixpanel() {
        completeWelcome(context);
        // Thirty hours back always lies before today's midnight, so a Daily Launch is due, and its
        // Hours Since Last Launch is expected to read 30.
        long thirtyHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(30);
        launchStore().edit().putLong("LAST_LAUNCH_TIME", thirtyHoursAgo).commit();

        Robolectric.buildActivity(TutorialsListActivity.class).setup();
        flushMixpanel(context);
        idleUntil("the start events", () -> !StubServer.events("Daily Launch").isEmpty()
                && !StubServer.events("Screen Size Bucket").isEmpty());

        JsonObject daily = StubServer.events("Daily Launch").get(0).properties;
        assertEquals(30, daily.get("Hours Since Last Launch").getAsLong());
        // Every event sent to Mixpanel carries the project token from the app's resources.
        assertEquals(context.getString(R.string.mixpanel_token), daily.get("token").getAsString());
        // No screen qualifiers are set in this test, and the expected bucket is normal.
        assertEquals("normal", StubServer.events("Screen Size Bucket").get(0).properties.get("Size Bucket").getAsString());
        // The remote config defaults leave this user out of the split test.
        assertTrue(StubServer.events("Split Test Participation").isEmpty());
    }

    @Test
    public void dailyLaunchIsTrackedOnlyForTheFirstLaunchOfADay() {
        List<String> tracked = recordEvents();
        // Start of today in the system zone, the line between a launch earlier today and one on an
        // earlier day.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

        DailyLaunchTracker.trackLaunch(context);     // very first launch
        long stored = launchStore().getLong("LAST_LAUNCH_TIME", -1);
        // With nothing stored, the first launch writes the current time, which lies after
        // midnight.
        assertTrue(stored > midnight);
        launchStore().edit().putLong("LAST_LAUNCH_TIME", midnight).commit();
        DailyLaunchTracker.trackLaunch(context);     // the earlier launch was today
        // Neither the very first launch nor one with a launch stored at exactly midnight tracks
        // anything.
        assertTrue(tracked.isEmpty());

        // One millisecond before midnight counts as yesterday, so this launch is tracked.
        launchStore().edit().putLong("LAST_LAUNCH_TIME", midnight - 1).commit();
        DailyLaunchTracker.trackLaunch(context);
        // Whole hours from the stored time to now, truncated. At 09:30, now minus (midnight − 1)
        // is 9.5 hours plus 1 ms, which gives 9.
        long hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - midnight + 1);
        assertEquals(1, tracked.size());
        assertEquals("Daily Launch {\"Hours Since Last Launch\":" + hours + "}", tracked.get(0));
        // The stored time moves to this launch, so it is not earlier than the first stored time.
        assertTrue(launchStore().getLong("LAST_LAUNCH_TIME", -1) >= stored);
    }

    @Test
    public void screenSizeBucketFollowsTheScreenLayout() {
        List<String> tracked = recordEvents();
        for (String size : new String[]{"small", "large", "xlarge"}) {
            // Changes the screen layout size between calls. Each call is expected to report the
            // bucket named like its qualifier.
            RuntimeEnvironment.setQualifiers(size);
            ScreenSizeTracker.trackScreenSize(context);
        }
        assertEquals("[Screen Size Bucket {\"Size Bucket\":\"small\"}, Screen Size Bucket {\"Size Bucket\":\"large\"}, "
                + "Screen Size Bucket {\"Size Bucket\":\"xlarge\"}]", tracked.toString());
    }

    @Test
    public void notificationAndProductEventsArriveWithTheirProperties() {
        // The boolean is expected back as Notification Launched From. For a received notification,
        // true gives Foreground.
        MSQCAnalytics.getInstance().trackReceiveNotification("New video", "video", true);
        // For a launched notification, true gives Tutorial Screen and false gives Background.
        MSQCAnalytics.getInstance().trackLaunchNotification("New video", "Watch it now", "video", true);
        MSQCAnalytics.getInstance().trackLaunchNotification("Sale", "Half off", "promo", false);
        // The Builder's 101 and the setId string differ, and the event's Video ID is expected to
        // be the setId string.
        Tutorial tutorial = new Tutorial.Builder(101).setTitle("Star Quilt").setId("qtHST0001").createTutorial();
        QuiltingTutorialsAnalytics.getInstance().trackProductClicked(tutorial,
                new Product(1, "Charm Pack", "CP-1", 9.99, "primary", null, "https://shop.example.com/cp-1", true));
        flushMixpanel(context);
        // The wait needs both Launch Notification events, because index 1 is read below as the
        // second call's.
        idleUntil("the events", () -> StubServer.events("Launch Notification").size() == 2
                && !StubServer.events("Receive Notification").isEmpty() && !StubServer.events("Product Clicked").isEmpty());

        assertProperties(StubServer.events("Receive Notification").get(0).properties,
                "Notification Title", "New video", "Notification Type", "video", "Notification Launched From", "Foreground");
        assertProperties(StubServer.events("Launch Notification").get(0).properties, "Notification Body", "Watch it now",
                "Notification Type", "video", "Notification Launched From", "Tutorial Screen");
        assertProperties(StubServer.events("Launch Notification").get(1).properties,
                "Notification Title", "Sale", "Notification Launched From", "Background");
        assertProperties(StubServer.events("Product Clicked").get(0).properties, "Video Title", "Star Quilt",
                "Video ID", "qtHST0001", "Product Title", "Charm Pack", "Product URL", "https://shop.example.com/cp-1");
    }

    private SharedPreferences launchStore() {
        return context.getSharedPreferences("DAILY_LAUNCH_TRACKER", Context.MODE_PRIVATE);
    }

    /**
     * Takes pairs of name then expected value, so the count must be even. A missing name fails
     * with the whole property object in the message.
     */
    private static void assertProperties(JsonObject properties, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(pairs[i] + " in " + properties, properties.has(pairs[i]));
            assertEquals(pairs[i + 1], properties.get(pairs[i]).getAsString());
        }
    }

    /** Points Analytics at a list of "name properties" lines instead of Mixpanel. */
    private static List<String> recordEvents() {
        List<String> tracked = new ArrayList<>();
        // From here on, each event Analytics tracks becomes one line, e.g. Screen Size Bucket
        // {"Size Bucket":"small"}.
        Analytics.init(new Trackable() {
            @Override
            public void track(String identifier, JSONObject properties) {
                tracked.add(identifier + (properties == null ? "" : " " + properties));
            }

            @Override
            public void track(String identifier) {
                // An event without properties is logged as its bare name, with no trailing space.
                track(identifier, null);
            }
        }, null);
        return tracked;
    }
}
