package com.ixtazo.twpublishing.billing;

import com.android.billingclient.api.Purchase;

/**
 * Callbacks of {@link Billing}. They may arrive off the UI thread; a failed step reports false
 * with a null purchase.
 */
public interface BillingListener {

    /** The store connection asked for by {@link Billing#initialize(BillingListener)} is ready or not. */
    void onInitialized(boolean success);

    /** {@link Billing#queryPurchasesAsync()} has handled the owned products. */
    void onQueryPurchasesFinished();

    /** An owned subscription was found by {@link Billing#queryPurchasesAsync()}, or none (false, null). */
    void onRestoreFinished(boolean success, Purchase purchase);

    /** A one-time product bought or owned was consumed, or its purchase failed. */
    void onConsumed(boolean success, Purchase purchase);

    /** A subscription bought or owned was acknowledged, or its purchase failed. */
    void onAcknowledged(boolean success, Purchase purchase);
}
