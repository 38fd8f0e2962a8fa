/*
 * Checks that Analytics ties the people profile, a transaction and events to the identity given to
 * initPerson, and that clearPerson takes it off later events. The test drives Analytics and
 * flushes Mixpanel's queue. It then runs the main looper until the StubServer holds both people
 * records and both events, and only then reads them.
 */
package com.talvetra.msqc_core_android.analytics;

import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class IdentityTrackingTest {

    @Test
    public void personTransactionAndClearReachMixpanelUnderTheUsersId() throws JSONException {
        final JSONObject profile = new JSONObject().put("$name", "Ann Example");
        Analytics analytics = Analytics.getInstance();
        // This Identifiable gives initPerson the id to record under and the profile to send as
        // $set.
        analytics.initPerson(new Identifiable() {
            @Override
            public String getIdentity() {
                return "quilter-7";
            }

            @Override
            public JSONObject getProperties() {
                return profile;
            }
        });
        // Tracked while the person is set, so it is expected as an $append of $transactions with
        // $amount 12.5 under quilter-7.
        analytics.trackTransaction(12.5);
        analytics.track("Before Clear");
        // Events tracked before this call keep quilter-7; the one tracked after must not.
        analytics.clearPerson();
        analytics.track("After Clear");
        // Sends the queued records now rather than waiting for Mixpanel's own schedule. Otherwise
        // idleUntil could reach its deadline first.
        flushMixpanel(RuntimeEnvironment.getApplication());
        idleUntil("the person and the events", () -> find("$set") != null && find("$append") != null
                && !StubServer.events("After Clear").isEmpty() && !StubServer.events("Before Clear").isEmpty());

        JsonObject set = find("$set");
        assertEquals("quilter-7", set.get("$distinct_id").getAsString());
        assertEquals("Ann Example", set.getAsJsonObject("$set").get("$name").getAsString());
        JsonObject append = find("$append");
        assertEquals("quilter-7", append.get("$distinct_id").getAsString());
        assertEquals(12.5, append.getAsJsonObject("$append").getAsJsonObject("$transactions").get("$amount").getAsDouble(), 0);
        assertEquals("quilter-7", StubServer.events("Before Clear").get(0).properties.get("distinct_id").getAsString());
        // Only inequality is checked, because this test does not fix which id the events carry
        // after clearing.
        assertNotEquals("quilter-7", StubServer.events("After Clear").get(0).properties.get("distinct_id").getAsString());
    }

    /** The first people record holding the operation. */
    private static JsonObject find(String operation) {
        // Returns null while no received record holds the operation yet, which the wait condition
        // treats as not arrived.
        List<JsonObject> people = StubServer.people();
        for (JsonObject record : people) {
            if (record.has(operation)) {
                return record;
            }
        }
        return null;
    }
}
