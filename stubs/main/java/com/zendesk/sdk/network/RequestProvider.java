// Replacement for the Zendesk SDK's RequestProvider: files a request as JSON with the help desk over HTTP.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Unlike the Zendesk SDK, where RequestProvider is an interface whose implementation authenticates
 * with the app's credentials and an access token, this stub is a concrete class that posts the
 * request as plain JSON to the configured address and sends no credentials.
 */
public class RequestProvider {

    private final String url;
    private final AnonymousIdentity identity;

    public RequestProvider(String url, AnonymousIdentity identity) {
        this.url = url;
        this.identity = identity;
    }

    /**
     * POSTs the request to <url>/api/v2/requests.json on a background thread, then answers the
     * callback on the main thread: onSuccess for a 2xx status, onError otherwise.
     */
    public void createRequest(final CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ErrorResponse error;
                try {
                    int status = post(toJson(request).toString());
                    error = status / 100 == 2 ? null : new ErrorResponse("HTTP status " + status);
                } catch (IOException | JSONException e) {
                    error = new ErrorResponse(e.toString());
                }
                final ErrorResponse result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (result == null) callback.onSuccess(request);
                        else callback.onError(result);
                    }
                });
            }
        }, "zendesk-request").start();
    }

    private JSONObject toJson(CreateRequest request) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("subject", request.getSubject());
        body.put("comment", new JSONObject().put("body", request.getDescription()));
        if (request.getTags() != null) body.put("tags", new JSONArray(request.getTags()));
        if (identity != null) {
            body.put("requester", new JSONObject().put("name", identity.getName()).put("email", identity.getEmail()));
        }
        return new JSONObject().put("request", body);
    }

    private int post(String json) throws IOException {
        if (url == null) throw new IOException("ZendeskConfig was not initialized");
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/v2/requests.json").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
