/*
 * Handles connectivity broadcasts by reading the active network and reporting the network type,
 * whether a network is connected, and whether the internet is reachable. When a network is
 * connected, it probes a check URL taken from resources with an HTTP request on a new thread, and
 * the listener is called from that thread. In the other cases the listener is called at once on
 * the thread that delivered the broadcast.
 */
package com.ixtazo.lib.ersdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixtazo.lib.ersdk.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Custom broadcast receiver for network changes from the android os. When an network interface changes there should be an broadcast.
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "DreSDK_NetworkChangeBroadcastReceiver";

    private NetworkConnectivityChangeListener mListener;
    /**
     * Set in onReceive before any probe thread reads it.
     */
    private String mConnectionCheckUrl;

    public NetworkChangeBroadcastReceiver(NetworkConnectivityChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo currentNetworkInfo = connMgr.getActiveNetworkInfo();
            // Read here so the field is set before checkCurrentNetworkStatus can start the probe
            // thread.
            mConnectionCheckUrl = context.getString(R.string.er_sdk_connection_check_url);
            checkCurrentNetworkStatus(currentNetworkInfo);
        } else {
            Log.w(TAG, "could not handle this action: " + intent.getAction());
        }
    }

    /**
     * Null info reports type -999 with both flags false. A disconnected network reports its type
     * with both flags false. A connected network reports its type, true, and the probe result.
     */
    private void checkCurrentNetworkStatus(final NetworkInfo currentNetworkInfo) {
        if (currentNetworkInfo != null) {
            if (currentNetworkInfo.isConnected()) {
                detectActiveInternetConnection(new ActiveInternetConnectionDetectorListener() {

                    @Override
                    public void onInternetConnectionDetected(boolean connectedToInternet) {
                        if (mListener != null) {
                            mListener.onConnectionChanged(currentNetworkInfo.getType(), true, connectedToInternet);
                        }
                    }
                });
            } else {
                if (mListener != null) {
                    mListener.onConnectionChanged(currentNetworkInfo.getType(), false, false);
                }
            }
        } else {
            Log.d(TAG, "No network available!");
            if (mListener != null) {
                // -999 marks the case with no active network, where there is no NetworkInfo to
                // take a type from.
                mListener.onConnectionChanged(-999, false, false);
            }
        }
    }

    private boolean hasActiveInternetConnection() {
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(mConnectionCheckUrl).openConnection());
            urlc.setRequestProperty("User-Agent", "DreSDK_Connection_Test_UA");
            urlc.setRequestProperty("Connection", "close");
            // Only connecting is limited, to 1.5 seconds; no read timeout is set.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            // Only status 200 counts as online; any other code, or an IOException, gives false.
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            Log.e(TAG, "Error checking internet connection", e);
        }

        return false;
    }

    private void detectActiveInternetConnection(final ActiveInternetConnectionDetectorListener listener) {

        // Network requests may not run on the main thread, so each probe gets its own thread, and
        // the callback runs on that thread too.
        new Thread("detectActiveInternetConnection") {
            @Override
            public void run() {
                boolean internetAvailable = hasActiveInternetConnection();
                listener.onInternetConnectionDetected(internetAvailable);
            }
        }.start();


    }

    private interface ActiveInternetConnectionDetectorListener {
        void onInternetConnectionDetected(boolean connectedToInternet);
    }
}
