package com.pspdfkit.framework

import android.graphics.Bitmap
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.framework.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Image data lives in one of three forms: a decoded bitmap, compressed bytes, or a resource ID
 * inside the document. Bytes or a bitmap given at construction mark the state active and pending
 * until they are written to the document.
 */
open class ImageStampState : FlagHolder {
    companion object {
        /**
         * The mimetype of JPEG files.
         */
        const val MIME_TYPE_JPEG = "image/jpeg"
    }

    /**
     * The bitmap of the stamp.
     */
    private var bitmap: Bitmap? = null

    /**
     * The ID of the stamp resource.
     */
    private var imageResourceId: String? = null

    /**
     * The compressed byte array of the stamp.
     */
    private var compressedBytes: ByteArray? = null

    val annotation: Annotation

    constructor(annotation: Annotation) : super() {
        this.annotation = annotation
    }

    constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation) {
        compressedBytes = compressedBitmap
        setActive(true)
        setPending(true)
    }

    constructor(annotation: Annotation, bitmap: Bitmap) : this(annotation) {
        this.bitmap = bitmap
        setActive(true)
        setPending(true)
    }

    constructor(annotation: Annotation, imageResourceId: String) : this(annotation) {
        this.imageResourceId = imageResourceId
    }

    /** Sets decoded bitmap. */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    /** Sets compressed bitmap. */
    fun setCompressedBytes(compressedBitmap: ByteArray?) {
        compressedBytes = compressedBitmap
    }

    /** Sets image resource id from NDK image resource manager. */
    fun setImageResourceId(imageResourceId: String?) {
        this.imageResourceId = imageResourceId
    }

    /** Gets the id of the stamp resource. */
    fun getImageResourceId(): String? {
        return imageResourceId
    }

    /** Gets the compressed byte array representation of the stamp. */
    fun getCompressedBytes(): ByteArray? {
        return compressedBytes
    }

    /** Gets the decoded bitmap. */
    fun getBitmap(): Bitmap? {
        return bitmap
    }

    /**
     * Synchronously loads the stamp bitmap.
     */
    fun loadBitmap(): Bitmap? {
        // A bitmap already held is returned without touching the document.
        if (bitmap != null) {
            return bitmap
        }
        val internalAnnotation: AnnotationInternal = annotation.internal
        val nativeAnnotation = internalAnnotation.nativeAnnotation

        // Reading a resource needs an attached annotation with a native counterpart; otherwise
        // there is nothing to load and null is returned.
        if (imageResourceId != null && annotation.isAttached && nativeAnnotation != null) {
            val imageInformation = annotation.internal.getNativeResourceManager()
                .getImageInformation(nativeAnnotation, imageResourceId)

            if (imageInformation != null) {
                val originalSize = imageInformation.originalSize
                    ?: // If we don't know the original image size, we'll assume the rect size.
                    Size(abs(imageInformation.rect.width()), abs(imageInformation.rect.height()))

                // Sizes are rounded up, so for example a 100.2 by 50.7 image gets a 101 by 51
                // bitmap.
                val newBitmap = Bitmap.createBitmap(
                    ceil(originalSize.width).toInt(),
                    ceil(originalSize.height).toInt(),
                    Bitmap.Config.ARGB_8888
                )
                val result = annotation.internal.getNativeResourceManager()
                    .getImageResource(nativeAnnotation, imageResourceId, newBitmap)

                // On a failed read the new bitmap is dropped and null is returned instead of an
                // empty image.
                if (result.hasError) {
                    PdfLog.e(
                        "PSPDFKit.Annotations",
                        "Couldn't retrieve annotation bitmap: %s",
                        result.errorString
                    )
                    return null
                } else {
                    return newBitmap
                }
            }
        }
        return null
    }

    /**
     * Compresses the annotation bitmap.
     * Images containing an alpha channel (transparency) are compressed as PNG while others are
     * compressed as JPEG with a quality of 99.
     *
     * @return The compressed bytes of the image bitmap, or `null` if there is no image data.
     */
    protected fun compressBitmap(): ByteArray? {
        if (bitmap == null && compressedBytes == null) {
            return null
        }

        // Existing compressed bytes win over the bitmap and are not recompressed.
        if (compressedBytes == null) {
            // Compress bitmap.
            val bmp = bitmap ?: return null
            val resultStream = ByteArrayOutputStream()
            // Bitmaps with alpha use lossless PNG so transparency survives; the quality argument
            // is ignored for PNG.
            if (bmp.hasAlpha()) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, resultStream)
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 99, resultStream)
            }
            // The result is cached, so later calls return the same bytes even if the bitmap
            // changes afterwards.
            compressedBytes = resultStream.toByteArray()
        }
        return compressedBytes
    }

    open fun isBitmapAvailable(): Boolean {
        if (bitmap != null || compressedBytes != null) {
            return true
        }
        // Without in-memory data or a resource ID, no image is available.
        val resourceId = imageResourceId ?: return false
        val nativeAnnotation = annotation.internal.nativeAnnotation
        // If we need to get a resource from NDK, we confirm that the annotation was attached.
        return nativeAnnotation != null && annotation.isAttached && annotation.internal.getNativeResourceManager()
            .getImageInformation(nativeAnnotation, resourceId) != null
    }

    /**
     * Stores the pending image data in the document of the attached annotation.
     *
     * @return `true` if the image resource was set.
     */
    override fun isEnabled(): Boolean {
        val nativeAnnotation = annotation.internal.nativeAnnotation

        // Image data can only be stored once the annotation is attached to a document.
        if (!annotation.isAttached || nativeAnnotation == null) {
            return false
        }

        if (isActive) {
            // Data is already set in this case.
            val stampBytes = compressBitmap()
            if (stampBytes != null) {
                val stampByteSource = ByteSource(stampBytes)
                val stampImageResource = ImageResourceSource(stampByteSource)
                // Update/Insert/Attach bitmap.
                annotation.internal.getNativeResourceManager().setImageResource(
                    nativeAnnotation,
                    null,
                    null,
                    NativeImageScaleMode.SCALE_TO_FILL,
                    stampImageResource
                )

                // Now when we have attached the stamp bitmap data we can use the NDK ImageResourceManager to get an
                // ID to the image resource in the document.
                imageResourceId =
                    annotation.internal.getNativeResourceManager().findImageResource(
                        nativeAnnotation
                    )
                // An empty or missing ID after writing means the resource was not stored, so the
                // state stays active and keeps its data for a later attempt.
                if (imageResourceId.isNullOrEmpty()) {
                    PdfLog.e("PSPDFKit.Annotations", "Couldn't set annotation bitmap")
                    return false
                }

                // Clearing the flag makes later calls skip the write and return false.
                isActive = false

                // Get rid of the image data since we have attached it to the document.
                bitmap = null
                // Both in-memory copies are dropped; later loads read back through the resource
                // ID.
                compressedBytes = null
                return true
            }
        }

        return false
    }
}
