/*
 * Sizes an image view so its height follows the drawable's proportions at whatever width the
 * parent offers, ignoring the spec modes; without a drawable it takes the offered width and height
 * as they are.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (getDrawable() != null) {
            // Multiplying before dividing keeps integer precision; e.g. an offered width of 600
            // with a 400x300 drawable gives 600*300/400 = 450 as the height.
            height = originalWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            width = originalWidth;
        } else {
            height = originalHeight;
            width = originalWidth;
        }

        setMeasuredDimension(width, height);
    }
}
