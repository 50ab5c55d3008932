package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Models the information required for the {@link Bundle} element
 */
public class Publication extends BaseObject{

    private String publicationReference;
    private String publicationName;
    private String format;
    private String type;
    private List<Page> pages;

    public Publication(String publicationReference, String publicationName) {
        this.publicationReference = publicationReference;
        this.publicationName = publicationName;
    }

    /**
     * The reference of the publication
     * @return publication reference
     */
    public String getPublicationReference() {
        return publicationReference;
    }

    /**
     * The publication name, i.e. the name of the newspaper, magazine, etc.
     * @return publication name
     */
    public String getPublicationName() {
        return publicationName;
    }

    /**
     * The {@link List} of the pages in the publication
     * @return List of the pages in the publication
     */
    public List<Page> getPages() {
        return pages;
    }

    /**
     * The publication's format. It could be anything like: "Standard" or "Tabloid"
     * @return publication format
     */
    public String getFormat() {
        return format;
    }

    /**
     * The publication's type. It could be anything like: "Daily", "Weekly" or "Monthly"
     * @return publication type
     */
    public String getType() {
        return type;
    }

    /**
     * A Builder for the {@link Publication} class
     */
    public static class Builder extends BaseObject.BaseBuilder<Publication>{

        private static final String TAG = "Publication.Builder";

        private String publicationReference;
        private String publicationName;
        private String format;
        private String type;
        private List<Page> pages = new ArrayList<>();

        public Builder(Publication publication) {
            this.publicationReference = publication.getPublicationReference();
            this.publicationName = publication.getPublicationName();
            this.format = publication.getFormat();
            this.type = publication.getType();
            this.pages = publication.getPages();
            if (publication.properties != null) {
                this.properties = new HashMap<>(publication.properties);
            }
        }

        public Builder(String publicationReference, String publicationName) {
            this.publicationReference = publicationReference;
            this.publicationName = publicationName;
        }

        public Builder setPublicationReference(String publicationReference) {
            this.publicationReference = publicationReference;
            return this;
        }

        public Builder setPublicationName(String publicationName) {
            this.publicationName = publicationName;
            return this;
        }

        public List<Page> getPages() {
            return pages;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder addPage(Page page) {
            if (this.pages == null) {
                this.pages = new ArrayList<>();
            }
            this.pages.add(page);
            return this;
        }

        private void setPages(List<Page> pages) {
            this.pages = pages;
        }

        private void addPages(List<Page> pages) {
            if (this.pages == null) {
                this.pages = new ArrayList<>();
            }
            this.pages.addAll(pages);
        }

        @Override
        public Publication build() {
            Publication publication = new Publication(publicationReference, publicationName);
            publication.format = format;
            publication.type = type;
            publication.setCustomProperties(getCustomProperties());
            publication.pages = pages;
            return publication;
        }

    }
}
