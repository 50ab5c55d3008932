/*
 * Describes one bundle, such as a newspaper edition, with a formatted date, an optional product
 * name, an optional Publication and custom properties. Values are set on Bundle.Builder and copied
 * into a new Bundle by build; the Bundle has no setters of its own fields.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import com.ixtazo.lib.ersdk.helper.Utils;

import java.util.Date;

/**
 * Models the information needed for the {@link EventData} element
 */
public class Bundle extends BaseObject{

    private String bundleReference;
    private String bundleDateTime; // {@link Utils#formatDateToUTCZ(Date)}
    private String bundleName; // i.e. "Daily News" for a newspaper
    private String editionName; // e.g. the number of the edition

    /**
     * Both optional: left null unless set on the builder.
     */
    private String productName;
    private Publication publication;

    private Bundle(String bundleReference, String bundleDateTime, String bundleName, String editionName) {
        this.bundleReference = bundleReference;
        this.bundleDateTime = bundleDateTime;
        this.bundleName = bundleName;
        this.editionName = editionName;
    }

    /**
     * The bundle reference (a unique identifier)
     * @return the bundle reference
     */
    public String getBundleReference() {
        return bundleReference;
    }

    /**
     * The bundle datetime
     * @return the bundle datetime
     */
    public String getBundleDateTime() {
        return bundleDateTime;
    }

    /**
     * The bundle's name, i.e. the name of the newspaper, magazine, etc.
     * @return the bundle name
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * The edition name, i.e. the number or name of the edition such as the date
     * @return the edition name
     */
    public String getEditionName() {
        return editionName;
    }

    /**
     * If there is more than one application in the publisher, this name can help to create analytics
     * for the application
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * The embedded {@link Publication}
     * @return the publication
     */
    public Publication getPublication() {
        return publication;
    }

    /**
     * A Builder for the {@link Bundle} class
     */
    public static class Builder extends BaseObject.BaseBuilder<Bundle>{

        private String bundleReference;
        private String bundleDateTime; // {@link Utils#formatDateToUTCZ(Date)}
        private String bundleName; // i.e. "Daily News" for a newspaper
        private String editionName; // e.g. the number of the edition

        private String productName;
        private Publication publication;

        public Builder(String bundleReference, Date bundleDateTime, String bundleName, String editionName) {
            this.bundleReference = bundleReference;
            // The Date is turned into its formatted string at once; the builder keeps only the
            // string, so later changes to the Date object do not affect it.
            this.bundleDateTime = Utils.formatDateToUTCZ(bundleDateTime);
            this.bundleName = bundleName;
            this.editionName = editionName;
        }

        /**
         * Copies all six fields, taking the date string as it is without formatting it again, and
         * shares the same Publication object; custom properties are not copied.
         */
        public Builder(Bundle bundle) {
            this.bundleReference = bundle.getBundleReference();
            this.bundleDateTime = bundle.getBundleDateTime();
            this.bundleName = bundle.getBundleName();
            this.editionName = bundle.getEditionName();

            this.productName = bundle.getProductName();
            this.publication = bundle.getPublication();
        }

        public Builder setBundleReference(String bundleReference) {
            this.bundleReference = bundleReference;
            return this;
        }

        /**
         * Unlike the other setters this one takes a Date and formats it, matching the constructor.
         */
        public Builder setBundleDateTime(Date bundleDateTime) {
            this.bundleDateTime = Utils.formatDateToUTCZ(bundleDateTime);
            return this;
        }

        public Builder setBundleName(String bundleName) {
            this.bundleName = bundleName;
            return this;
        }

        public Builder setEditionName(String editionName) {
            this.editionName = editionName;
            return this;
        }

        /**
         * Returns the builder's current Publication, which is null when none was set.
         */
        public Publication getPublication() {
            return publication;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setPublication(Publication publication) {
            this.publication = publication;
            return this;
        }

        @Override
        public Bundle build() {
            // The Publication is shared by reference with the builder, and the builder's
            // custom-property map, if any, becomes the Bundle's map, so later addCustomProperty
            // calls on the builder also change the built Bundle.
            Bundle bundle = new Bundle(bundleReference, bundleDateTime, bundleName, editionName);
            bundle.productName = productName;
            bundle.publication = publication;
            bundle.setCustomProperties(getCustomProperties());
            return bundle;
        }

    }
}
