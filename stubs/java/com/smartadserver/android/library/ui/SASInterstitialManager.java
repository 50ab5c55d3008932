// Stand-in for the Smart AdServer display SDK's SASInterstitialManager (the SDK is not served): an ad
// service with no ads. A load ends as "no fill" (status NOT_AVAILABLE), reported to the listener on
// the main thread; show() reports that there is nothing to show.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.util.SASConfiguration;

public class SASInterstitialManager {

    private static final String TAG = "SASInterstitialManager";

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement mPlacement;
    private InterstitialListener mListener;
    private SASAdStatus mStatus = SASAdStatus.NOT_AVAILABLE;

    /**
     * The context is ignored in this stub; the SDK's manager needs it to display the interstitial.
     */
    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        mPlacement = placement;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    /**
     * Always NOT_AVAILABLE here, since no load ever succeeds; the SDK reports READY once an ad has
     * loaded.
     */
    public SASAdStatus getAdStatus() {
        return mStatus;
    }

    public void loadAd() {
        if (SASConfiguration.getSharedInstance().isLoggingEnabled()) {
            Log.i(TAG, "load " + mPlacement + ": no fill");
        }
        mStatus = SASAdStatus.NOT_AVAILABLE;
        mMainHandler.post(() -> {
            if (mListener != null) {
                mListener.onInterstitialAdFailedToLoad(this, new Exception("No ad to deliver"));
            }
        });
    }

    public void show() {
        if (mListener != null) {
            mListener.onInterstitialAdFailedToShow(this, new Exception("No ad loaded"));
        }
    }
}
