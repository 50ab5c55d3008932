/*
 * Decides from string-array resources whether consent matters for a given URL and whether every
 * required Didomi purpose is currently enabled. The second check reads enabled purposes through
 * the ConsentManager singleton, so it needs ConsentManager.initialize to have run first.
 */
package com.ixtazo.twpublishing.utils.consent;

import android.content.Context;

import com.ixtazo.twpublishing.R;

import java.util.Set;

public class ConsentHelper {

    /**
     * Plain substring match: true as soon as the URL contains any configured base. For example, a
     * base "news" matches any URL with "news" in it. An empty array gives false.
     */
    public static boolean isConsentRequiredForUrl(Context context, String url) {
        String[] consentUrls = context.getResources().getStringArray(R.array.consent_required_base_urls);
        for (String consentUrl: consentUrls) {
            if (url.contains(consentUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty required list gives true. If the consent type is not DIDOMI, or the SDK is not
     * ready, the enabled set is empty, so any required id gives false.
     */
    public static boolean areAllRequiredPurposesEnabled(Context context) {
        String[] purposes = context.getResources().getStringArray(R.array.consent_required_purpose_ids);
        Set<String> enabledPurposeIds = ConsentManager.getInstance().getEnabledPurposeIds();
        for (String purposeId : purposes) {
            if (!enabledPurposeIds.contains(purposeId)) {
                return false;
            }
        }
        return true;
    }
}
