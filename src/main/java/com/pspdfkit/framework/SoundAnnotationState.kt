/*
 * Carries a sound annotation's recording or playback state through a Parcel: a wrapper for the
 * annotation, two flags and a millisecond offset. loadSoundAnnotation resolves the annotation
 * through the wrapper against a given document.
 */
package com.pspdfkit.framework

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import io.reactivex.Maybe

/**
 * Parcelable state of a sound annotation's recording or playback.
 */
internal class SoundAnnotationState : Parcelable {
    private val annotationWrapper: SoundAnnotationWrapper
    val isResumed: Boolean
    val isRecording: Boolean
    val offsetMs: Int

    /**
     * Creates a state wrapper around an annotation.
     */
    constructor(
        annotation: SoundAnnotation,
        isRecording: Boolean,
        isResumed: Boolean,
        offsetMs: Int
    ) {
        annotationWrapper = SoundAnnotationWrapper(annotation)
        this.isRecording = isRecording
        this.isResumed = isResumed
        this.offsetMs = offsetMs
    }

    private constructor(parcel: Parcel) {
        // Reads fields in the same order writeToParcel writes them (wrapper, isResumed,
        // isRecording, offset); changing one side alone corrupts the restored state. The !! throws
        // if no wrapper was read.
        annotationWrapper = parcel.readParcelable<SoundAnnotationWrapper>(SoundAnnotationWrapper::class.java.classLoader)!!
        isResumed = parcel.readByte().toInt() != 0
        isRecording = parcel.readByte().toInt() != 0
        offsetMs = parcel.readInt()
    }

    /**
     * Loads the sound annotation from the document.
     */
    fun loadSoundAnnotation(document: DocumentHolder): Maybe<SoundAnnotation> {
        // Annotations of any other type are dropped, which leaves the Maybe empty; cast then
        // narrows the element type.
        return annotationWrapper.getAnnotation(document)
            .filter { it.type === AnnotationType.SOUND }
            .cast(SoundAnnotation::class.java)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(annotationWrapper, 0)
        // Each boolean is stored as one byte, 1 or 0, and the read side treats any nonzero byte as
        // true.
        dest.writeByte(if (isResumed) 1.toByte() else 0.toByte())
        dest.writeByte(if (isRecording) 1.toByte() else 0.toByte())
        dest.writeInt(offsetMs)
    }

    companion object {
        /**
         * Android finds the CREATOR field by name as a static field when unparceling, which is why
         * it is a JvmField.
         */
        @JvmField val CREATOR = SoundAnnotationStateCreator()
    }

    class SoundAnnotationStateCreator : Parcelable.Creator<SoundAnnotationState> {
        override fun createFromParcel(parcel: Parcel): SoundAnnotationState {
            return SoundAnnotationState(parcel)
        }

        override fun newArray(size: Int): Array<SoundAnnotationState?> {
            return arrayOfNulls(size)
        }
    }
}
