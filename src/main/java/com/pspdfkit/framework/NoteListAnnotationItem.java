/*
 * Holds one annotation's entry for a note list. The constructor copies the annotation's id,
 * subject, creator, contents, colour, type and formatted creation date, and takes an icon name
 * only from note annotations. The setters later replace contents, icon, states, selection, review
 * summary and colour. The NoteAnnotationState getters answer from these copies: title and creator
 * name both return the creator, and isOpen is fixed to false. Equality and hashing cover every
 * copied field and flag but not the annotation reference, so two items over one annotation are
 * equal only while all their values match.
 */
package com.pspdfkit.framework;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.framework.NoteListItem.ReviewState;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Takes a snapshot of the annotation's fields at construction. Later edits to the annotation show
 * up only through the setters here.
 */
public class NoteListAnnotationItem implements NoteAnnotationState {
    /**
     * The source annotation, returned by getAnnotation but left out of equals and hashCode.
     */
    @NonNull
    private final Annotation annotation;
    /**
     * The annotation's object number, served as the item's id by getId and compared first in
     * equals.
     */
    private final int objectNumber;
    private final AnnotationType type;
    private final String subject;
    private final String creator;
    private final String formattedDate;
    /**
     * Kept as given at construction; isEditable reports its inverse.
     */
    private final boolean readOnly;

    @NonNull
    private String contents;
    @Nullable
    private AnnotationReviewSummary reviewSummary;
    @NonNull
    private Set<ReviewState> stateFlags = EnumSet.noneOf(ReviewState.class);

    private int color;
    @Nullable
    private String iconName = null;
    private boolean selected = false;

    /**
     * Id, type, subject, creator, date and the read-only flag stay as captured here, while
     * contents, colour, icon, review summary, states and selection can change afterwards through
     * the setters.
     */
    public NoteListAnnotationItem(Annotation annotation, @Nullable AnnotationReviewSummary reviewSummary, boolean readOnly) {
        this.annotation = annotation;
        this.objectNumber = annotation.getObjectNumber();
        this.subject = annotation.getSubject();
        this.creator = annotation.getCreator();
        this.contents = annotation.getContents();
        this.color = annotation.getColor();
        this.type = annotation.getType();

        // Only note annotations carry an icon name here; for any other type iconName keeps its
        // null default.
        if (annotation instanceof NoteAnnotation) {
            iconName = ((NoteAnnotation) annotation).getIconName();
        }

        Date date = annotation.getCreatedDate();
        if (date != null) {
            // Formats in the default locale with a medium date and a short time. Without a
            // creation date the value stays null.
            formattedDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } else {
            formattedDate = null;
        }

        this.reviewSummary = reviewSummary;
        this.readOnly = readOnly;
    }

    /**
     * The title is the creator, the same value getCreatorName returns; the subject is not used for
     * it.
     */
    @Override
    @NonNull
    public String getTitle() {
        return creator;
    }

    /**
     * Returns the live set, so changes made by the caller alter this item's state and equality.
     */
    @NonNull
    @Override
    public Set<ReviewState> getStates() {
        return stateFlags;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isEditable() {
        return !readOnly;
    }

    @Override
    public String getContents() {
        return contents;
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getReviewSummary() {
        return reviewSummary;
    }

    /**
     * Annotation items keep no open state, so this is always false.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public String getCreatorName() {
        return creator;
    }

    @Override
    public int getId() {
        return objectNumber;
    }

    /**
     * Equality and the hash include mutable fields such as selection, colour and states. Mutating
     * an item held in a hash-based collection therefore loses it there.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses instanceof, so an instance of a subclass can compare equal to a plain
        // item.
        if (!(o instanceof NoteListAnnotationItem)) return false;
        NoteListAnnotationItem that = (NoteListAnnotationItem) o;
        return objectNumber == that.objectNumber &&
                color == that.color &&
                selected == that.selected &&
                readOnly == that.readOnly &&
                Objects.equals(subject, that.subject) &&
                Objects.equals(creator, that.creator) &&
                Objects.equals(formattedDate, that.formattedDate) &&
                Objects.equals(contents, that.contents) &&
                Objects.equals(reviewSummary, that.reviewSummary) &&
                Objects.equals(stateFlags, that.stateFlags) &&
                type == that.type &&
                Objects.equals(iconName, that.iconName);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal items always get equal
        // hashes.
        return Objects.hash(objectNumber, subject, creator, formattedDate, contents, reviewSummary, stateFlags, color, type, iconName, selected, readOnly);
    }

    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    public AnnotationType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the icon taken from a note annotation or set later; for other annotation types it is
     * null unless setIconName was called.
     */
    @Nullable
    public String getIconName2() {
        return iconName;
    }

    public String getSubject() {
        return subject;
    }

    public void setContents(@NonNull String contents) {
        this.contents = contents;
    }

    @SuppressWarnings("UnusedReturnValue")
    public void setIconName(@Nullable String iconName) {
        this.iconName = iconName;
    }

    public void setStates(@NonNull Set<ReviewState> states) {
        // Stores the given set itself, not a copy.
        this.stateFlags = states;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Accepts null, which getReviewSummary then returns.
     */
    public void setReviewSummary(AnnotationReviewSummary reviewSummary) {
        this.reviewSummary = reviewSummary;
    }

    /**
     * Changes only the colour this item reports and compares; the stored annotation is not written
     * to.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}
