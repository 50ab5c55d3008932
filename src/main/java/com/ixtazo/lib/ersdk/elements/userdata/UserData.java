/*
 * Holds a user reference and a type for the SDK. Because the constructor is private, instances
 * come only from the nested Builder, whose build() copies the collected values and custom
 * properties into a new object.
 */
package com.ixtazo.lib.ersdk.elements.userdata;

import com.ixtazo.lib.ersdk.elements.bundle.BaseObject;

public class UserData extends BaseObject {
    private String userReference;
    private String type;

    private UserData() {

    }

    public static class Builder extends BaseBuilder<UserData> {
        private String userReference;
        private String type;

        public Builder setUserReference(String userReference) {
            this.userReference = userReference;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        public UserData build() {
            UserData userData = new UserData();

            // Builder fields left unset stay null on the built object.
            if (this.userReference != null) {
                userData.userReference = this.userReference;
            }
            if (this.type != null) {
                userData.type = this.type;
            }
            // Custom properties gathered by the inherited builder are carried over before the
            // instance is returned.
            userData.setCustomProperties(getCustomProperties());
            return userData;
        }
    }
}
