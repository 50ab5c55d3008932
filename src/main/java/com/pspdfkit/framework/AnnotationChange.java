/*
 * Captures a snapshot of one annotation so that adding or removing it can be recorded as an edit.
 * The constructor stores the page index, object number, properties, type and appearance generator,
 * plus a stamp bitmap or embedded audio when the type has one. The two static factories differ
 * only in the ChangeType they set. Equality compares the captured state.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;

import java.util.Objects;

public final class AnnotationChange extends AnnotationEdit {
	public enum ChangeType {
		ADD_ANNOTATION,
		REMOVE_ANNOTATION
	}

	public static AnnotationChange ofAddition(Annotation annotation) {
		return new AnnotationChange(annotation, ChangeType.ADD_ANNOTATION);
	}

	public static AnnotationChange ofRemoval(Annotation annotation) {
		return new AnnotationChange(annotation, ChangeType.REMOVE_ANNOTATION);
	}

	/**
	 * Only ofAddition and ofRemoval set this, so it always holds one of the two values.
	 */
	final ChangeType changeType;
	final PropertyBundle properties;
	final AnnotationType type;
	final Bitmap stampBitmap;
	final EmbeddedAudioSource audioSource;
	final AppearanceStreamGenerator appearanceGenerator;

	private AnnotationChange(Annotation annotation, ChangeType changeType) {
		super(annotation.getPageIndex(), annotation.getObjectNumber());
		this.changeType = changeType;
		// The annotation's internal properties are wrapped in a new PropertyBundle at
		// construction, so later edits to the annotation go through getInternal() rather than
		// through this record.
		this.properties = new PropertyBundle(annotation.getInternal().getProperties());
		this.type = annotation.getType();
		this.appearanceGenerator = annotation.getAppearanceStreamGenerator();

		// The casts here and for SOUND depend on getType() matching the concrete subclass.
		if (type == AnnotationType.STAMP) {
			stampBitmap = ((StampAnnotation)annotation).getBitmap();
		} else {
			stampBitmap = null;
		}

		if (type == AnnotationType.SOUND) {
			SoundAnnotation soundAnnotation = (SoundAnnotation) annotation;
			byte[] audioData = soundAnnotation.getAudioData();
			// A sound annotation with no audio data leaves audioSource null rather than building
			// an empty source.
			if (audioData != null) {
				audioSource = new EmbeddedAudioSource(audioData,
						soundAnnotation.getAudioEncoding(),
						soundAnnotation.getSampleRate(),
						soundAnnotation.getSampleSize(), 
						soundAnnotation.getChannels(),
						null);
			} else {
				audioSource = null;
			}
		} else {
			audioSource = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AnnotationChange)) return false;
		AnnotationChange change = (AnnotationChange) o;
		return Objects.equals(properties, change.properties) &&
			type == change.type &&
			changeType == change.changeType &&
			Objects.equals(stampBitmap, change.stampBitmap) &&
			Objects.equals(audioSource, change.audioSource) &&
			Objects.equals(appearanceGenerator, change.appearanceGenerator);
	}

	@Override
	public int hashCode() {
		// audioSource is left out of the hash but is compared in equals, so objects that are equal
		// still hash the same.
		return Objects.hash(properties, type, changeType, stampBitmap, appearanceGenerator);
	}
}
