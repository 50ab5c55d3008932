// Stand-in for the PDF SDK's PdfDrawable (the SDK is not served): a Drawable drawn over a page. The
// fragment hands it the matrix from PDF page coordinates to view pixels.
package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class PdfDrawable extends Drawable {

    private final Matrix mPdfToPageTransformation = new Matrix();

    /** Called by the fragment whenever the page moves or is scaled in the view. */
    public void updatePDFToViewTransformation(Matrix matrix) {
        mPdfToPageTransformation.set(matrix);
    }

    /** The last matrix from PDF page coordinates to view pixels. */
    public Matrix getPDFToPageTransformation() {
        return mPdfToPageTransformation;
    }
}
