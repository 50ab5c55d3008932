package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.HashMap;

/**
 * Base class for Er.JS elements which can take any custom property
 */
public class BaseObject {

    protected HashMap<String, String> properties;

    /**
     * Adds one custom property to the data
     * @param name the property name
     * @param value the property value
     */
    public void addCustomProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(name, value);
    }

    /**
     * Sets a map of custom properties to the data
     * @param properties the custom properties
     */
    public void setCustomProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Adds custom properties to the data
     * @param properties the custom properties
     */
    public void addCustomProperties(HashMap<String, String> properties) {
        if (this.properties == null) {
            this.properties = new HashMap<>();
        }
        this.properties.putAll(properties);
    }

    /**
     * The base builder for classes
     */
    public static abstract class BaseBuilder<T> {

        private static final String TAG = "BaseBuilder.Builder";

        protected HashMap<String, String> properties;

        /**
         * Adds a custom property to the element
         * @param name the property name
         * @param value the property value
         * @return this builder
         */
        public BaseBuilder addCustomProperty(String name, String value) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put(name, value);
            return this;
        }

        protected HashMap<String, String> getCustomProperties() {
            return properties;
        }

        public abstract T build();
    }
}
