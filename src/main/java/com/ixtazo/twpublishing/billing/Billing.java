/*
 * Wraps one BillingClient that is shared across the app through a lazily created singleton. It
 * keeps two lists: listeners that get every result, and listeners still waiting for the store
 * connection. initialize connects only once, even when several callers ask while a connection is
 * pending. queryPurchasesAsync chains an in-app query and a subscriptions query, and startBilling
 * launches a flow whose outcome comes back through onPurchasesUpdated. mPurchaseType, set by the
 * last startBilling, decides whether a bought purchase is acknowledged or consumed and which
 * failure callback fires. Every purchase passes through owned before it is acted on.
 */
package com.ixtazo.twpublishing.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtazo.twpublishing.api.TWAppManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one connection to Google Play billing. Screens subscribe a {@link BillingListener}
 * with {@link #initialize(BillingListener)} and leave with {@link #unsubscribe(BillingListener)};
 * results of queries and purchases go to every subscribed listener. A purchase counts only when
 * its signature verifies with the app's billing public key.
 */
public class Billing implements PurchasesUpdatedListener {

    private static final String TAG = "Billing";

    /**
     * Created on the first getInstance and kept for the life of the process; it holds the
     * application context, so it never keeps an activity alive.
     */
    private static Billing sInstance;

    private final Context mContext;
    private final BillingClient mBillingClient;
    /**
     * Copy-on-write, so a listener can unsubscribe from inside a callback while a broadcast loop
     * is iterating, without a ConcurrentModificationException.
     */
    private final List<BillingListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Listeners that are owed onInitialized when the pending connection finishes; this list and
     * mConnecting are guarded together by this list's monitor.
     */
    private final List<BillingListener> mWaitingForSetup = new ArrayList<>();
    /**
     * True while a startConnection is outstanding, so later initialize calls join the queue
     * instead of connecting again.
     */
    private boolean mConnecting;
    /**
     * The product type of the most recent purchase flow; it starts as INAPP, so purchase updates
     * that arrive before any startBilling are consumed.
     */
    private String mPurchaseType = BillingClient.ProductType.INAPP;

    private Billing(Context context) {
        mContext = context;
        // Pending purchases are enabled, but they never count as bought, because owned keeps only
        // the PURCHASED state.
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Synchronized so that two simultaneous first calls cannot create two billing clients.
     */
    public static synchronized Billing getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new Billing(activity.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * With a result, the message gains the response code and debug text in brackets, for example
     * "setup failed (6 text)"; it goes both to logcat as an error and to the Crashlytics log.
     */
    public static void logInFirebase(BillingResult billingResult, String message) {
        if (billingResult != null) {
            message += " (" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + ")";
        }
        Log.e(TAG, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Subscribes the listener and connects to the store if needed; the listener then gets
     * onInitialized once.
     */
    public void initialize(BillingListener listener) {
        // The contains check stops a listener that calls initialize twice from receiving every
        // broadcast twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // When already connected, this answers at once on the caller's thread and never touches
        // the queue.
        if (mBillingClient.isReady()) {
            listener.onInitialized(true);
            return;
        }
        // The check and set of mConnecting happen under the lock, so only the first caller starts
        // a connection; later callers only queue and are answered by that same setup callback.
        synchronized (mWaitingForSetup) {
            mWaitingForSetup.add(listener);
            if (mConnecting) {
                return;
            }
            mConnecting = true;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (!success) {
                    logInFirebase(billingResult, "Billing.initialize: setup failed");
                }
                List<BillingListener> waiting;
                // The queue is copied and cleared under the lock before anyone is notified, so a
                // listener that calls initialize again from onInitialized after a failure queues
                // for a fresh attempt and is not cleared with this batch.
                synchronized (mWaitingForSetup) {
                    waiting = new ArrayList<>(mWaitingForSetup);
                    mWaitingForSetup.clear();
                    mConnecting = false;
                }
                for (BillingListener l : waiting) {
                    l.onInitialized(success);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; the next initialize then sees isReady false and starts a new
                // connection.
                Log.w(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Removing the listener from the setup queue as well matters when a screen leaves before the
     * connection has finished.
     */
    public void unsubscribe(BillingListener listener) {
        mListeners.remove(listener);
        synchronized (mWaitingForSetup) {
            mWaitingForSetup.remove(listener);
        }
    }

    /**
     * Consumes the one-time products owned (onConsumed each), acknowledges the subscriptions not
     * yet acknowledged (onAcknowledged), reports the first owned subscription (onRestoreFinished)
     * and ends with onQueryPurchasesFinished.
     */
    public void queryPurchasesAsync() {
        // Without a connection, listeners still get onQueryPurchasesFinished, so nobody waits for
        // it forever; no onRestoreFinished is sent on this path.
        if (!mBillingClient.isReady()) {
            for (BillingListener l : mListeners) {
                l.onQueryPurchasesFinished();
            }
            return;
        }
        // Subscriptions are queried only inside the in-app callback, so onQueryPurchasesFinished
        // comes after both queries.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (inAppResult, inAppPurchases) -> {
                    // Consumption is asynchronous, so onConsumed for these purchases can arrive
                    // after onQueryPurchasesFinished.
                    for (Purchase purchase : owned(inAppResult, inAppPurchases)) {
                        consume(purchase);
                    }
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            (subsResult, subsPurchases) -> {
                                // Every owned subscription is acknowledged if needed, but only the
                                // first is reported; with two owned subscriptions, the second is
                                // acknowledged but never passed to onRestoreFinished.
                                Purchase restored = null;
                                for (Purchase purchase : owned(subsResult, subsPurchases)) {
                                    if (!purchase.isAcknowledged()) {
                                        acknowledge(purchase);
                                    }
                                    if (restored == null) {
                                        restored = purchase;
                                    }
                                }
                                // Each listener gets the restore result and then the finished
                                // signal; with no owned subscription the result is
                                // onRestoreFinished(false, null).
                                for (BillingListener l : mListeners) {
                                    l.onRestoreFinished(restored != null, restored);
                                    l.onQueryPurchasesFinished();
                                }
                            });
                });
    }

    public void startBillingForInAppPurchase(String sku, Activity activity) {
        startBilling(sku, BillingClient.ProductType.INAPP, activity);
    }

    /** The payment reference is the subscription product the server named for the order. */
    public void startBillingForInAppPurchaseSubscriptionWithPaymentReference(String paymentReference, Activity activity) {
        startBilling(paymentReference, BillingClient.ProductType.SUBS, activity);
    }

    private void startBilling(String productId, String productType, Activity activity) {
        // The type is set before any check, so even the early failure below reports through the
        // callback that matches this product type.
        mPurchaseType = productType;
        // A missing connection or an empty id fails at once with a null purchase, without querying
        // the store.
        if (!mBillingClient.isReady() || TextUtils.isEmpty(productId)) {
            logInFirebase(null, "Billing.startBilling: no billing or product for " + productId);
            purchaseFailed(null);
            return;
        }
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(productType).build();
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, productDetailsList) -> {
                    // An empty details list fails just as an error code does, which guarantees
                    // that get(0) below has an element.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        logInFirebase(result, "Billing.startBilling: no product details for " + productId);
                        purchaseFailed(null);
                        return;
                    }
                    // The query names a single product, so only the first details entry is used.
                    ProductDetails details = productDetailsList.get(0);
                    BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                    // Subscriptions need an offer token, and the first listed offer is taken;
                    // one-time products have no offer list and skip this step.
                    if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                        params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }
                    BillingResult launch = mBillingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build())).build());
                    // Only a failure to start the flow is handled here; the buyer's outcome
                    // arrives later in onPurchasesUpdated.
                    if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        logInFirebase(launch, "Billing.startBilling: purchase flow not started");
                        purchaseFailed(null);
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled, failed, pending or unverified purchases all leave owned empty and end as a
        // failure.
        List<Purchase> owned = owned(billingResult, purchases);
        if (owned.isEmpty()) {
            logInFirebase(billingResult, "Billing.onPurchasesUpdated: nothing bought");
            // The failure carries the first raw purchase when there is one, such as a pending
            // purchase, and null otherwise.
            purchaseFailed(purchases == null || purchases.isEmpty() ? null : purchases.get(0));
            return;
        }
        for (Purchase purchase : owned) {
            // Whether a purchase is acknowledged or consumed follows the type of the last flow
            // started, not a property of the purchase itself.
            if (BillingClient.ProductType.SUBS.equals(mPurchaseType)) {
                acknowledge(purchase);
            } else {
                consume(purchase);
            }
        }
    }

    /** The purchases of a successful answer that are paid for and carry a valid signature. */
    private List<Purchase> owned(BillingResult result, List<Purchase> purchases) {
        List<Purchase> owned = new ArrayList<>();
        // A non-OK result or a null list gives an empty list, never null, so callers can loop over
        // it directly.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return owned;
        }
        for (Purchase purchase : purchases) {
            // A purchase needs both the paid state and a verified signature; one that fails is
            // dropped with only a log line.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private boolean isSignatureValid(Purchase purchase) {
        String key = TWAppManager.getBillingPublicKey(mContext);
        // A missing key or signature rejects the purchase instead of skipping the check.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(purchase.getSignature())) {
            logInFirebase(null, "Billing: no key or signature to verify " + purchase.getOrderId());
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is a Base64 X.509 public key; malformed Base64 throws
            // IllegalArgumentException, which is caught below and treated as a rejection.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            // The signature covers the purchase's original JSON exactly as received, encoded as
            // UTF-8.
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logInFirebase(null, "Billing: signature check failed " + e);
            return false;
        }
    }

    private void consume(Purchase purchase) {
        // Consuming lets the one-time product be bought again; listeners receive the outcome
        // together with the same purchase object.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> {
            boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            for (BillingListener l : mListeners) {
                l.onConsumed(success, purchase);
            }
        });
    }

    private void acknowledge(Purchase purchase) {
        // A subscription that is already acknowledged is reported as a success without calling the
        // store.
        if (purchase.isAcknowledged()) {
            for (BillingListener l : mListeners) {
                l.onAcknowledged(true, purchase);
            }
            return;
        }
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
            boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            for (BillingListener l : mListeners) {
                l.onAcknowledged(success, purchase);
            }
        });
    }

    /**
     * The failure callback follows mPurchaseType: onAcknowledged for subscriptions and onConsumed
     * otherwise.
     */
    private void purchaseFailed(Purchase purchase) {
        for (BillingListener l : mListeners) {
            if (BillingClient.ProductType.SUBS.equals(mPurchaseType)) {
                l.onAcknowledged(false, purchase);
            } else {
                l.onConsumed(false, purchase);
            }
        }
    }
}
