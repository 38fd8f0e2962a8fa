/*
 * Keeps rating prompt state in a private SharedPreferences file behind one lazily created
 * instance. It holds a watch count that starts at 0 and a show-prompt flag that reads true until
 * disablePrompt stores false.
 */
package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPromptStore {

    public final static int VIDEO_WATCH_PROMPT_COUNT = 3;

    private final static String SHARED_PREFERENCE_KEY = "RATING_PROMPT_STORE";

    private final static String WATCH_COUNT = "WATCH_COUNT";
    private final static String SHOULD_SHOW_PROMPT = "SHOULD_SHOW_PROMPT";

    private static RatingPromptStore instance;


    private SharedPreferences store;

    private RatingPromptStore(Context context) {
        store = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }



    /**
     * The first caller's application context is stored, not c itself, so the shared instance does
     * not hold on to one activity; later contexts are ignored.
     */
    public static RatingPromptStore with(Context c) {
        if (instance == null) {
            instance = new RatingPromptStore(c.getApplicationContext());
        }

        return instance;
    }

    public int getWatchCount() {

        return store.getInt(WATCH_COUNT, 0);
    }

    /**
     * Reads and then writes, so a stored 2 becomes 3. apply() saves in the background.
     */
    public void incrementWatchCount() {
        int count = getWatchCount() + 1;
        store.edit().putInt(WATCH_COUNT, count).apply();

    }

    public boolean getShouldShowPrompt() {
        return store.getBoolean(SHOULD_SHOW_PROMPT, true);
    }

    public void disablePrompt() {
        store.edit().putBoolean(SHOULD_SHOW_PROMPT, false).apply();
    }
}
