/*
 * Holds one process-wide Retrofit client that must be set up once through initialize with a
 * Configuration before getInstance can be used; getInstance throws until then, and a second
 * initialize throws. Every request sent by that client passes through an OkHttp interceptor that
 * adds the current auth value, when set, and the configured headers. Callers build service
 * interfaces with create, pair each resulting Call with a Callback in a Callable, and hand it to
 * enqueueRequest. That method runs the call asynchronously, reduces the outcome to onSuccess with
 * the body or a bare onFailure, and fires the forced-update listener on HTTP 426.
 */
package com.talvetra.msqc_core_android.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client 
{
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String ACCEPT_HEADER = "Accept";
    private static final String APPLICATION_JSON = "application/json";

    private static final String DEVICE_PLATFORM_HEADER = "Device-Platform";
    private static final String ANDROID_PLATFORM = "android";

    private static final int UPDATE_CODE = 426;

    /**
     * Created eagerly when the class loads, so initialize only fills in this existing object and
     * never replaces it.
     */
    private static Client instance = new Client();

    private Retrofit retrofit;

    /**
     * Read by the interceptor at the moment each request is sent, so a value present then goes out
     * as the Authorization header on that request.
     */
    private String auth;
    private Configuration configuration;
    private boolean loggingIsEnabled;
    /**
     * Volatile so getInstance can read the flag without taking the lock. Every field written in
     * initialize before the flag flips is visible to a thread that then sees it as true.
     */
    private volatile Boolean initialized = false;
    /**
     * Guards only the set-up in initialize; requests and getInstance never take it.
     */
    private final Object lock = new Object();

    /**
     * Fails fast with ClientNotInitializedException instead of handing out a client whose retrofit
     * is still null.
     */
    public static Client getInstance()
    {
        if (!instance.initialized)
            throw new ClientNotInitializedException();

        return instance;
    }

    /**
     * The whole set-up runs under the lock, and the flag is flipped only once Retrofit is built, so
     * only the first successful caller gets past it and later calls throw. A set-up that throws
     * leaves the client uninitialized.
     */
    public static Client initialize(final @NonNull Configuration configuration)
    {
        synchronized (instance.lock)
        {
            if (instance.initialized)
                throw new ClientAlreadyInitializedException();

            instance.configuration = configuration;
            instance.loggingIsEnabled = configuration.loggingEnabled;

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor()
                    {
                        @Override
                        public Response intercept(Chain chain) throws IOException
                        {
                            Request.Builder builder = chain.request().newBuilder();

                            // addHeader appends rather than replaces, so a name already on the
                            // request gets a second value instead of being overwritten.
                            if (instance.auth != null)
                                builder.addHeader(AUTHORIZATION_HEADER, instance.auth);

                            // Configuration keeps the Builder's own map, so headers added to that
                            // Builder after create() still appear here on later requests.
                            for (String s : configuration.headers.keySet())
                                builder.addHeader(s, configuration.headers.get(s));

                            return chain.proceed(builder.build());
                        }
                    })
                    .build();

            // Retrofit rejects a malformed base URL at this point, which throws before the flag
            // below is set.
            instance.retrofit = new Retrofit.Builder()
                    .baseUrl(configuration.baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            instance.initialized = true;
        }

        return instance;
    }

    /**
     * Delegates to Retrofit to build an implementation of the annotated service interface; the
     * Calls it returns are what enqueueRequest expects inside a Callable.
     */
    public <T> T create(@NonNull Class<T> service)
    {
        return retrofit.create(service);
    }

    /**
     * A Retrofit Call can be executed only once, so each Callable is good for a single enqueue;
     * repeating a request needs a fresh or cloned Call.
     */
    public <T> void enqueueRequest(final Callable<T> callable)
    {
        log("enqueueRequest", "requestQueued for callable: " + callable.toString());
        log("enqueueRequest", "callable params: " + callable.call.request().url().toString());

        callable.call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // isSuccessful covers 2xx codes only; the body is passed on as Retrofit decoded it
                // and can be null, for example on a 204.
                if (response.isSuccessful()) {
                    log("enqueueRequest", "request Successful for: " + callable.toString());
                    log("enqueueRequest", "response body: " + response.raw().toString());

                    callable.callback.onSuccess(response.body());
                } else {
                    log("enqueueRequest", "request unSuccessful for: " + callable.toString());
                    log("enqueueRequest", "request code: " + response.code());

                    try {
                        // The string is built before log checks the flag, so the error body is
                        // read and consumed even with logging off. An IOException only prints a
                        // trace, and the failure path continues.
                        log("enqueueRequest", "response error body: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The listener runs in addition to onFailure, not instead of it, so callers
                    // still see a failure on a 426.
                    if (response.code() == UPDATE_CODE) {
                        if (configuration.forcedUpdateListener != null)
                            configuration.forcedUpdateListener.onForcedUpdateReceived();
                    }

                    callable.callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Reached for transport or decoding errors. The Throwable goes only to the log,
                // because Callback.onFailure takes no argument.
                log("enqueueRequest", "request Failed for: " + callable.toString());
                log("enqueueRequest", "localized error message: " + t.getLocalizedMessage());

                callable.callback.onFailure();
            }
        });
    }

    /**
     * Writes at error level under a tag such as "Client:enqueueRequest". The flag is false until
     * initialize copies it from the configuration.
     */
    private void log(final String functionTag, final String message)
    {
        if (loggingIsEnabled)
            Log.e("Client:" + functionTag, message);
    }

    /*
        Callables, Configurations, Callbacks and Exceptions.
     */
    public abstract static class ConverterCallback<T,Q> implements Callback<T>
    {
        /**
         * The caller's callback that expects the converted type Q. onSuccess maps the network
         * result through convert before handing it on, while failures pass through unchanged.
         */
        private final Callback<Q> callback;

        public ConverterCallback(Callback<Q> callback)
        {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T results)
        {
            callback.onSuccess(convert(results));
        }

        public abstract Q convert(T results);

        @Override
        public void onFailure()
        {
            callback.onFailure();
        }
    }

    /**
     * Bundles a Call with the Callback that receives its outcome, which lets enqueueRequest log
     * the URL and route the result without knowing the service.
     */
    public static class Callable<T>
    {
        public final Call<T> call;
        public final Callback<T> callback;

        public Callable(Call<T> call, Callback<T> callback)
        {
            this.call = call;
            this.callback = callback;
        }
    }

    public static class Configuration
    {
        public final String baseUrl;
        public final Map<String, String> headers;
        public final boolean loggingEnabled;
        public final ForcedUpdateListener forcedUpdateListener;

        /**
         * Private, so instances come only from Builder.create.
         */
        private Configuration(String baseUrl, Map<String, String> headers, boolean loggingEnabled, @Nullable ForcedUpdateListener forcedUpdateListener) {
            this.baseUrl = baseUrl;
            this.headers = headers;
            this.loggingEnabled = loggingEnabled;
            this.forcedUpdateListener = forcedUpdateListener;
        }

        public static Builder builder(String baseUrl)
        {
            return new Builder(baseUrl);
        }

        public static class Builder
        {
            private String baseUrl;
            private Map<String, String> headers;

            /**
             * Public as well as set through the fluent methods; both routes feed the same value
             * into create().
             */
            public boolean loggingEnabled = false;
            public ForcedUpdateListener forcedUpdateListener;

            /**
             * Accept and Device-Platform defaults are put first. A later addHeader with the same
             * name replaces them through the map, for example addHeader("Accept", "text/plain")
             * removes the JSON default.
             */
            private Builder(String baseUrl)
            {
                this.baseUrl = baseUrl;
                this.headers = new HashMap<>();

                addHeader(Client.ACCEPT_HEADER, Client.APPLICATION_JSON);
                addHeader(Client.DEVICE_PLATFORM_HEADER, Client.ANDROID_PLATFORM);
            }

            public Builder addHeader(String headerName, String headerValue)
            {
                headers.put(headerName, headerValue);
                return this;
            }

            public Builder enableLogging()
            {
                loggingEnabled = true;
                return this;
            }

            public Builder setForcedUpdateListener(ForcedUpdateListener forcedUpdateListener)
            {
                this.forcedUpdateListener = forcedUpdateListener;
                return this;
            }

            public Configuration create()
            {
                return new Configuration(baseUrl, headers, loggingEnabled, forcedUpdateListener);
            }
        }
    }

    /**
     * Both HTTP error responses and transport failures end in the same argument-less onFailure.
     */
    public interface Callback<T>
    {
        void onSuccess(T results);
        void onFailure();
    }

    public interface ForcedUpdateListener
    {
        void onForcedUpdateReceived();
    }

    /**
     * Unchecked, so callers are not forced to handle them; they signal misuse of the
     * initialize/getInstance order.
     */
    public static class ClientAlreadyInitializedException extends RuntimeException{}
    public static class ClientNotInitializedException extends RuntimeException{}
}
