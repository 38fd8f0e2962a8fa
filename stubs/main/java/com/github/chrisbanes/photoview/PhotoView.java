// Replacement for PhotoView: an ImageView whose zoom is set by setScale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MINIMUM_SCALE = 1.0f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    /**
     * Zooms the picture about the view's centre; scales under the minimum are raised to it.
     */
    public void setScale(float scale) {
        float zoom = Math.max(scale, MINIMUM_SCALE);
        setScaleX(zoom);
        setScaleY(zoom);
    }
}
