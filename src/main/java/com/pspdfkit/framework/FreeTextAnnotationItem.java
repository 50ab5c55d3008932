/*
 * Holds a free text annotation through the base class's annotation slot and exposes its text. Two
 * items are equal, and hash alike, exactly when their annotations' contents match, so two items
 * with the same text but different annotations compare equal. setText edits the held annotation in
 * place when it is free text and otherwise replaces it. copyToClipboard puts the text on the
 * clipboard, labelled with the annotation's name.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;

import java.util.Objects;

class FreeTextAnnotationItem extends FreeTextItemBase {

    FreeTextAnnotationItem(String text) {
        FreeTextAnnotation annotation = createAnnotation(text);
        setAnnotation(annotation);
    }

    private FreeTextAnnotation createAnnotation(String text) {
        // Defaults for new items: page index 0, a 100 by 100 rect at the origin, and text size 12.
        FreeTextAnnotation newAnnotation = new FreeTextAnnotation(0, new RectF(0, 0, 100, 100), text);
        newAnnotation.setTextSize(12);
        return newAnnotation;
    }

    public void setText(String text) {
        final Annotation annotation = getAnnotation();
        // A held annotation that is not free text, or none at all, is replaced by a fresh one; a
        // free text annotation is edited in place and keeps its other properties.
        if (annotation instanceof FreeTextAnnotation) {
            annotation.setContents(text);
        } else {
            setAnnotation(createAnnotation(text));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FreeTextAnnotationItem)) return false;
        FreeTextAnnotationItem that = (FreeTextAnnotationItem) o;
        // Two items without annotations are equal; an item with one and an item without one are
        // not.
        if (getAnnotation() == null && that.getAnnotation() == null) return true;
        if (getAnnotation() == null || that.getAnnotation() == null) return false;
        return Objects.equals(getAnnotation().getContents(), that.getAnnotation().getContents());
    }

    @Override
    public int hashCode() {
        // Hashes only the contents, matching equals, so equal items always share a hash.
        return Objects.hash(getAnnotation() == null ? 0 : getAnnotation().getContents());
    }

    public FreeTextAnnotationItem(FreeTextAnnotation annotation) {
        setAnnotation(annotation);
    }

    @Override
    public boolean copyToClipboard(ClipboardManager clipboardManager) {
        final Annotation annotation = getAnnotation();
        // Returns false without touching the clipboard unless the item holds a free text
        // annotation.
        if (annotation instanceof FreeTextAnnotation) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(annotation.getName(), annotation.getContents()));
            return true;
        }

        return false;
    }
}
