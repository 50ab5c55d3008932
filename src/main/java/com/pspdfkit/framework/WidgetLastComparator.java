/*
 * Orders annotations so widgets come after all others. Annotations in the same group compare
 * equal, so a stable sort such as Collections.sort keeps their existing relative order.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.Comparator;

/**
 * A comparator comparing two annotations. Widget annotations will be placed last in the sort order.
 */
class WidgetLastComparator implements Comparator {

   WidgetLastComparator(AnnotationSorter owner) {}

   boolean isWidget(Annotation annotation) {
      return AnnotationType.WIDGET.equals(annotation.getType());
   }

   @Override
   public int compare(Object first, Object second) {
      Annotation firstAnnotation = (Annotation)first;
      Annotation secondAnnotation = (Annotation)second;
      boolean firstIsWidget = this.isWidget(firstAnnotation);
      boolean secondIsWidget = this.isWidget(secondAnnotation);
      int result;
      // For example, sorting [widget, ink, widget, note] gives [ink, note, widget, widget].
      if(firstIsWidget && !secondIsWidget) {
         result = 1;
      } else if(!firstIsWidget && secondIsWidget) {
         result = -1;
      } else {
         result = 0;
      }

      return result;
   }
}
