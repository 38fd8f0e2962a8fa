/*
 * Exercises how the home screen reacts when the network is lost and when it returns, under
 * Robolectric. setConnected swaps the shadow ConnectivityManager's active network, sends the
 * connectivity broadcast and drains the main looper, so the effects are in place when it returns.
 * lastLoaded reaches the preferences holding the list's last load time; the tests backdate it to
 * decide whether a returning network reloads the list. assertTracked flushes Mixpanel and counts
 * the lost and restored events that StubServer received. Before each test the welcome is completed
 * and home is fully set up.
 */
package com.teltefen.quiltingtutorialsapp.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.views.NoConnectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    /**
     * Fragment tags that home uses for the full-screen cover and the newest-tutorials list; they
     * must match the tags the app sets.
     */
    private static final String NO_CONNECTION = "NO_CONNECTION_FRAGMENT_TAG";
    private static final String NEWEST = "NEWEST_TUTORIALS_TAG";

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TutorialsListActivity> controller;

    @Before
    public void startHome() {
        // Without a completed welcome, home would start the walkthrough instead of showing its
        // list.
        completeWelcome(context);
        controller = Robolectric.buildActivity(TutorialsListActivity.class).setup();
    }

    @Test
    public void lostNetworkCoversTheScreenAndItsReturnReloadsAStaleList() {
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Kept so a later identity check can tell whether the list fragment was replaced.
        Fragment list = fragments.findFragmentByTag(NEWEST);

        setConnected(false);
        Fragment cover = fragments.findFragmentByTag(NO_CONNECTION);
        assertTrue(cover instanceof NoConnectionFragment);
        // The cover's view sits in android.R.id.content, so it covers the whole window and not
        // just a frame inside home.
        assertEquals(android.R.id.content, ((android.view.View) cover.getView().getParent()).getId());

        // Two hours counts as stale; the other test shows that 59 minutes still counts as fresh.
        long twoHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        lastLoaded().edit().putLong("DATE_KEY", twoHoursAgo).commit();
        setConnected(true);
        assertNull(fragments.findFragmentByTag(NO_CONNECTION));
        // A new list fragment has replaced the old one, instead of the old one being refreshed in
        // place.
        assertNotSame(list, fragments.findFragmentByTag(NEWEST));
        // Two searches: the one from setup and the reload.
        idleUntil("the list loaded again", () -> StubServer.requests("/api/tutorials/search").size() == 2);
        // More than an hour past the backdated value shows the reload wrote the current time back.
        assertTrue(lastLoaded().getLong("DATE_KEY", 0) > twoHoursAgo + TimeUnit.HOURS.toMillis(1));
        // One loss and one return were tracked.
        assertTracked(1, 1);
    }

    @Test
    public void onlyChangesCountAndAFreshListStays() {
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment list = fragments.findFragmentByTag(NEWEST);
        // 59 minutes old is still fresh, so the return below must keep the same list.
        lastLoaded().edit().putLong("DATE_KEY", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59)).commit();

        setConnected(false);
        // A second loss with no return in between must not be tracked again; assertTracked(1, 1)
        // at the end checks this.
        setConnected(false);
        // The cover comes back with a recreated screen and still counts as the lost connection.
        controller.recreate();
        fragments = controller.get().getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag(NO_CONNECTION) instanceof NoConnectionFragment);

        // A return while paused is not broadcast to the screen; resuming notices it.
        controller.pause();
        setConnected(true);
        controller.resume();
        // Drains the work that resume posted before the fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragments.findFragmentByTag(NO_CONNECTION));
        // The fresh list is the same instance, so no reload replaced it.
        assertSame(list, fragments.findFragmentByTag(NEWEST));
        assertTracked(1, 1);
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as disconnected; connected is a Wi-Fi NetworkInfo in the
        // CONNECTED state.
        shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Home only learns of the change through this broadcast, and only while it is registered,
        // which is why the paused case in the other test relies on resume.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences lastLoaded() {
        // DATE_KEY in this file holds the last load time in epoch milliseconds.
        return context.getSharedPreferences("LAST_LOADED_DATE_KEY", Context.MODE_PRIVATE);
    }

    private void assertTracked(int lost, int restored) {
        // Queued analytics events reach StubServer only after a flush. The wait is on the restored
        // event, the later of the two, before both are counted.
        flushMixpanel(context);
        idleUntil("the connection events", () -> !StubServer.events("Connection Restored").isEmpty());
        assertEquals(lost, StubServer.events("Connection Lost").size());
        assertEquals(restored, StubServer.events("Connection Restored").size());
    }
}
