package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the assets folder "fonts/", each loaded once and then reused.
 */
public class FontCache {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * name is the file name under assets/fonts, e.g. "Roboto-Regular.ttf".
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = fonts.get(name);
        if(typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
