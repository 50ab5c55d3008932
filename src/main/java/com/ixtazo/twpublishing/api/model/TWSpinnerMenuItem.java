/*
 * Pairs a section with the page number string shown beside it. The label is read from the section
 * on every call, so renaming the section changes the menu text, and a null section makes
 * getMenuName throw.
 */
package com.ixtazo.twpublishing.api.model;

/**
 * Representation of a single item in the spinner menu.
 */

public class TWSpinnerMenuItem {
    private String pageNumber;
    private TWSection section;

    public TWSpinnerMenuItem(TWSection section, String pageNum) {
        this.section = section;
        this.pageNumber = pageNum;
    }

    public String getMenuName() {
        return section.getName();
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public TWSection getSection() {
        return section;
    }
}
