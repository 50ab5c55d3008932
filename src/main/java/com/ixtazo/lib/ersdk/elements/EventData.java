/*
 * Builds an event object that carries a Bundle and optional custom string properties. The nested
 * builder holds both, and build hands them to a new instance.
 */
package com.ixtazo.lib.ersdk.elements;

import com.ixtazo.lib.ersdk.elements.bundle.BaseObject;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;

/**
 * Models the information needed for the Er.JS API
 */
public class EventData extends BaseObject{

    private Bundle bundle;

    private EventData(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * A builder for the EventData class
     */
    public static class Builder extends BaseObject.BaseBuilder<EventData> {

        private static final String TAG = "EventData.Builder";

        private Bundle bundle;

        public Builder(Bundle bundle) {
            this.bundle = bundle;
        }

        public Builder(EventData eventData) {
            this.bundle = eventData.bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }

        @Override
        public EventData build() {
            EventData eventData = new EventData(bundle);
            // The builder's own map is assigned, not copied, so later additions through this
            // builder also appear in the built object; it stays null if no property was added.
            eventData.setCustomProperties(getCustomProperties());
            return eventData;
        }
    }
}
