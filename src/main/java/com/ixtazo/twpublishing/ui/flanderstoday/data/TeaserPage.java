/*
 * Plain data holder for one teaser entry: an article image id, a category string, a position, and
 * the publication and publication page ids it points to, each with a direct getter and setter.
 */
package com.ixtazo.twpublishing.ui.flanderstoday.data;

    public class TeaserPage {

        /**
         * The numeric fields are boxed Integers, so each starts as null rather than 0, and
         * unboxing an unset one into an int throws NullPointerException.
         */
        private Integer ArticleImageID;
        private String Category;
        private Integer Position;
        private Integer PublicationId;
        private Integer PublicationPageId;

        public Integer getArticleImageID() {
            return ArticleImageID;
        }

        public void setArticleImageID(Integer articleImageID) {
            this.ArticleImageID = articleImageID;
        }

        public String getCategory() {
            return Category;
        }

        public void setCategory(String category) {
            this.Category = category;
        }

        public Integer getPosition() {
            return Position;
        }

        /**
         * Any value is accepted, including null; nothing here checks the range of Position or
         * whether two teasers share one.
         */
        public void setPosition(Integer position) {
            this.Position = position;
        }

        public Integer getPublicationId() {
            return PublicationId;
        }

        public void setPublicationId(Integer publicationId) {
            this.PublicationId = publicationId;
        }

        public Integer getPublicationPageId() {
            return PublicationPageId;
        }

        public void setPublicationPageId(Integer publicationPageId) {
            this.PublicationPageId = publicationPageId;
        }

    }
