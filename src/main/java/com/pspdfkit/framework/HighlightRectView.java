/*
 * A view filled with the constructor's color that places itself over a rectangle in PDF
 * coordinates by turning that rectangle into its layout params.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

public class HighlightRectView extends View {

    RectF highlightRect;

    public HighlightRectView(Context context, int i) {
        super(context);
        this.highlightRect = new RectF();
        setBackgroundColor(i);
    }

    public void setHighlightRect(RectF rectF) {
        // An equal rect skips the layout update; otherwise the passed rect is stored by reference.
        if (this.highlightRect.equals(rectF)) {
            return;
        }
        this.highlightRect = rectF;
        setLayoutParams(new MediaLayoutParams.MediaLayoutConfig(this.highlightRect, MediaLayoutParams.MediaLayoutConfig.Mode.PDF));
    }
}
