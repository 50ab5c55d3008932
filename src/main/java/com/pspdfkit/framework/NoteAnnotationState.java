/*
 * Declares a note annotation's data as the note UI reads it, such as title, contents, creator,
 * review states and summary, plus a setter for selection.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;

import java.util.Set;

public interface NoteAnnotationState {
   String getTitle();

   void setSelected(boolean selected);

   Set<NoteStates.ReviewState> getStates();

   boolean isReviewed();

   boolean isEditable();

   String getContents();

   AnnotationReviewSummary getReviewSummary();

   boolean isOpen();

   int getId();

   String getCreatorName();
}
