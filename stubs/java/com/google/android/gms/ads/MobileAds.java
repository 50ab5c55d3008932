// Stand-in for Google Mobile Ads' MobileAds (no served version has the API the app uses): there is
// nothing to start.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize");
    }
}
