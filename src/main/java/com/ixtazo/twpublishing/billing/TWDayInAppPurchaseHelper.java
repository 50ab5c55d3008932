/*
 * Runs the purchase of a single day's content package through Google Play billing and the
 * publisher's order and download-authorization services. purchaseDayContentPackage stores the
 * package in mContentPackageToBuy and initializes the shared Billing instance with
 * billingListener; every later step runs from a callback and reads that stored package. After
 * billing setup, requestOrder asks the server whether the package is already owned: if so,
 * download authorization is requested directly, otherwise the Play purchase flow is started. When
 * a consumed purchase comes back through onConsumed, its SKU and token are sent for download
 * authorization, and only that authorization's success reaches onInAppPurchaseSuccess. The wait
 * screen is toggled through the listener around each asynchronous step, and shutDown detaches
 * billingListener from the shared Billing instance.
 */
package com.ixtazo.twpublishing.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadAuthorizerHelper;
import com.ixtazo.twpublishing.api.TWRequestOrderHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWDayInAppPurchaseHelper {

    protected static final String TAG = TWDayInAppPurchaseHelper.class.getSimpleName();

    public static final int DAY_PURCHASE_REQUEST = 10001;

    /**
     * Used for the network check, the server helpers and for posting billing callbacks onto the UI
     * thread; each callback does nothing while it is null.
     */
    private Activity mContext;
    /**
     * onShowLoading receives true while inventory is queried and false when a step ends or fails;
     * onInAppPurchaseSuccess fires only after download authorization succeeds.
     */
    public interface onPurchaseDayProductListener {
        void onShowLoading(boolean show);
        void onInAppPurchaseSuccess(ContentPackage contentPackage);
    }

    private RelativeLayout waitingLayout;
    private onPurchaseDayProductListener mListener;
    private Billing mBilling;
    /**
     * While true, the next consumption callback only hides the wait screen and clears the flag,
     * with no download authorization for that purchase.
     */
    private boolean isConsumingPurchase;
    /**
     * Receives results from the shared Billing instance on a billing thread and reposts each
     * handled result onto the UI thread before touching state or the listener.
     */
    BillingListener billingListener = new BillingListener() {
        @Override
        public void onInitialized(boolean success) {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Setup finished.");
                        // On success the order check runs; on failure the error is logged and the
                        // wait screen hidden.
                        if (success) {
                            requestOrder();
                        } else {
                            complain("Problem setting up in-app billing: " + success);
                            Billing.logInFirebase(null,"BillingRestoreController.onInitialized: Problem setting up in-app billing");
                            setWaitScreen(false);
                        }
                        // Runs on both branches, so the owned-purchases query starts even when
                        // setup failed; it shows the wait screen again, and
                        // onQueryPurchasesFinished hides it.
                        checkItemsAlreadyOnwed();
                    }
                });
            }
        }

        @Override
        public void onQueryPurchasesFinished() {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                    }
                });
            }
        }
        @Override
        public void onRestoreFinished(boolean success, final Purchase purchase) {

        }

        @Override
        public void onConsumed(boolean success,final Purchase purchase) {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + success);
                        Log.e(TAG, "isConsumingPurchase " + isConsumingPurchase);
                        if (isConsumingPurchase){
                            setWaitScreen(false);
                            isConsumingPurchase = false;
                            return ;
                        }

                        if (success) {
                            Log.d(TAG, "Consumption successful. Provisioning.");
                            // The download request uses the package stored by
                            // purchaseDayContentPackage for its ID, and the first SKU and the
                            // token of the consumed purchase.
                            requestDownloadForInAppPurchase((int) mContentPackageToBuy.getContentPackageID(), purchase.getSkus().get(0), purchase.getPurchaseToken());
                        } else {
                            setWaitScreen(false);
                            Billing.logInFirebase(null,"TWDayInAppPurchaseHelper.onConsumed: Error while consuming");
                            complain("Error while consuming: " + success);
                        }
                        Log.d(TAG, "End consumption flow.");
                    }
                });
            }
        }

        @Override
        public void onAcknowledged(boolean success, Purchase purchase) {

        }
    };

    /**
     * Les donnees du pack demande (downloadToken)
     */
    private ContentPackage mContentPackageToBuy;

    /**
     * The activity must outlive the purchase flow, since the billing callbacks post their work
     * through it.
     */
    public TWDayInAppPurchaseHelper(Activity ctx) {
        mContext = ctx;
    }

    public void setOnPurchaseDayProductListener(onPurchaseDayProductListener listener) {
        mListener = listener;
    }

    /**
     * Without a network connection only a toast is shown, and neither the stored package nor the
     * billing state changes.
     */
    public void purchaseDayContentPackage(ContentPackage contentPackage) {
        if (!TWUtils.haveNetworkConnection(mContext)) {
            TWToastUtil.showTWToast(mContext, R.string.no_internet);
            return;
        }
        mContentPackageToBuy = contentPackage;
        // If in-app billing is unavailable, setup does nothing, so no callback fires and the
        // listener hears nothing.
        setupInAppBilling();
    }

    /**
     * Call when the owner is destroyed; without it the shared Billing instance keeps calling this
     * helper's listener.
     */
    public void shutDown(){
        if (mBilling != null && billingListener != null) {
            mBilling.unsubscribe(billingListener);
        }
    }

    private void setupInAppBilling() {
        if (TWAppManager.isInAppBillingAvailable(mContext)) {
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mBilling = Billing.getInstance(mContext);
            // initialize receives billingListener here, which is what routes later billing results
            // to this helper.
            mBilling.initialize(billingListener);
        }
    }

    /**
     * mBilling is already set, because setupInAppBilling assigns it before initialize can report
     * back.
     */
    private void checkItemsAlreadyOnwed() {
        Log.d(TAG, "Setup successful. Querying inventory.");
        setWaitScreen(true);
        mBilling.queryPurchasesAsync();
    }

    private void requestOrder() {
        final TWRequestOrderHelper requestOrderHelper = new TWRequestOrderHelper(mContext);
        requestOrderHelper.setOnRequestOrderHelperListener(new TWRequestOrderHelper.onRequestOrderHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean hasBoughtSuccessfully) {
                Log.e(TAG, "onAuthorizeDidSucceed " + hasBoughtSuccessfully);
                // True means the server already records the package as bought, so payment is
                // skipped and download authorization is requested with the store product ID and a
                // null purchase token.
                if (hasBoughtSuccessfully) {
                    Log.e(TAG, "skip payment - start download!");
                    requestDownloadForInAppPurchase((int) mContentPackageToBuy.getContentPackageID(), mContentPackageToBuy.getContentPackageiTunesID(), null);
                } else {
                    Log.e(TAG, "go to billing");
                    if (mBilling != null) {
                        // The Play purchase flow starts on mContext; its result comes back through
                        // billingListener.
                        mBilling.startBillingForInAppPurchase(mContentPackageToBuy.getContentPackageiTunesID(), mContext);
                    }
                }
            }

            @Override
            public void onApiException(TWApiException apiException) {
                setWaitScreen(false);
                apiException.printStackTrace();
            }
        });
        Log.e(TAG, "mContentPackage " + mContentPackageToBuy);
        if (mContentPackageToBuy != null) {
            // With no stored package no order request is sent, so neither branch of the listener
            // runs and the wait screen is left as it is.
            requestOrderHelper.requestOrderForInAppPurchase((int) mContentPackageToBuy.getContentPackageID(), mContentPackageToBuy.getContentPackageiTunesID());
        } else {
            Log.e(TAG, "no Cp info");
        }

    }

    /**
     * Asks the server to authorize the download; purchaseToken is null when the server had already
     * recorded the package as bought.
     */
    private void requestDownloadForInAppPurchase(int articleId, final String skuInAppPurchase, String purchaseToken) {
        Log.e(TAG, "requestDownloadForInAppPurchase " + articleId);
        final TWDownloadAuthorizerHelper authorizeContentApi = new TWDownloadAuthorizerHelper(mContext);
        authorizeContentApi.setOnDownloadAuthorizerHelperListener(new TWDownloadAuthorizerHelper.onDownloadAuthorizerHelperListener() {
            @Override
            public void onAuthorizeDidSucceed() {
                Log.d(TAG, "onAuthorizeDidSucceed!");
                // Without a listener, authorization success neither hides the wait screen nor
                // reports the purchase.
                if (mListener != null) {
                    setWaitScreen(false);
                    mListener.onInAppPurchaseSuccess(mContentPackageToBuy);
                }
            }

            @Override
            public void onApiException(TWApiException apiException) {
                setWaitScreen(false);
            }
        });
        authorizeContentApi.isDownloadAuthorizedForInAppPurchaseWithContentPackageID(articleId, skuInAppPurchase, purchaseToken);

    }

    /**
     * Does nothing while no listener is set.
     */
    private void setWaitScreen(boolean set) {
        if (mListener != null) {
            mListener.onShowLoading(set);
        }
    }

    void complain(String message) {
        Log.e(TAG, "**** TWPublishing Error: " + message);
    }

}
