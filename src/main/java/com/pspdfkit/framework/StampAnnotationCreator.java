/*
 * Creates image stamp annotations. createStampAnnotation loads the image from a Uri asynchronously
 * and maps it into a stamp on the given page at the given point. The stamp size starts from a box
 * that is 250 by 250 unless setSize changes it, and is then fitted to the image's aspect ratio.
 * Each axis is clamped with the margin and the page size as bounds, and the resulting rect is kept
 * inside the page.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.CollectionUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;

public class StampAnnotationCreator {

    private final Context context;
    private boolean keepAspectRatio = true;
    private float marginY = 32.0f;
    private float marginX = 32.0f;
    private float width = 250.0f;
    private float height = 250.0f;

    public StampAnnotationCreator(Context context) {
        this.context = context;
    }

    public StampAnnotationCreator setSize(float f) {
        this.width = f;
        this.height = f;
        this.keepAspectRatio = true;
        return this;
    }

    public Single<StampAnnotation> createStampAnnotation(final PdfDocument pdfDocument, final int i, final PointF pointF, Uri uri) {
        return StampImageLoader.INSTANCE.load(this.context, uri).map(image -> buildStampAnnotation(pdfDocument, i, pointF, image));
    }

    private StampAnnotation buildStampAnnotation(PdfDocument pdfDocument, int i, PointF pointF, LoadedImage image) throws Exception {
        Size pageSize = pdfDocument.getPageSize(i);
        float stampWidth = this.width;
        float stampHeight = this.height;
        if (this.keepAspectRatio) {
            int imageWidthPx = image.getWidth();
            int imageHeightPx = image.getHeight();
            float imageWidth = imageWidthPx;
            float imageHeight = imageHeightPx;
            // Fitting is skipped when the box already has the image's aspect ratio.
            if (!FrameworkHelpers.floatsEqual(stampWidth / stampHeight, imageWidth / imageHeight)) {
                // Fit the image into the stamp size, keeping its aspect ratio.
                RectF rectF = new RectF(0.0f, 0.0f, this.width, this.height);
                RectF rectF2 = new RectF(0.0f, 0.0f, imageWidth, imageHeight);
                // An image smaller than the box on both axes keeps its own size, e.g. 100x50 in a
                // 250x250 box stays 100x50.
                if (rectF2.width() < rectF.width() && rectF2.height() < rectF.height()) {
                    rectF = new RectF(rectF2);
                } else {
                    float targetExtent;
                    float imageExtent;
                    // Otherwise the image's dominant axis fills the box: a 1000x500 image has
                    // ratio 2 >= 1, so scale 250/1000 = 0.25 gives 250x125, centered at top
                    // (250-125)/2 = 62.5.
                    if (rectF2.width() / rectF2.height() >= rectF.width() / rectF.height()) {
                        targetExtent = rectF.width();
                        imageExtent = rectF2.width();
                    } else {
                        targetExtent = rectF.height();
                        imageExtent = rectF2.height();
                    }
                    float scale = targetExtent / imageExtent;
                    float scaledWidth = rectF2.width() * scale;
                    float scaledHeight = rectF2.height() * scale;
                    float left = rectF.left + ((rectF.width() - scaledWidth) / 2.0f);
                    float top = rectF.top + ((rectF.height() - scaledHeight) / 2.0f);
                    rectF = new RectF(left, top, scaledWidth + left, scaledHeight + top);
                }
                // Only the fitted size is used; the centering offset is discarded.
                stampWidth = rectF.width();
                stampHeight = rectF.height();
            }
        }
        float clampedWidth = FrameworkHelpers.clampFloat(stampWidth, this.marginX, pageSize.width);
        float clampedHeight = FrameworkHelpers.clampFloat(stampHeight, this.marginY, pageSize.height);
        RectF stampRect = CollectionUtils.createRect(pointF.x, pointF.y, clampedWidth, clampedHeight);
        // The page bounds are given top = page height and bottom = 0, as in PDF coordinates where
        // y grows upward.
        CollectionUtils.constrainRect(stampRect, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));
        StampAnnotation stampAnnotation = new StampAnnotation(i, stampRect, image.getImage());
        // Rotation is reset to 0 using the final rect's size.
        stampAnnotation.setRotation(0, new Size(stampRect.width(), stampRect.height()));
        return stampAnnotation;
    }
}
