/*
 * A text span that draws and measures its text with a typeface from FontCache. The typeface is
 * looked up once, when the span is built. Both paint hooks apply the same typeface and subpixel
 * flag, so the measured width matches the text as drawn.
 */
package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontSpan extends MetricAffectingSpan {
    private final Typeface customFont;

    public CustomFontSpan(Context c, String font) {
        customFont = FontCache.getTypeface(font, c);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(customFont);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(customFont);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
