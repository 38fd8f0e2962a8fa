/*
 * A list row with a label, a SwitchCompat and an "on" text that fades in when the switch is
 * checked and fades out when it is unchecked. The constructor inflates the row, reads the label
 * from the IconButton attributes and installs an empty listener, so the fades work even if the
 * caller never sets a listener. setOnCheckedChangeListener wraps any caller listener so the fade
 * always runs first. setToggle goes through the same switch, so changes made in code fade as well.
 */
package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvetra.msqc_core_android.R;

public class ToggleItem extends FrameLayout {

    TextView labelTextView;
    TextView onTextView;
    SwitchCompat switchView;

    public ToggleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.toggle_list_item, this, true);

        labelTextView = (TextView)view.findViewById(R.id.toggleItemLabel);
        onTextView = (TextView)view.findViewById(R.id.toggleItemOnText);
        switchView = (SwitchCompat)view.findViewById(R.id.toggleItemSwitch);

        // The "on" text starts hidden; only a change to checked makes it visible.
        onTextView.setVisibility(INVISIBLE);

        // This reads the IconButton styleable, so the label is set with the same label attribute
        // that IconButton uses.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
        String labelText = attributeArray.getString(R.styleable.IconButton_label);
        attributeArray.recycle();
        labelTextView.setText(labelText);
        // With saving turned off, the switch state is not restored from saved view state; the
        // owner has to set it again with setToggle.
        switchView.setSaveEnabled(false);

        // Default listener so the "on" text still fades with the switch
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    /**
     * Fades the text from alpha 0 to 1 over 300 ms, and sets it to VISIBLE when the animation ends
     * so that it stays shown.
     */
    private void fadeOnTextIn() {
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(300);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        onTextView.startAnimation(in);
    }

    /**
     * Fades the text from 1 to 0 over 300 ms, then makes it INVISIBLE so it does not reappear at
     * full opacity after the animation is cleared.
     */
    private void fadeOnTextOut() {
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(300);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onTextView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        onTextView.startAnimation(out);
    }

    public void setToggle(boolean enabled) {
        // CompoundButton fires its listener only when the checked state really changes, so setting
        // the current value starts no fade.
        switchView.setChecked(enabled);
    }

    /**
     * Replaces any earlier listener. The given listener must be non-null, because the wrapper
     * calls it on every change.
     */
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    fadeOnTextIn();
                } else {
                    fadeOnTextOut();
                }
                // The caller's listener is called after the fade has started, with the original
                // arguments.
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }
}
