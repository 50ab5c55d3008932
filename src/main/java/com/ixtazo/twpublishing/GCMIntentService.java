package com.ixtazo.twpublishing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixtazo.twpublishing.api.TWStatusReporter;
import com.ixtazo.twpublishing.utils.TWUtils;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d("GCMBaseIntentService", "onMessage");
    }

    @Override
    protected void onError(Context context, String s) {
        Log.d("GCMBaseIntentService", "onError");
    }

    @Override
    protected void onRegistered(Context context, String s) {
        Log.d("GCMBaseIntentService", "onRegistered");

        TWStatusReporter.setDeviceToken(context, s);

        TWUtils.registerDeviceTokenPost(s, context);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
        Log.d("GCMBaseIntentService", "onUnregistered");
    }

    @Override
    protected boolean onRecoverableError(Context context, String s) {
        Log.d("GCMBaseIntentService", "onRecoverableError");
        return false;
    }
}
