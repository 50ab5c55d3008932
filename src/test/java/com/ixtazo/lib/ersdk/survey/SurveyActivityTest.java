/*
 * Tests the survey screen. A survey offered through the SDK web view's native bridge starts
 * SurveyActivity, whose own web view loads the unpacked survey page and receives the survey JSON
 * once the page has finished. On submit, the activity hands the answer back to the SDK web view
 * and closes. A second test shows that a rate request shows a toast and keeps the survey open when
 * no activity handles the store link.
 */
package com.ixtazo.lib.ersdk.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.helper.FileHelper;
import com.ixtazo.lib.ersdk.js.DreNativeJavascriptBridge;
import com.ixtazo.lib.ersdk.js.DreSurveyJavascriptBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @After
    public void tearDown() {
        ErSDK.clearInstance();
    }

    /**
     * Reads a private field declared on the object's own class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void surveyOfferedByTheSdkIsShownAndItsAnswerSubmittedToTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = ErSDK.class.getDeclaredField("mInstance"); // an SDK left by an earlier test's app
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(Looper.getMainLooper()).idle(); // the app's start-up (consent) settles first
        // the survey page where the sdk.zip download unpacks it
        FileHelper.getSdkUpdateDir(app);
        File index = FileHelper.getSdkSurveyIndexHtml(app);
        // Files.copy without a replace option throws if the target already exists, so this needs a
        // files folder without an earlier copy.
        Files.copy(new File("stubs/ersdk/survey/index.html").toPath(), index.toPath());
        WebView sdkWebView = (WebView) field(field(ErSDK.getInstance(app), "mSdkWebview"), "mWebview");

        String survey = "{\"id\":7,\"title\":\"Your opinion\",\"questions\":[{\"id\":\"frequency\",\"text\":\"How often?\",\"answers\":[\"Daily\",\"Weekly\"]}]}";
        ((DreNativeJavascriptBridge) shadowOf(sdkWebView).getJavascriptInterface("ERNative")).showSurvey(7, survey, true);
        // The bridge call only requests the activity. Robolectric records the intent without
        // starting it, so the activity is built and set up here from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();

        WebView surveyWebView = activity.findViewById(R.id.webViewSurvey);
        ShadowWebView page = shadowOf(surveyWebView);
        // The survey page is loaded from its absolute path as a file URL.
        assertEquals("file:///" + index.getAbsolutePath(), page.getLastLoadedUrl());
        // Finishing the page by hand sends the survey in. The JSON is passed inside a JavaScript
        // string, so its double quotes arrive escaped.
        page.getWebViewClient().onPageFinished(surveyWebView, page.getLastLoadedUrl());
        assertEquals("javascript:Survey.newSurvey(JSON.parse(\"" + survey.replace("\"", "\\\"") + "\"))", page.getLastLoadedUrl());

        String answer = "{\"surveyId\":7,\"answers\":{\"frequency\":\"Daily\"}}";
        ((DreSurveyJavascriptBridge) page.getJavascriptInterface("SurveyNative")).submitSurvey(answer);
        // The submit is handled through the main looper, so that work runs before the activity
        // state and the SDK web view are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The answer reaches the SDK in single quotes, with its double quotes escaped.
        assertEquals("javascript:MinolixER.submitSurvey('" + answer.replace("\"", "\\\"") + "')", shadowOf(sdkWebView).getLastLoadedUrl());
    }

    @Test
    public void rateRequestOnADeviceWithoutAnAppStoreKeepsTheSurveyOpen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle(); // the app's start-up (consent) settles first
        shadowOf(app).checkActivities(true); // no activity here handles market:// links
        // Built without an intent, since only the rate path is used.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();

        WebView surveyWebView = activity.findViewById(R.id.webViewSurvey);
        ((DreSurveyJavascriptBridge) shadowOf(surveyWebView).getJavascriptInterface("SurveyNative")).rateApp();
        shadowOf(Looper.getMainLooper()).idle();

        // The failed rate request shows a toast instead of closing the activity.
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
