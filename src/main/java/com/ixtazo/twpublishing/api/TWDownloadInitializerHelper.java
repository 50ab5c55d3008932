/*
 * Runs the checks needed before a content package download and tells the listener whether the
 * download may go ahead. prepareDownload records an analytics event and marks the application as
 * downloading this package. It fails early when free disk space is short, then either succeeds at
 * once or walks the subscription chain. A logged-in user is revalidated through the login helper,
 * as an in-app or regular subscription depending on the stored subscription type, and a valid
 * subscription then asks the authorizer for a Subscription download. A logged-out user or a failed
 * validation falls back to asking for a Free download. Every error that reaches the listener
 * passes through onFailed, which also clears the downloading flag; success leaves the flag set.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

/**
 * A helper class to have the download flow checked correctly
 *
 */
public class TWDownloadInitializerHelper {
    private static final String TAG = "TWDownloadInitializerHelper";

    private final Context mContext;
    private final int mContentPackageID;
    private onDownloadInitializerHelperListener listener;


    public TWDownloadInitializerHelper(Context context, int contentPackageID) {
        mContext = context;
        mContentPackageID = contentPackageID;
    }

    public void setOnDownloadInitializerListener(onDownloadInitializerHelperListener listener) {
        this.listener = listener;
    }

    public void prepareDownload() {
        prepareDownload(false);
    }

    public void prepareDownload(boolean skipSubscriptionCheck) {
        Log.d(TAG, "prepareDownload!");

        // The downloading flag and package id are set before any check, so they stay set while the
        // asynchronous checks run.
        AnalyticsUtils.getInstance(mContext).trackEvent("Download", "Started", "", 0);
        ((TWApplication) mContext.getApplicationContext()).setDownloading(true);
        ((TWApplication) mContext.getApplicationContext()).setContentPackageIdDownloading(mContentPackageID);
        /*
        * Here we check if the user has enough space on his hard disk to download the edition.
        */
        if (!FileLocationHelper.freeMemoryAvailable(mContext)) {
            onFailed(new TWApiException(mContext.getString(R.string.no_diskspace_available)));
            return;
        }
        // With skipSubscriptionCheck true, no server authorization is requested at all; only the
        // disk check applies.
        if (!skipSubscriptionCheck) {
            checkForValidSubscription();
        } else {
            listener.onInitizalierDidSucceed();
        }
    }

    private void checkForValidSubscription() {
        Log.d(TAG, "checkForValidSubscription " + TWLoginHelper.isLoggedIn(mContext));
        // Logged-out users skip subscription validation and go straight to the Free authorization.
        if (!TWLoginHelper.isLoggedIn(mContext)) {
            checkForFreeDownload();
            return;
        }

        Log.e(TAG, "SUBSCRIPTION TYPE -->" + TWLoginHelper.getSubscriptionType(mContext));
        // Any subscription type other than the literal compared here, including null, goes to the
        // regular validation.
        if (!"GOOGLE".equalsIgnoreCase(TWLoginHelper.getSubscriptionType(mContext))) {
            validateSubscription();
        } else {
            validateInAppSubscription();
        }
    }

    private void validateInAppSubscription() {
        TWLoginHelper loginHelper = new TWLoginHelper(mContext);
        loginHelper.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
            @Override
            public void onLoginResult() {
                requestDownloadForValidSubscription();
            }

            @Override
            public void onApiException(TWApiException e) {
                // A failed validation is not reported here; the download can still proceed if the
                // server authorizes it as Free.
                checkForFreeDownload();
            }
        });
        loginHelper.authenticateInAppSubscription();
    }

    private void validateSubscription() {
        TWLoginHelper loginHelper = new TWLoginHelper(mContext);
        loginHelper.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
            @Override
            public void onLoginResult() {
                requestDownloadForValidSubscription();
            }

            @Override
            public void onApiException(TWApiException e) {
                checkForFreeDownload();
            }
        });
        loginHelper.authenticateLoggedInUser(false);
    }

    private void checkForFreeDownload() {
        TWDownloadAuthorizerHelper downloadAuthorizerHelper = new TWDownloadAuthorizerHelper(mContext);
        downloadAuthorizerHelper.setOnDownloadAuthorizerHelperListener(new TWDownloadAuthorizerHelper.onDownloadAuthorizerHelperListener() {
            @Override
            public void onApiException(TWApiException e) {
                onFailed(e);

            }

            @Override
            public void onAuthorizeDidSucceed() {
                listener.onInitizalierDidSucceed();
            }
        });
        // Passing PAYMENT_FREE lets the authorizer substitute the package's own payment method
        // when the package has a price.
        downloadAuthorizerHelper.isDownloadAuthorizedWithContentPackageID(mContentPackageID, TWDownloadAuthorizerHelper.PAYMENT_FREE);
    }

    private void requestDownloadForValidSubscription() {
        TWDownloadAuthorizerHelper downloadAuthorizerHelper = new TWDownloadAuthorizerHelper(mContext);
        downloadAuthorizerHelper.setOnDownloadAuthorizerHelperListener(new TWDownloadAuthorizerHelper.onDownloadAuthorizerHelperListener() {
            @Override
            public void onApiException(TWApiException e) {
                onFailed(e);

            }

            @Override
            public void onAuthorizeDidSucceed() {
                listener.onInitizalierDidSucceed();
            }
        });
        downloadAuthorizerHelper.isDownloadAuthorizedWithContentPackageID(mContentPackageID, TWDownloadAuthorizerHelper.PAYMENT_SUBSCRIPTION);
    }

    /**
     * A null exception, which the authorizer passes on a false answer, is replaced by the
     * localized download-failed message.
     */
    private void onFailed(TWApiException e) {
        if (e != null) {
            listener.onApiException(e);
        } else {
            listener.onApiException(new TWApiException(mContext.getString(R.string.download_failed)));
        }
        ((TWApplication) mContext.getApplicationContext()).setDownloading(false);
    }

    public static abstract class onDownloadInitializerHelperListener {
        public abstract void onInitizalierDidSucceed();

        public abstract void onApiException(TWApiException e);
    }
}
