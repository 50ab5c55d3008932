/*
 * Reports whether a base URL contains any entry of the token_required_base_urls resource.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;

import com.ixtazo.twpublishing.R;

public class EnrichmentHelper {

    public static boolean isTokenRequiredForUrl(final Context context, final String baseUrl) {
        final String[] tokenUrls = context.getResources().getStringArray(R.array.token_required_base_urls);
        for (String tokenUrl : tokenUrls) {
            // This is a substring match, not equality; an empty array yields false.
            if (baseUrl.contains(tokenUrl)) {
                return true;
            }
        }
        return false;
    }
}
