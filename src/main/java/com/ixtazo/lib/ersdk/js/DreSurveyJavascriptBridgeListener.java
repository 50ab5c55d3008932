/*
 * Receives the submit, cancel, email and rate-app calls forwarded from DreSurveyJavascriptBridge.
 */
package com.ixtazo.lib.ersdk.js;

public interface DreSurveyJavascriptBridgeListener {

    void submitSurvey(String data);

    void cancelSurvey(long surveyId);

    void cancelSurvey(long surveyId, String data);

    void email(String data);

    void rateApp();

}
