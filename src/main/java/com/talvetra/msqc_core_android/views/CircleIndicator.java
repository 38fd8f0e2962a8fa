/*
 * Shows a horizontal row of dot images that marks one selected position, for example the current
 * page. Each constructor calls init, which reads the count (default 5) and the optional enabled
 * and disabled colors from XML attributes, builds that many dots and selects the first one.
 * setCount rebuilds the dots the same way, and setSelected moves the selected drawable from the
 * previous dot to a new one. A dot is tinted only when the matching color attribute was supplied.
 */
package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvetra.msqc_core_android.R;

import java.util.ArrayList;
import java.util.List;

public class CircleIndicator extends LinearLayout {
    /**
     * The dot that currently shows the selected drawable. It is null until setSelected first runs,
     * and setSelected uses it to restore that dot before marking another.
     */
    private ImageView selected;
    private List<ImageView> circles;
    private int enabledColor;
    private int disabledColor;

    /**
     * Default passed to getColor for both color attributes. When a color still equals this value,
     * the tint step is skipped and the drawable keeps its own colors.
     */
    private static final int ATTRIBUTE_NOT_SET = -1;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs from every constructor; the no-attribute constructor passes null attrs, so all
     * attributes fall back to their defaults.
     */
    public void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        int count = attributeArray.getInt(R.styleable.CircleIndicator_count, 5);
        enabledColor = attributeArray.getColor(R.styleable.CircleIndicator_enabled_color, ATTRIBUTE_NOT_SET);
        disabledColor = attributeArray.getColor(R.styleable.CircleIndicator_disabled_color, ATTRIBUTE_NOT_SET);
        // The values are copied into locals and fields before recycle, because the TypedArray must
        // not be read after it is recycled.
        attributeArray.recycle();

        circles = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.nonselected_page_dot);
            iv.setPadding(getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding));
            if (disabledColor != ATTRIBUTE_NOT_SET) {
                tintCircle(iv, disabledColor);
            }
            addView(iv);
            circles.add(iv);
            // Because this runs after each dot is added, the first dot ends up selected once the
            // loop finishes. With a count of 0 the loop body never runs and no dot is selected.
            setSelected(0);
        }
    }

    /**
     * Rebuilds the row with a new number of dots and reselects the first one, using the same
     * padding and disabled tint as init.
     */
    public void setCount(int count) {
        removeAllViews();
        // The list is cleared together with the child views so that the indexes used by
        // setSelected match the new dots.
        circles.clear();

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.nonselected_page_dot);
            iv.setPadding(getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding),
                    getResources().getDimensionPixelOffset(R.dimen.circle_padding));
            if (disabledColor != ATTRIBUTE_NOT_SET) {
                tintCircle(iv, disabledColor);
            }
            addView(iv);
            circles.add(iv);
            // On the first pass, selected still points at a dot from the old row; setSelected
            // resets that detached view before it selects the new first dot.
            setSelected(0);
        }

    }

    /**
     * The previous dot gets the unselected drawable again, and its disabled tint if one was set,
     * before the new dot is marked. The index must be from 0 to count-1 or circles.get throws.
     */
    public void setSelected(int select) {
        if (selected != null) {
            selected.setImageResource(R.drawable.nonselected_page_dot);
            if(disabledColor != ATTRIBUTE_NOT_SET)
                tintCircle(selected, disabledColor);
        }
        selected = circles.get(select);
        // The image resource is reloaded before tinting, so the tint is applied to the fresh
        // selected drawable.
        selected.setImageResource(R.drawable.selected_page_dot);
        if(enabledColor != ATTRIBUTE_NOT_SET)
            tintCircle(selected, enabledColor);
    }

    /**
     * Wraps the dot's current drawable with DrawableCompat so the tint works through the support
     * library, then sets the wrapped drawable back on the view, because wrap can return a
     * different object.
     */
    private void tintCircle(ImageView circle, int tintColor) {
        Drawable ivDrawable = circle.getDrawable();
        Drawable compatDrawable = DrawableCompat.wrap(ivDrawable);
        DrawableCompat.setTint(compatDrawable, tintColor);
        circle.setImageDrawable(compatDrawable);
    }
}
