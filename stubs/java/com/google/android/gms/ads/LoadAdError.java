// Stand-in for Google Mobile Ads' LoadAdError (no served version has the API the app uses).
package com.google.android.gms.ads;

public class LoadAdError {

    private final String mMessage;

    public LoadAdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
