// Stand-in for the Smart AdServer display SDK's SASAdPlacement (the SDK is not served): where an ad
// would be shown.
package com.smartadserver.android.library.model;

public class SASAdPlacement {

    private final long mSiteId;
    private final long mPageId;
    private final long mFormatId;
    private final String mKeywordTargeting;

    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting) {
        mSiteId = siteId;
        mPageId = pageId;
        mFormatId = formatId;
        mKeywordTargeting = keywordTargeting;
    }

    @Override
    public String toString() {
        return "site " + mSiteId + ", page " + mPageId + ", format " + mFormatId + ", " + mKeywordTargeting;
    }
}
