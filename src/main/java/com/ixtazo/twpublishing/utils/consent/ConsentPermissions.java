/*
 * Holds a mutable set of granted PermissionType values, built from the all or none factories and
 * then adjusted one type at a time. ConsentManager compares the sets to detect changes.
 */
package com.ixtazo.twpublishing.utils.consent;

import java.util.HashSet;
import java.util.Set;

public class ConsentPermissions {

    public Set<PermissionType> mPermissions = new HashSet<>();

    private ConsentPermissions() {
    }

    /**
     * Grants every enum constant, so a new PermissionType is covered automatically.
     */
    public static ConsentPermissions withAllPermissions() {
        ConsentPermissions consentPermissions = new ConsentPermissions();
        for (PermissionType permissionType : PermissionType.values()) {
            consentPermissions.setPermission(permissionType, true);
        }
        return consentPermissions;
    }

    public static ConsentPermissions withNoPermissions() {
        return new ConsentPermissions();
    }

    /**
     * Setting the same value twice has no extra effect because the backing store is a set.
     */
    public void setPermission(PermissionType permissionType, boolean granted) {
        if(granted) {
            mPermissions.add(permissionType);
        } else {
            mPermissions.remove(permissionType);
        }
    }

    public boolean hasPermission(PermissionType permissionType) {
        return mPermissions.contains(permissionType);
    }

    /**
     * An overload that compares contents in both directions, so order does not matter. For
     * example, {XITI, CIM} equals {CIM, XITI}, but {XITI} does not equal {XITI, CIM}. A null
     * argument gives false.
     */
    public boolean equals(ConsentPermissions consentPermissions) {
        return consentPermissions != null &&
                mPermissions.containsAll(consentPermissions.mPermissions) &&
                consentPermissions.mPermissions.containsAll(mPermissions);
    }

}
