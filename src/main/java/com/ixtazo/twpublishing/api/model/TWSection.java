/*
 * Value type for one publication section: a name, downloaded and supplement flags, and the owning
 * publication and content package ids. Equality compares every field but treats the name
 * case-insensitively. hashCode folds case in the same way, so sections that are equal always hash
 * alike and can be used as HashSet or HashMap keys.
 */
package com.ixtazo.twpublishing.api.model;

/**
 * Model representing a section of a publication.
 */

public class TWSection {

    private String name;
    private boolean downloaded;
    private boolean supplement;
    private long publicationId;
    private long contentPackageId;
    private boolean nonexpiredSelfDateSupplement;

    /**
     * Sets only the name; the flags stay false and both ids stay 0.
     */
    public TWSection(String name) {
        this.name = name;
    }

    /**
     * Delegates with nonexpiredSelfDateSupplement false and contentPackageId 0.
     */
    public TWSection(String name, boolean downloaded, boolean supplement, long publicationId) {
        this(name, downloaded, supplement, false, publicationId, 0);
    }

    public TWSection(String name, boolean downloaded, boolean supplement, boolean nonexpiredSelfDateSupplement, long publicationId, long contentPackageId) {
        this.name = name;
        this.downloaded = downloaded;
        this.supplement = supplement;
        this.nonexpiredSelfDateSupplement = nonexpiredSelfDateSupplement;
        this.publicationId = publicationId;
        this.contentPackageId = contentPackageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSupplement() {
        return supplement;
    }

    public void setSupplement(boolean supplement) {
        this.supplement = supplement;
    }

    public long getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(long publicationId) {
        this.publicationId = publicationId;
    }

    public long getContentPackageId() {
        return contentPackageId;
    }

    public void setContentPackageId(long contentPackageId) {
        this.contentPackageId = contentPackageId;
    }

    public boolean isNonexpiredSelfDateSupplement() {
        return nonexpiredSelfDateSupplement;
    }

    public void setNonexpiredSelfDateSupplement(boolean nonexpiredSelfDateSupplement) {
        this.nonexpiredSelfDateSupplement = nonexpiredSelfDateSupplement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TWSection section = (TWSection) o;

        if (downloaded != section.downloaded) return false;
        if (supplement != section.supplement) return false;
        if (nonexpiredSelfDateSupplement != section.nonexpiredSelfDateSupplement) return false;
        if (publicationId != section.publicationId) return false;
        if (contentPackageId != section.contentPackageId) return false;
        // The name check runs last, after the cheap primitive comparisons. this.name must be
        // non-null here, while a null name on the other section simply gives false.
        return name.equalsIgnoreCase(section.name);

    }

    /**
     * Hashes the name ignoring case, matching equals.
     */
    @Override
    public int hashCode() {
        // Must fold case exactly as equals does; using name.hashCode() here would give "Sport" and
        // "SPORT" different hashes even though they are equal.
        int result = ignoreCaseHash(name);
        result = 31 * result + (downloaded ? 1 : 0);
        result = 31 * result + (supplement ? 1 : 0);
        result = 31 * result + (nonexpiredSelfDateSupplement ? 1 : 0);
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (publicationId ^ (publicationId >>> 32));
        result = 31 * result + (int) (contentPackageId ^ (contentPackageId >>> 32));
        return result;
    }

    /**
     * Walks the string by code point, so surrogate pairs count as one character. Each code point
     * is mapped through toUpperCase and then toLowerCase, and the results are combined with the
     * usual 31 multiplier, so "Sport" and "SPORT" produce the same value. s must be non-null.
     */
    private static int ignoreCaseHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
