package com.galdatro.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of the camera detail screen.
 */
public class TouchImageView extends AppCompatImageView {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width of the image as drawn on screen, in pixels; 0 without an image.
     */
    public float getImageWidth() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
    }
}
