package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose typeface can be set by the name of a font file in assets/fonts.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the font through FontCache, so each file is read only once.
     */
    public void setFont(String font) {
        setTypeface(FontCache.getTypeface(font, getContext()));
    }
}
