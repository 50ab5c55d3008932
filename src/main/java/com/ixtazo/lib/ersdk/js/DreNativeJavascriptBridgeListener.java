/*
 * Receives the show-survey and restart calls forwarded from DreNativeJavascriptBridge.
 */
package com.ixtazo.lib.ersdk.js;

public interface DreNativeJavascriptBridgeListener {

    void showSurvey(long surveyId, String data, boolean cancelable);

    void restart();

}
