/*
 * Runs a one-shot restore chain on the UI thread. restoreSubscriptions subscribes a private
 * listener to Billing, and a successful onInitialized triggers queryPurchasesAsync. The first
 * owned subscription reported by onRestoreFinished leads to a server order request, and a granted
 * order leads to the subscription request. Billing callbacks are moved onto the UI thread with
 * runOnUiThread before any work. Every failing branch and the final answer go through finish,
 * which unsubscribes the listener and tells the OnRestoreListener.
 */
package com.ixtazo.twpublishing.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWRequestOrderHelper;
import com.ixtazo.twpublishing.api.TWRequestSubscriptionHelper;

/**
 * Restores a Google Play subscription the user owns: finds it through {@link Billing}, asks the
 * server for a restore order (Request_Order) and then for the subscription (Request_Subscription),
 * which logs the user in when the server grants it.
 */
public class BillingRestoreController {

    private static final String TAG = "BillingRestoreController";

    public interface OnRestoreListener {
        void onRestoreSucceeded();

        void onRestoreFailed();
    }

    private final Activity mActivity;
    /**
     * Set only once billing is known to be available; it stays null on the early failure path,
     * which finish checks.
     */
    private Billing mBilling;
    /**
     * May be null, in which case finish only unsubscribes.
     */
    private OnRestoreListener mOnRestoreListener;

    /**
     * Only onInitialized and onRestoreFinished drive the chain; the consume and acknowledge
     * callbacks are ignored because their outcome does not change a restore.
     */
    private final BillingListener mBillingListener = new BillingListener() {
        @Override
        public void onInitialized(final boolean success) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // Besides finding the subscription to restore, this query also consumes
                        // owned one-time products and acknowledges unacknowledged subscriptions.
                        mBilling.queryPurchasesAsync();
                    } else {
                        Billing.logInFirebase(null, TAG + ".onInitialized: Problem setting up in-app billing");
                        finish(false);
                    }
                }
            });
        }

        @Override
        public void onQueryPurchasesFinished() {
        }

        @Override
        public void onRestoreFinished(final boolean success, final Purchase purchase) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // success is true only when Billing found an owned subscription, so the
                    // purchase is non-null on this branch.
                    if (success) {
                        requestOrderForRestore(purchase);
                    } else {
                        finish(false);
                    }
                }
            });
        }

        @Override
        public void onConsumed(boolean success, Purchase purchase) {
        }

        @Override
        public void onAcknowledged(boolean success, Purchase purchase) {
        }
    };

    public BillingRestoreController(Activity activity) {
        mActivity = activity;
    }

    public void setOnRestoreListener(OnRestoreListener listener) {
        mOnRestoreListener = listener;
    }

    public void restoreSubscriptions() {
        // When in-app billing is unavailable, failure is reported at once, before Billing is even
        // created.
        if (!TWAppManager.isInAppBillingAvailable(mActivity)) {
            finish(false);
            return;
        }
        mBilling = Billing.getInstance(mActivity);
        // If billing is already connected, onInitialized runs inside this call; its work is still
        // posted to the UI thread.
        mBilling.initialize(mBillingListener);
    }

    /**
     * The order request carries no purchase data; the purchase is kept in the helper's listener
     * for the subscription step.
     */
    private void requestOrderForRestore(final Purchase purchase) {
        TWRequestOrderHelper requestOrderHelper = new TWRequestOrderHelper(mActivity);
        requestOrderHelper.setOnRequestOrderHelperListener(new TWRequestOrderHelper.onRequestOrderHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean hasOrder) {
                // A false hasOrder means the server granted no order, so the restore fails without
                // asking for the subscription.
                if (hasOrder) {
                    requestSubscriptionForRestore(purchase);
                } else {
                    finish(false);
                }
            }

            @Override
            public void onApiException(TWApiException apiException) {
                Log.e(TAG, "restore order failed " + apiException);
                finish(false);
            }
        });
        requestOrderHelper.requestOrderForRestore();
    }

    /** Sends the purchase token and product as TWLoginDialogFragment does for a new subscription. */
    private void requestSubscriptionForRestore(Purchase purchase) {
        TWRequestSubscriptionHelper requestSubscriptionHelper = new TWRequestSubscriptionHelper(mActivity);
        requestSubscriptionHelper.setOnRequestSubscriptionHelperListener(new TWRequestSubscriptionHelper.onRequestSubscriptionHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean success) {
                finish(success);
            }

            @Override
            public void onApiException(TWApiException apiException) {
                Log.e(TAG, "restore subscription failed " + apiException);
                finish(false);
            }
        });
        // Only the first product id of the purchase is sent, together with its purchase token.
        requestSubscriptionHelper.requestSubscriptionForRestore(purchase.getPurchaseToken(), purchase.getSkus().get(0));
    }

    private void finish(boolean success) {
        if (mBilling != null) {
            // Unsubscribing stops further Billing broadcasts from reaching this controller once
            // the restore has ended.
            mBilling.unsubscribe(mBillingListener);
        }
        // With no outcome listener set, the restore ends without any report.
        if (mOnRestoreListener == null) {
            return;
        }
        if (success) {
            mOnRestoreListener.onRestoreSucceeded();
        } else {
            mOnRestoreListener.onRestoreFailed();
        }
    }
}
