package com.teltefen.quiltingtutorialsapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.talvetra.msqc_core_android.R;

/**
 * Sizes itself to its measured width times ratio, so height follows width: width 1080 at ratio 0.5
 * gives height 540.
 */
public class AspectRatioViewPager extends ViewPager {

  private Float ratio;

  /** Construct the view with a default ratio. */
  public AspectRatioViewPager(final Context context) {
    super(context);
    ratio = 0.5f;
  }

  public AspectRatioViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    applyRatio(context, attrs);
  }

  private void applyRatio(final Context context, final AttributeSet attrs) {
    final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
    // Reads the ratio attribute as a fraction, falling back to 1f, a square, when it
    // is not set.
    ratio = attributeArray.getFraction(R.styleable.AspectRatioImageView_ratio, 1, 1, 1f);
    attributeArray.recycle();
  }

  @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    // The height spec passed in is ignored; only the width from super.onMeasure is kept.
    int height = Math.round(width * ratio);
    setMeasuredDimension(width, height);
  }
}
