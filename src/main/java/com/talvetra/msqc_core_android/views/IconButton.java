/*
 * A white FrameLayout that inflates the button_icon layout and fills its label and icon from the
 * label and icon_src XML attributes. The setters can replace the icon and the label text later.
 */
package com.talvetra.msqc_core_android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.msqc_core_android.R;

public class IconButton extends FrameLayout {

    TextView labelTextView;
    ImageView iconImageView;

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated with this view as its attached parent before findViewById runs,
        // so the child ids can be found.
        LayoutInflater.from(context).inflate(R.layout.button_icon, this, true);

        iconImageView = (ImageView)findViewById(R.id.IconButtonIcon);
        labelTextView = (TextView)findViewById(R.id.IconViewTextView);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
        String labelText = attributeArray.getString(R.styleable.IconButton_label);
        labelTextView.setText(labelText);

        // -1 stands for "no icon attribute"; in that case the image view keeps whatever the
        // inflated layout gives it.
        int iconSrc = attributeArray.getResourceId(R.styleable.IconButton_icon_src, -1);
        attributeArray.recycle();

        if(iconSrc != -1) {
            iconImageView.setImageResource(iconSrc);
        }

        // This runs after the superclass constructor has applied any XML background, so it
        // replaces that background with white.
        setBackgroundResource(R.color.white);
    }

    public void setIconSrc(@DrawableRes int resID) {
        iconImageView.setImageResource(resID);
    }

    public void setLabelText(String text) {
        labelTextView.setText(text);
    }

    public void setLabelText(@StringRes int resID) {
        labelTextView.setText(resID);
    }
}
