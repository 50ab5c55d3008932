/*
 * Exposes showSurvey and restart to WebView JavaScript through @JavascriptInterface and forwards
 * each call to the listener; when the listener is null, the calls are ignored.
 */
package com.ixtazo.lib.ersdk.js;

import android.webkit.JavascriptInterface;

public class DreNativeJavascriptBridge {

    private DreNativeJavascriptBridgeListener mListener;

    public DreNativeJavascriptBridge(DreNativeJavascriptBridgeListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void showSurvey(int surveyId, String data, boolean cancelable) {
        if (mListener != null) {
            mListener.showSurvey(surveyId, data, cancelable);
        }
    }

    @JavascriptInterface
    public void restart() {
        if (mListener != null) {
            mListener.restart();
        }
    }

}
