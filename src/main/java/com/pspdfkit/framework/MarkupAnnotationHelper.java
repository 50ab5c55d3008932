/*
 * Finds and extends text markup annotations: redact, highlight, squiggly, strikeout and underline.
 * findMarkupAnnotation walks one page's annotations on the caller's thread until it finds one with
 * the same type, color and alpha whose bounds overlap one of the given rects, and returns null if
 * none does. mergeRects then adds new rects to such an annotation, dropping every rect that
 * another rect contains.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public final class MarkupAnnotationHelper {

    /**
     * findMarkupAnnotation accepts only these types; any other type throws before the page is
     * read.
     */
    private static final EnumSet<AnnotationType> MARKUP_TYPES = EnumSet.of(AnnotationType.REDACT, AnnotationType.HIGHLIGHT, AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE);

    public static BaseRectsAnnotation findMarkupAnnotation(PdfDocument pdfDocument, int i, final AnnotationType annotationType, final int i2, final float f, final List<RectF> list) {
        if (!MARKUP_TYPES.contains(annotationType)) {
            throw new IllegalArgumentException(String.format("The passed annotation type (%s) is not a markup annotation (%s)", annotationType.toString(), MARKUP_TYPES.toString()));
        }
        // blockingFirst(null) waits on the calling thread, takes the first match in the provider's
        // order and returns null when the stream ends without one.
        return (BaseRectsAnnotation) pdfDocument.getAnnotationProvider().getAnnotationsAsync(i)
                .flatMap(Observable::fromIterable)
                .filter(annotation -> matchesAnnotation(annotationType, i2, f, list, annotation))
                .cast(BaseRectsAnnotation.class).blockingFirst(null);
    }

    // Same type, color and alpha, and the bounding box intersects one of the given rects.
    private static boolean matchesAnnotation(AnnotationType annotationType, int i, float f, List list, Annotation annotation) throws Exception {
        if (annotation.getType() != annotationType) {
            return false;
        }
        BaseRectsAnnotation baseRectsAnnotation = (BaseRectsAnnotation) annotation;
        // Alpha is compared with exact float equality, so 0.5 and 0.50001 do not match.
        if (baseRectsAnnotation.getColor() != i || baseRectsAnnotation.getAlpha() != f) {
            return false;
        }
        RectF boundingBox = baseRectsAnnotation.getBoundingBox();
        // sort() puts top above bottom numerically; PDF rects have bottom below top, and
        // RectF.intersects reports no overlap for unsorted rects.
        boundingBox.sort();
        RectF rectF = new RectF();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // The rect is copied before sorting, so the caller's list keeps its original
            // orientation.
            rectF.set((RectF) it.next());
            rectF.sort();
            if (RectF.intersects(rectF, boundingBox)) {
                return true;
            }
        }
        return false;
    }

    // Adds the rects to the annotation, dropping rects that are contained in others.
    public static void mergeRects(BaseRectsAnnotation baseRectsAnnotation, List<RectF> list) {
        List<RectF> rects = baseRectsAnnotation.getRects();
        // An annotation without rects is left unchanged, and the new rects are discarded.
        if (rects == null) {
            return;
        }
        List<RectF> mergedRects = FrameworkHelpers.copyList(rects);
        mergedRects.addAll(FrameworkHelpers.copyList(list));
        Iterator<RectF> sortIterator = mergedRects.iterator();
        while (sortIterator.hasNext()) {
            sortIterator.next().sort();
        }
        // Pairwise containment pass. A rect inside a later rect is removed and i steps back so the
        // shifted index is checked again; a later rect inside the current one is removed in place.
        // Example: [A(0,0,10,10), B(2,2,5,5)] drops B. Of two equal rects the earlier is dropped,
        // because the first branch wins.
        for (int i = 0; i < mergedRects.size(); i++) {
            RectF rectF = mergedRects.get(i);
            for (int i2 = i + 1; i2 < mergedRects.size(); i2++) {
                RectF rectF2 = mergedRects.get(i2);
                if (rectF2.contains(rectF)) {
                    mergedRects.remove(i);
                    i--;
                    break;
                } else if (rectF.contains(rectF2)) {
                    mergedRects.remove(i2);
                    i2--;
                }
            }
        }
        // Restore PDF orientation, where bottom lies below top.
        Iterator<RectF> normalizeIterator = mergedRects.iterator();
        while (normalizeIterator.hasNext()) {
            RectF next = normalizeIterator.next();
            float f = next.left;
            float f2 = next.right;
            if (f > f2) {
                next.left = f2;
                next.right = f;
            }
            // After sort() each rect has top <= bottom, so this swap applies whenever the two
            // differ, leaving top >= bottom.
            float f3 = next.bottom;
            float f4 = next.top;
            if (f3 > f4) {
                next.bottom = f4;
                next.top = f3;
            }
        }
        // The annotation gets the existing rects first, then the new ones, in their original order
        // minus any contained rects.
        baseRectsAnnotation.setRects(mergedRects);
    }
}
