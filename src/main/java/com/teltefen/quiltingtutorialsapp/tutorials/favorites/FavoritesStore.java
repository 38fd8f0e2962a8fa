/*
 * Keeps a process-wide set of favorited video ids in memory and mirrors it to private
 * SharedPreferences as one comma-separated string. init must run once with a Context before
 * getInstance, which throws otherwise; init loads the saved string into the set. fave and unFave
 * change the set and then write the whole set back with apply, which saves asynchronously. isFaved
 * reads memory only, and getFaved returns ids most recently added first.
 */
package com.teltefen.quiltingtutorialsapp.tutorials.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FavoritesStore {
    private static final String SHARED_PREFERENCE_KEY = "FAVE_STORE";
    private static final String VIDEO_ID_KEY = "VIDEO_IDS";

    private static FavoritesStore instance;

    /**
     * Throws a RuntimeException with no message when init has not been called.
     */
    public static FavoritesStore getInstance() {
        if(instance == null) {
            throw new RuntimeException();
        }
        return instance;
    }

    /**
     * Only the first call builds and loads the store; later calls return the same instance and
     * ignore their context.
     */
    public static FavoritesStore init(Context context) {
        if(instance == null) {
            instance = new FavoritesStore(context.getApplicationContext());

            // A missing key yields an empty set.
            String savedIds = instance.store.getString(VIDEO_ID_KEY, "");
            instance.faveIds = instance.deserializeIdsFromString(savedIds);

            instance.favesLoaded = true;
        }

        return instance;
    }


    private boolean favesLoaded;
    private SharedPreferences store;
    /**
     * Insertion-ordered, so getFaved and the saved string keep the order in which ids were first
     * faved; faving an id already present leaves it where it is.
     */
    private Set<String> faveIds;
    private FavoritesStore(Context context) {
        this.favesLoaded = false;
        this.faveIds = new LinkedHashSet<>();
        this.store = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void fave(String id) {
        faveIds.add(id);

        store.edit()
             .putString(VIDEO_ID_KEY, serializeIdsToString(faveIds))
             .apply();
    }

    public void unFave(String id) {
        faveIds.remove(id);

        store.edit()
             .putString(VIDEO_ID_KEY, serializeIdsToString(faveIds))
             .apply();
    }

    public boolean isFaved(String id) {
        return faveIds.contains(id);
    }

    /**
     * A reversed copy: faving a, then b, then c returns [c, b, a].
     */
    public List<String> getFaved() {
        LinkedList<String> out = new LinkedList<>(faveIds);
        Collections.reverse(out);
        return out;
    }

    /**
     * For the set {a, b, c} this builds "a,b,c", with a comma only between ids and none at the
     * end.
     */
    private String serializeIdsToString(Set<String> ids) {
        StringBuilder out = new StringBuilder();
        Object[] idsArray = ids.toArray();
        for (int i = 0; i < idsArray.length; i++) {
            out.append(idsArray[i]);

            if(i != ids.size() - 1) {
                out.append(',');
            }
        }

        return out.toString();
    }

    private Set<String> deserializeIdsFromString(String idListString) {
        if(idListString == null || idListString.isEmpty()) {
            return new LinkedHashSet<>();
        }

        // Ids are restored in their saved order, so that order survives a save and reload.
        String[] ids = idListString.split(",");
        Set<String> out = new LinkedHashSet<>(ids.length);

        out.addAll(Arrays.asList(ids));

        return out;
    }
}
