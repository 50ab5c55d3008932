// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (no served version has the API the app
// uses): an ad service with no ads. Every load ends as "no fill", reported to the callback on the
// main thread, so no ad object is ever made.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        Log.i("AdManagerInterstitialAd", "load " + adUnitId + " (" + request + "): no fill");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError("No fill.")));
    }

    public abstract void show(Activity activity);
}
