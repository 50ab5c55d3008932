/*
 * Exposes survey actions (submit, cancel, email, rate app) to JavaScript in a survey WebView. Each
 * annotated method passes its arguments unchanged to the listener and does nothing when the
 * listener is null.
 */
package com.ixtazo.lib.ersdk.js;

import android.webkit.JavascriptInterface;

public class DreSurveyJavascriptBridge {

    private DreSurveyJavascriptBridgeListener mListener;

    public DreSurveyJavascriptBridge(DreSurveyJavascriptBridgeListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void submitSurvey(String data) {
        if (mListener != null) {
            mListener.submitSurvey(data);
        }
    }

    @JavascriptInterface
    public void cancelSurvey(int surveyId) {
        if (mListener != null) {
            mListener.cancelSurvey(surveyId);
        }
    }

    /**
     * JavaScript reaches this overload by passing a second argument; the int id widens to long for
     * the listener.
     */
    @JavascriptInterface
    public void cancelSurvey(int surveyId, String data) {
        if (mListener != null) {
            mListener.cancelSurvey(surveyId, data);
        }
    }

    @JavascriptInterface
    public void email(String data) {
        if (mListener != null) {
            mListener.email(data);
        }
    }

    @JavascriptInterface
    public void rateApp() {
        if (mListener != null) {
            mListener.rateApp();
        }
    }
}
