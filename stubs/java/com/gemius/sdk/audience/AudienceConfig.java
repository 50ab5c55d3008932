// Stand-in for the Gemius audience SDK's AudienceConfig (the SDK is not served): where hits would go.
package com.gemius.sdk.audience;

public class AudienceConfig {

    private static final AudienceConfig sSingleton = new AudienceConfig();

    private String mHitCollectorHost;
    private String mScriptIdentifier;

    public static AudienceConfig getSingleton() {
        return sSingleton;
    }

    public void setHitCollectorHost(String hitCollectorHost) {
        mHitCollectorHost = hitCollectorHost;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        mScriptIdentifier = scriptIdentifier;
    }

    @Override
    public String toString() {
        return mHitCollectorHost + " " + mScriptIdentifier;
    }
}
