// Replacement for the Zendesk SDK's ZendeskConfig: the help desk's address and the remembered requester identity.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.RequestProvider;

public enum ZendeskConfig {
    INSTANCE;

    private static final String PREFS = "zendesk_identity";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";

    private SharedPreferences prefs;
    private String url;
    private AnonymousIdentity identity;

    /**
     * The local help desk needs no app credentials, so appId and clientId are not sent.
     */
    public void init(Context context, String url, String appId, String clientId) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        identity = null;
        if (prefs.contains(KEY_NAME) || prefs.contains(KEY_EMAIL)) {
            identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(prefs.getString(KEY_NAME, null))
                    .withEmailIdentifier(prefs.getString(KEY_EMAIL, null))
                    .build();
        }
    }

    /**
     * The identity is kept across starts, as the form only sets it when name or e-mail change.
     */
    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
        if (prefs != null) {
            prefs.edit().putString(KEY_NAME, identity.getName())
                    .putString(KEY_EMAIL, identity.getEmail()).apply();
        }
    }

    public ProviderStore provider() {
        return new ProviderStore();
    }

    public class ProviderStore {
        public RequestProvider requestProvider() {
            return new RequestProvider(url, identity);
        }
    }
}
