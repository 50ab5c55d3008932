package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * This class is an extension of ImageView that adapts its scale mode depending on the
 * aspect ratio of the measured view:
 * if the view height is more than 0.75 times its width, the image is drawn entirely
 * (FIT_CENTER), otherwise it is cropped (CENTER_CROP).
 */
public class DynamicImageView extends ImageView {
    private static final String TAG = "DynamicImageView";

    public DynamicImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The scale type is only chosen once a drawable is set, and the super call still measures
        // as usual.
        if(getDrawable()!=null) {
            int dimWidth = MeasureSpec.getSize(widthMeasureSpec);
            int dimHeight = MeasureSpec.getSize(heightMeasureSpec);

            Log.e(TAG,"width "+dimWidth+" height "+dimHeight);

            // Float division: 300/400 = 0.75 is not above the limit, so it crops. A width of 0
            // gives Infinity or NaN; NaN fails the test and crops.
            if ((float)dimHeight/dimWidth > 0.75f) {
                setScaleType(ScaleType.FIT_CENTER);
            } else {
                setScaleType(ScaleType.CENTER_CROP);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
