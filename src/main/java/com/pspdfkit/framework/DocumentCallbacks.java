/*
 * Declares the operations a document host implements: opening documents, checking pages,
 * annotations and permissions, reading a version, and adding or removing items.
 */
package com.pspdfkit.framework;

public interface DocumentCallbacks {
    DocumentHandle openDocument(String name, String uri);
    boolean isValidPage(int pageNumber);
    Integer getVersion();
    boolean hasAnnotationAt(int xo, int yo);
    boolean addAnnotation(AnnotationItem item);
    boolean removeItem(JsMailParams item);
    boolean hasPermission(String permission);
}
