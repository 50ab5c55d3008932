/*
 * Lists each tracked SDK or ad provider and pairs it with two array resource ids: the consent
 * purpose ids and vendor ids that Didomi must report as enabled.
 */
package com.ixtazo.twpublishing.utils.consent;

import com.ixtazo.twpublishing.R;

/**
 * Iterated in declaration order by the Didomi implementation, both to load the arrays and to build
 * permission sets. A new constant needs both array resources, and ConsentManager applies it only
 * once it reads that permission.
 */
public enum PermissionType {
    GOOGLE_ANALYTICS(R.array.consent_google_analytics_purposes, R.array.consent_google_analytics_vendors),
    XITI(R.array.consent_xiti_purposes, R.array.consent_xiti_vendors),
    FIREBASE_ANALYTICS(R.array.consent_firebase_analytics_purposes, R.array.consent_firebase_analytics_vendors),
    FIREBASE_CRASHLYTICS(R.array.consent_firebase_crashlytics_purposes, R.array.consent_firebase_crashlytics_vendors),
    DRE_ANALYTICS(R.array.consent_dre_analytics_purposes, R.array.consent_dre_analytics_vendors),
    SHARING(R.array.consent_sharing_purposes, R.array.consent_sharing_vendors),
    CIM(R.array.consent_cim_analytics_purposes, R.array.consent_cim_analytics_vendors),
    NMO(R.array.consent_nmo_analytics_purposes, R.array.consent_nmo_analytics_vendors),
    SMARTADS(R.array.consent_smart_ads_purposes, R.array.consent_smart_ads_vendors),
    GAM(R.array.consent_gam_ads_purposes, R.array.consent_gam_ads_vendors);

    /**
     * Resource id of the purpose-id string array.
     */
    private final int purposeRes;
    /**
     * Resource id of the vendor-id string array.
     */
    private final int vendorRes;

    PermissionType(int purposeRes, int vendorRes) {
        this.purposeRes = purposeRes;
        this.vendorRes = vendorRes;
    }

    public int getPurposeRes() { return purposeRes; }
    public int getVendorRes() { return vendorRes; }
}
