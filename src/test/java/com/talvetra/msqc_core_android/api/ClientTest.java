/*
 * Tests the library's HTTP Client: the headers a request carries, which callback a status code or
 * transport error reaches, the forced-update listener on 426, and the once-only rule of initialize
 * and getInstance. Before each test, reflection puts a newly constructed Client into the private
 * static instance field, so initialize can run again. Each test then calls initialize, sends a
 * request for tutorial 101 and logs each callback as a string in calls.
 */
package com.talvetra.msqc_core_android.api;

import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * Retrofit turns this into calls. Resolved against the base URL, tutorials/101 becomes
     * /api/tutorials/101.
     */
    interface Api {
        @GET("tutorials/{id}")
        Call<JsonObject> tutorial(@Path("id") int id);
    }

    /**
     * Callback log in arrival order, compared whole through toString, e.g. "[failure, update,
     * failure]".
     */
    private final List<String> calls = new ArrayList<>();

    /** The test application initialized the client at start; the library is tested on a fresh one. */
    @Before
    public void newClient() throws ReflectiveOperationException {
        Constructor<Client> constructor = Client.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Client.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Writing the static field with a null target swaps the process-wide instance. The third
        // test shows that a second initialize throws ClientAlreadyInitializedException.
        instance.set(null, constructor.newInstance());
    }

    @Test
    public void requestCarriesItsHeadersAndA2xxBodyReachesOnSuccess() throws ReflectiveOperationException {
        Client client = initialize(StubServer.BASE_URL + "/api/");
        Field auth = Client.class.getDeclaredField("auth");
        auth.setAccessible(true);
        // The value put into the private auth field is expected back as the Authorization header.
        auth.set(client, "Bearer t0k3n");
        send(client, 101);

        // onSuccess copies the body's data.title into the log.
        assertEquals("[success Half Square Triangle Star Quilt]", calls.toString());
        StubServer.Request request = StubServer.requests("/api/tutorials/101").get(0);
        assertEquals("application/json", request.header("Accept"));
        assertEquals("android", request.header("Device-Platform"));
        assertEquals("2.1", request.header("App-Version"));
        assertEquals("Bearer t0k3n", request.header("Authorization"));
    }

    @Test
    public void otherCodesAndTransportErrorsReachOnFailureA426AfterTheUpdateListener() throws ReflectiveOperationException {
        Client client = initialize(StubServer.BASE_URL + "/api/");
        // The next single request to this path answers 500, which must reach onFailure only.
        StubServer.failNext("/api/tutorials/101", 500, 1);
        send(client, 101);
        StubServer.failNext("/api/tutorials/101", 426, 1);
        send(client, 101);
        // On 426 the forced-update listener runs before onFailure, so "update" comes ahead of the
        // second "failure".
        assertEquals("[failure, update, failure]", calls.toString());
        // No auth was set in this test, so the request must carry no Authorization header.
        assertNull(StubServer.requests("/api/").get(0).header("Authorization"));

        // Resets the instance again so initialize can run with a base URL where the connection
        // fails.
        newClient();
        calls.clear();
        send(initialize("http://127.0.0.1:1/api/"), 101);   // nothing listens on port 1
        assertEquals("[failure]", calls.toString());
    }

    @Test
    public void initializeRunsOnceAndGetInstanceWaitsForIt() {
        // Right after the reset no initialize has run, so getInstance must throw.
        assertThrows(Client.ClientNotInitializedException.class, Client::getInstance);
        Client client = initialize(StubServer.BASE_URL + "/api/");
        assertEquals(client, Client.getInstance());
        assertThrows(Client.ClientAlreadyInitializedException.class, () -> initialize(StubServer.BASE_URL + "/api/"));
    }

    private Client initialize(String baseUrl) {
        return Client.initialize(Client.Configuration.builder(baseUrl)
                .addHeader("App-Version", "2.1")
                .setForcedUpdateListener(() -> calls.add("update"))
                .create());
    }

    /** Sends one request and waits for its callback. */
    private void send(Client client, int id) {
        // The log size before sending, so the wait only ends on an entry this call added.
        int before = calls.size();
        client.enqueueRequest(new Client.Callable<>(client.create(Api.class).tutorial(id), new Client.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject results) {
                calls.add("success " + results.getAsJsonObject("data").get("title").getAsString());
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        }));
        // An "update" entry does not end the wait, since on 426 the listener adds it before
        // onFailure logs.
        idleUntil("the callback", () -> calls.size() > before && !calls.get(calls.size() - 1).equals("update"));
    }
}
