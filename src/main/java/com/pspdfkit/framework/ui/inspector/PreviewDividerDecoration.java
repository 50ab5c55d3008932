/*
 * Draws the theme's list divider below the first inspector view when that view is a shape, ink or
 * free-text annotation preview. It also reserves the divider's height under every such preview so
 * the line does not overlap the next item. The divider is loaded once in the constructor from
 * android.R.attr.listDivider. If the theme provides none, both offsets and drawing fall back to
 * the base decoration.
 */
package com.pspdfkit.framework.ui.inspector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Decorates the property inspector to display a dividing line below the annotation preview item.
 */
public class PreviewDividerDecoration extends PropertyInspector.ItemDecoration {

    private Drawable divider;

    public PreviewDividerDecoration(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Index 0 of the TypedArray is the single requested attribute. The array is recycled right
        // after reading.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private boolean isPreviewView(@NonNull PropertyInspectorView inspectorView) {
        return inspectorView instanceof ShapeAnnotationPreviewInspectorView
                || inspectorView instanceof InkAnnotationPreviewInspectorView
                || inspectorView instanceof FreeTextAnnotationPreviewInspectorView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector inspector) {
        super.getItemOffsets(outRect, view, inspector);
        if (divider == null) {
            // no divider to make room for
            return;
        }
        if (!isPreviewView(view)) {
            // not a preview item
            return;
        }
        // Only bottom is changed, so whatever super wrote for the other sides is kept. This height
        // matches the band drawn in onDrawOver.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull PropertyInspector inspector) {
        if (divider == null) {
            // default behaviour
            super.onDrawOver(c, inspector);
            return;
        }

        // The divider spans the inspector's width inside its left and right padding.
        final int left = inspector.getPaddingLeft();
        final int right = inspector.getWidth() - inspector.getPaddingRight();

        final int childCount = inspector.getInspectorViewCount();
        // With only one view nothing follows the preview, so no line is drawn. Only the first view
        // is checked.
        if (childCount > 1) {
            PropertyInspectorView child = inspector.getInspectorView(0);
            if (!isPreviewView(child)) {
                // no drawing
                return;
            }

            // The line starts at the preview's bottom edge, which fills exactly the bottom offset
            // reserved in getItemOffsets.
            final int top = child.getView().getBottom();
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
