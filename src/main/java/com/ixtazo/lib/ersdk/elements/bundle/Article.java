/*
 * Describes one article within a Page, plus custom properties inherited from BaseObject. The
 * constructor is private and there are no field setters, so the article's own values are set only
 * through Article.Builder. Its build copies the builder's fields into a new instance. The copying
 * Builder constructor lets a changed Article be made from an existing one.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

/**
 * Models the information required for the Article {@link Page} element with a {@link Bundle}
 */
public class Article extends BaseObject{

    private String articleReference;
    private String title;
    private String author;
    /**
     * Unset int fields stay 0, so 0 cannot be told apart from a value that was never provided.
     */
    private int percentageInView;
    private int wordCount;

    private Article(String articleReference, String title) {
        this.articleReference = articleReference;
        this.title = title;
    }

    /**
     * The reference of the article
     * @return article reference
     */
    public String getArticleReference() {
        return articleReference;
    }

    /**
     * The article title
     * @return article title
     */
    public String getTitle() {
        return title;
    }

    /**
     * The article's author
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * The percentage (between 0 and 100) in view for the article
     * @return percentage in view of the article
     */
    public int getPercentageInView() {
        return percentageInView;
    }


    /**
     * The article's word count
     * @return word count
     */
    public int getWordCount() {
        return wordCount;
    }

    /**
     * A builder for the {@link Article} class
     */
    public static class Builder extends BaseObject.BaseBuilder<Article>{

        private static final String TAG = "Article.Builder";

        private String articleReference;
        private String title;
        private String author;
        private int percentageInView;
        private int wordCount;

        public Builder(String articleReference, String title) {
            this.articleReference = articleReference;
            this.title = title;
        }

        /**
         * Copies the five article fields from an existing Article; custom properties are not
         * carried over, so the new builder starts without any.
         */
        public Builder(Article article) {
            this.articleReference = article.getArticleReference();
            this.title = article.getTitle();
            this.author = article.getAuthor();
            this.percentageInView = article.getPercentageInView();
            this.wordCount = article.getWordCount();
        }

        public Builder setArticleReference(String articleReference) {
            this.articleReference = articleReference;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAuthor(String author) {
            this.author = author;
            return this;
        }

        /**
         * Any int is passed through unchanged; nothing here limits it to 0–100.
         */
        public Builder setPercentageInView(int percentageInView) {
            this.percentageInView = percentageInView;
            return this;
        }

        public Builder setWordCount(int wordCount) {
            this.wordCount = wordCount;
            return this;
        }

        @Override
        public Article build() {
            // Reference and title go through the private constructor and the rest are assigned
            // directly. The builder's custom-property map is handed over by reference, so once the
            // builder has a map, properties added to it after build also appear on the built
            // Article.
            Article article = new Article(articleReference, title);
            article.percentageInView = percentageInView;
            article.author = author;
            article.wordCount = wordCount;
            article.setCustomProperties(getCustomProperties());
            return article;
        }

    }
}
