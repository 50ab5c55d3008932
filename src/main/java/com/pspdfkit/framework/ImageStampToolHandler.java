/*
 * Handles the image annotation tool, reporting the IMAGE tool and IMAGE_ANNOTATIONS mode and
 * opening the image gallery through the inherited imagePicker when one is set.
 */
package com.pspdfkit.framework;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class ImageStampToolHandler extends AnnotationToolHandler3 {
    public ImageStampToolHandler(@NonNull AnnotationToolManager manager, @NonNull AnnotationToolVariant variant) {
        super(manager, variant);
    }

    @NonNull
    @Override
    public AnnotationTool getTool() {
        return AnnotationTool.IMAGE;
    }

    /** {@inheritDoc} */
    @NonNull
    @Override
    public AnnotationMode getMode() {
        return AnnotationMode.IMAGE_ANNOTATIONS;
    }

    @Override
    protected String getFragmentTag() {
        // The prefix ends in a dot, so the suffix follows it directly and each suffix yields its
        // own fragment tag.
        return StringFormatter.createBuilder("com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG.").append(fragmentTagSuffix).toString();
    }

    @Override
    protected void startImageGallery() {
        // Reading the field once means the null check and the call use the same picker.
        ImagePicker imagePicker = this.imagePicker;
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }

    @Override
    protected void onImageSelected(final Uri uri) {
    }
}
