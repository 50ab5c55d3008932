/*
 * Preloads and shows interstitial ads keyed by page number, using either Google Ad Manager (GAM)
 * or Smart AdServer depending on a provider string re-read from TWAppManager.
 * setConsentSharedPreference must run first for GAM, because it builds the shared request and
 * loadGAM skips every load while that request is null. The GAM path keeps its own maps of ad unit
 * ids and loaded ads, filled asynchronously by loadGAM's callback. The Smart path stores
 * SASInterstitialManager objects in a map owned by the caller. showAd dispatches on the provider
 * saved by the last getInterstitials or consent call and shows the ad stored for a page.
 */
package com.ixtazo.twpublishing.interstitials;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.smartadserver.android.library.util.SASConfiguration;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.model.Interstitials;

import java.util.HashMap;

public class InterstitialsManager {

    private static final String TAG = "InterstitialsManager";

    /**
     * Lazily created by getInstance and shared across callers.
     */
    private static InterstitialsManager mInstance;
    /**
     * Context from the latest getInterstitials call. loadGAM loads with it and showGAM casts it to
     * Activity, so it must be an Activity whenever a GAM ad is shown.
     */
    private static Context mContext;
    /**
     * Loaded GAM ads by page number. Entries appear only in loadGAM's onAdLoaded, so a page has an
     * ad here only after a load for it succeeded.
     */
    private HashMap<Integer, Object> mAdsGAM;

    /**
     * GAM ad unit id per page, kept so showGAM can start a fresh load for the same page after
     * showing its ad.
     */
    private HashMap<Integer, String> adUnitIds;
    /**
     * Built by setConsentSharedPreference and reused for every GAM load.
     */
    private AdManagerAdRequest adRequest;
    /**
     * Provider from the most recent getInterstitials or consent call; showAd uses this value
     * instead of reading it again.
     */
    private AdsProviders provider;

