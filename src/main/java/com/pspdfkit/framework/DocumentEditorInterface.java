/*
 * Joins the view-state and document source interfaces into one type and adds no members of its
 * own.
 */
package com.pspdfkit.framework;

public interface DocumentEditorInterface extends ViewStateSource, DocumentSource2 {
}
