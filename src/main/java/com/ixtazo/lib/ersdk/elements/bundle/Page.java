/*
 * Describes one page of a publication, with its position, section, thumbnail, in-view percentage,
 * custom properties and the articles on it. Pages are made by Page.Builder, which collects
 * articles in a List. The built Page then uses that List directly, so it is shared rather than
 * copied.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Models the informations need for the Page element
 */
public class Page extends BaseObject{

    private String pageReference;
    private int pagePosition;
    private String section;
    private String thumbnailURL;
    private int percentageInView;
    private List<Article> articles;

    private Page(String pageReference, int pagePosition, String section) {
        this.pageReference = pageReference;
        this.pagePosition = pagePosition;
        this.section = section;
    }

    /**
     * The unique reference for this page (it should be unique across the whole bundle)
     * @return page reference
     */
    public String getPageReference() {
        return pageReference;
    }

    /**
     * The page number (it should be unique across the whole bundle)
     * @return page number
     */
    public int getPagePosition() {
        return pagePosition;
    }

    /**
     * The page section (e.g. "Sport")
     * @return page section
     */
    public String getSection() {
        return section;
    }

    /**
     * The {@code URL} of the page's thumbnail
     * @return thumbnail url
     */
    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /**
     * The percentage (between 0 and 100) in view for the page
     * @return percentage in view of the page
     */
    public int getPercentageInView() {
        return percentageInView;
    }

    /**
     * A {@link List} of embedded {@link Article}
     * @return List of articles
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * The Builder for the {@link Page} class
     */
    public static class Builder extends BaseObject.BaseBuilder<Page>{

        private static final String TAG = "Page.Builder";

        private String pageReference;
        private int pagePosition;
        private String section;
        private String thumbnailURL;
        private int percentageInView;
        /**
         * Starts empty for the three-argument constructor; the copying constructor replaces it
         * with the source page's own list.
         */
        private List<Article> articles = new ArrayList<>();

        public Builder(Page page) {
            this.pageReference = page.getPageReference();
            this.pagePosition = page.getPagePosition();
            this.section = page.getSection();
            this.thumbnailURL = page.getThumbnailURL();
            this.percentageInView = page.getPercentageInView();
            // Takes the source page's list itself, so addArticle on this builder also adds to the
            // original Page's articles; custom properties are not copied.
            this.articles = page.getArticles();
        }

        public Builder(String pageReference, int pagePosition, String section) {
            this.pageReference = pageReference;
            this.pagePosition = pagePosition;
            this.section = section;
        }

        public Builder setPageReference(String pageReference) {
            this.pageReference = pageReference;
            return this;
        }

        public Builder setPagePosition(int pagePosition) {
            this.pagePosition = pagePosition;
            return this;
        }

        public Builder setSection(String section) {
            this.section = section;
            return this;
        }

        /**
         * Returns the live list; changes through it reach the builder and any Page already built
         * from it.
         */
        public List<Article> getArticles() {
            return articles;
        }

        public Builder setPercentageInView(int percentageInView) {
            this.percentageInView = percentageInView;
            return this;
        }

        public Builder setThumbnailURL(String thumbnailURL) {
            this.thumbnailURL = thumbnailURL;
            return this;
        }

        public Builder addArticle(Article article) {
            // Null only after setArticles(null) or when copying a Page whose list was null; the
            // list is recreated then so adding never fails on null.
            if (this.articles == null) {
                this.articles = new ArrayList<>();
            }
            this.articles.add(article);
            return this;
        }

        /**
         * Replaces the list reference without copying and returns void, so it cannot be chained
         * like the other setters.
         */
        public void setArticles(List<Article> articles) {
            this.articles = articles;
        }

        /**
         * Appends in the given order and keeps duplicates.
         */
        public void addArticles(List<Article> articles) {
            if (this.articles == null) {
                this.articles = new ArrayList<>();
            }
            this.articles.addAll(articles);
        }

        @Override
        public Page build() {
            // Reference, position and section go through the private constructor; the rest,
            // including the custom-property map and the article list, are assigned directly and
            // shared with the builder.
            Page page = new Page(pageReference, pagePosition, section);
            page.percentageInView = percentageInView;
            page.thumbnailURL = thumbnailURL;
            page.setCustomProperties(getCustomProperties());
            page.articles = articles;
            return page;
        }

    }

}