    public InterstitialsManager() {
        mAdsGAM = new HashMap<>();
        adUnitIds = new HashMap<>();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static InterstitialsManager getInstance() {
        if (mInstance == null) {
            mInstance = new InterstitialsManager();
        }
        return mInstance;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not exactly one of the enum
     * names. For NONE, neither branch runs and no request is built.
     */
    public void setConsentSharedPreference(boolean consent, Context context) {
        provider = AdsProviders.valueOf(TWAppManager.getInterstitialsProvider(context));
        if (provider.equals(AdsProviders.SMART)) {
            // For Smart, consent is saved as "1" or "0" in the default shared preferences under a
            // fixed key.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Smart_advertisingConsentStatus", consent ? "1" : "0");
            editor.apply();
        }
        if (provider.equals(AdsProviders.GAM)) {
            AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
            // Every GAM request carries the custom targeting slot=1, whatever the consent.
            adRequestBuilder.addCustomTargeting("slot", "1");
            // Without consent, the AdMob adapter extras get npa=1, which asks for non-personalized
            // ads. With consent, no extras bundle is added.
            if (!consent) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            this.adRequest = adRequestBuilder.build();
        }
    }

    /**
     * Create interstitial loader according to provider
     */
    @SuppressWarnings("unchecked")
    public <T> T getInterstitials(Context context, Interstitials.Advert interstitial) {
        // Only the GAM provider acts here; the method starts an asynchronous load and always
        // returns null.
        mContext = context;
        provider = AdsProviders.valueOf(TWAppManager.getInterstitialsProvider(context));
        if (provider.equals(AdsProviders.GAM) && !interstitial.adUnitId.isEmpty()) {
            String adUnitId = interstitial.adUnitId;
            // The id is recorded before loading so showGAM can reload the page later. A second
            // call for the same page overwrites the earlier id.
            adUnitIds.put(interstitial.pageNumber, adUnitId);
            loadGAM(interstitial.pageNumber, adUnitId);
        }
        return null;
    }

    /**
     * Create interstitial loader according to provider
     */
    @SuppressWarnings("unchecked")
    public <T> T getInterstitials(Context context, Interstitials.Advert interstitial, HashMap smartAds, long siteID, long pageID, String rubrique) {
        // Only the Smart provider acts here. Parsing formatId throws NumberFormatException when it
        // is not numeric, and the cast narrows siteID to int for the configuration. For example,
        // rubrique "sport" gives the targeting string "tg_pub_rubrique=sport". Other providers
        // return null and leave the map untouched.
        mContext = context;
        provider = AdsProviders.valueOf(TWAppManager.getInterstitialsProvider(context));
        if (provider.equals(AdsProviders.SMART)) {
            // Get formatId from response and parse string to long
            long formatID = Long.parseLong(interstitial.formatId);
            // Initializing Configuration
            SASConfiguration.getSharedInstance().configure(mContext, (int) siteID);
            // Enable Logs
            SASConfiguration.getSharedInstance().setLoggingEnabled(true);
            // Create and configure context targeting
            String contextTargeting = "tg_pub_rubrique=" + rubrique;
            // Create ad placement
            SASAdPlacement adPlacement = new SASAdPlacement(siteID, pageID, formatID, contextTargeting);
            // Preload the interstitial
            SASInterstitialManager interstitialManager = new SASInterstitialManager(mContext, adPlacement);
            // Preloading starts here; showSMART later checks whether the ad reached READY.
            interstitialManager.loadAd();
            // Save smart interstitial manager instance to list
            smartAds.put(interstitial.pageNumber, interstitialManager);
            // Returns the caller's own map, now holding this page's manager, which replaced any
            // earlier one for the same page.
            return (T) smartAds;
        }
        return null;
    }

    /**
     * Does nothing when the provider is NONE, or when it is SMART and smartAds is null.
     */
    public void showAd(int pageNumber, HashMap smartAds, boolean isLandscape) {
        if (provider.equals(AdsProviders.GAM)) {
            showGAM(pageNumber, isLandscape);
        } else if (provider.equals(AdsProviders.SMART) && smartAds != null) {
            showSMART(pageNumber, smartAds);
        }
    }

    /**
     * In landscape, a page with no loaded ad borrows a neighbour's ad. For example, odd page 5
     * falls back to page 4, and even page 4 falls back to page 5. In portrait, or when the
     * neighbour has no ad either, nothing is shown.
     */
    private void showGAM(int pageNumber, boolean isLandscape) {
        if (!mAdsGAM.containsKey(pageNumber)) {
            if (isLandscape && pageNumber % 2 == 1 && mAdsGAM.containsKey(pageNumber - 1)) {
                pageNumber = pageNumber - 1;
            } else if (isLandscape && pageNumber % 2 == 0 && mAdsGAM.containsKey(pageNumber + 1)) {
                pageNumber = pageNumber + 1;
            } else {
                return;
            }
        }
        AdManagerInterstitialAd adManagerInterstitialAd = (AdManagerInterstitialAd) mAdsGAM.get(pageNumber);
        String adUnitId = adUnitIds.get(pageNumber);

        // After showing, a new load starts for the same page. The map entry is replaced only when
        // that load succeeds, so a failed reload leaves the shown ad in place.
        if (adManagerInterstitialAd != null && adUnitId != null) {
            adManagerInterstitialAd.show((Activity) mContext);
            loadGAM(pageNumber, adUnitId);
        }
    }

    /**
     * A page with no stored manager is ignored. A READY ad is shown immediately and no listener is
     * attached on that path.
     */
    private void showSMART(int pageNumber, final HashMap smartAds) {
        final SASInterstitialManager interstitialManager = (SASInterstitialManager) smartAds.get(pageNumber);
        if (interstitialManager == null) {
            return;
        }
        SASAdStatus status = interstitialManager.getAdStatus();
        if (status == SASAdStatus.READY) {
            interstitialManager.show();
        } else {
            if (status == SASAdStatus.NOT_AVAILABLE) {
                Log.e(TAG, "Interstitial not available");
            }
            // An expired ad is loaded again; the reload finishes asynchronously and is not shown
            // on this call.
            if (status == SASAdStatus.EXPIRED) {
                // Reload the expired interstitial
                interstitialManager.loadAd();
                smartAds.replace(pageNumber, interstitialManager);
            }
            // The listener is attached only when the ad was not ready, so it reports on whatever
            // load is pending.
            interstitialManager.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
                @Override
                public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
                    Log.e(TAG, "Interstitial loading completed");
                }

                @Override
                public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
                    // Each load failure immediately starts another load, with no retry limit in
                    // this code.
                    interstitialManager.loadAd();
                    Log.e(TAG, "Interstitial loading failed (" + e.getMessage() + ")");
                }

                @Override
                public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
                    Log.e(TAG, "Interstitial was shown");
                }

                @Override
                public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {
                    Log.e(TAG, "Interstitial failed to show (" + e.getMessage() + ")");
                }

                @Override
                public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
                    // no-op
                }

                @Override
                public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
                    // no-op
                }

                @Override
                public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int i) {
                    // no-op
                }
            });
        }
    }

    /**
     * Skips silently when there is no context or no request yet. The callback captures pageNumber,
     * so the result is stored under the page that asked for it.
     */
    private void loadGAM(int pageNumber, String adUnitId) {
        if (mContext != null && adRequest != null) {
            AdManagerInterstitialAd.load(mContext, adUnitId, adRequest,
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                            mAdsGAM.put(pageNumber, interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failure is only logged; any ad already stored for the page stays.
                            Log.i(TAG, loadAdError.getMessage());
                        }
                    });
        }
    }

    /**
     * Clears only GAM state. Smart managers live in the caller's map, and the request and provider
     * are kept.
     */
    public void clearAds() {
        mAdsGAM.clear();
        adUnitIds.clear();
    }

}
