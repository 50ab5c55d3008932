/*
 * Checks the JavaScript that ErSdkWebview builds for the SDK page, through a subclass whose
 * runJavascript records the last script instead of passing it on. The track test compares the call
 * prefix and the two quoted strings, whose double quotes and apostrophes must arrive
 * backslash-escaped. The second test searches the serialized JSON for the custom properties of the
 * publication, the event and the user. The third checks the survey submit and cancel calls.
 */
package com.ixtazo.lib.ersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;
import com.ixtazo.lib.ersdk.elements.devicecontext.App;
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ErSdkWebviewTest {

    /** The web view's JavaScript calls, as the SDK page would receive them. */
    static class RecordingWebview extends ErSdkWebview {
        /**
         * Holds only the most recent script, so each assertion reads the call made just before it.
         */
        String lastScript;

        RecordingWebview(Context context) {
            super(context);
        }

        @Override
        protected void runJavascript(String javascriptCode) {
            lastScript = javascriptCode;
        }
    }

    @Test
    public void trackHandsTheEventToTheSdkWithQuotedStringsEscaped() {
        RecordingWebview webview = new RecordingWebview(RuntimeEnvironment.getApplication());
        EventData eventData = new EventData.Builder(new Bundle.Builder("cp-501", new Date(0), "Daily", "Morning").build()).build();
        UserData userData = new UserData.Builder().setUserReference("42").build();
        DeviceContext deviceContext = new DeviceContext();
        deviceContext.app = new App();
        deviceContext.app.appName = "Reader";

        webview.track(EventType.elementInViewChanged, eventData, "replica \"page\"", "it's page 3", userData, deviceContext);

        String script = webview.lastScript;
        // Everything before the first brace is the function call with the event type name; the
        // event data's JSON begins at that brace.
        assertEquals("javascript:MinolixER.track(\"elementInViewChanged\", ", script.substring(0, script.indexOf('{')));
        // The text from the quoted element name up to the device context's JSON holds both strings
        // and the user data, which serializes its unset type and properties as null.
        String tail = script.substring(script.indexOf("\"replica"));
        assertEquals("\"replica \\\"page\\\"\", \"it\\'s page 3\", {\"userReference\":\"42\",\"type\":null,\"properties\":null}, ",
                tail.substring(0, tail.indexOf("{\"app\"")));
    }

    @Test
    public void customPropertiesOfTheEventItsUserAndACopiedPublicationReachTheSdk() {
        RecordingWebview webview = new RecordingWebview(RuntimeEnvironment.getApplication());
        // The publication is rebuilt through a copy builder with a type added; the assertion on
        // its JSON shows the custom property survives the copy.
        Publication publication = (Publication) new Publication.Builder("5011", "The Daily").addCustomProperty("edition", "morning").build();
        Bundle bundle = new Bundle.Builder("cp-501", new Date(0), "Daily", "Morning")
                .setPublication(new Publication.Builder(publication).setType("Daily").build()).build();
        EventData eventData = (EventData) new EventData.Builder(bundle).addCustomProperty("origin", "push").build();
        UserData userData = (UserData) new UserData.Builder().setUserReference("42").addCustomProperty("segment", "trial").build();

        webview.track(EventType.elementInViewChanged, eventData, "replica", "page 1", userData, new DeviceContext());

        String script = webview.lastScript;
        // A publication built without pages serializes them as an empty array ahead of its
        // properties.
        assertTrue(script, script.contains("\"type\":\"Daily\",\"pages\":[],\"properties\":{\"edition\":\"morning\"}"));
        assertTrue(script, script.contains("\"properties\":{\"origin\":\"push\"}"));
        assertTrue(script, script.contains("{\"userReference\":\"42\",\"type\":null,\"properties\":{\"segment\":\"trial\"}}"));
    }

    @Test
    public void surveyCancelAndSubmitReachTheSdk() {
        RecordingWebview webview = new RecordingWebview(RuntimeEnvironment.getApplication());
        webview.submitSurvey("{'a':1}");
        // The survey JSON is wrapped in single quotes, so its own single quotes come out
        // backslash-escaped; cancelSurvey passes the number bare and the reason single-quoted.
        assertEquals("javascript:MinolixER.submitSurvey('{\\'a\\':1}')", webview.lastScript);
        webview.cancelSurvey(12, "later");
        assertEquals("javascript:MinolixER.cancelSurvey(12,'later')", webview.lastScript);
    }
}
