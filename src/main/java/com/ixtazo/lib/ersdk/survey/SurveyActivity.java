/*
 * Shows a survey inside a WebView and relays the user's answer back to the SDK. onCreate reads the
 * survey from the launching intent, configures the WebView, and loads a local index HTML file.
 * When that page finishes loading, the survey JSON is pushed into it through a javascript: URL.
 * The page calls back through the "SurveyNative" bridge, which lands in the listener methods here.
 * Those methods forward submit or cancel to ErSDK and close the activity, or open an email or
 * app-store intent. The survey fields set by parseSurveyData are shared state read later by the
 * page callback and by back handling.
 */
package com.ixtazo.lib.ersdk.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.helper.Constants;
import com.ixtazo.lib.ersdk.helper.DreLogger;
import com.ixtazo.lib.ersdk.helper.FileHelper;
import com.ixtazo.lib.ersdk.helper.Utils;
import com.ixtazo.lib.ersdk.js.DreSurveyJavascriptBridge;
import com.ixtazo.lib.ersdk.js.DreSurveyJavascriptBridgeListener;

import java.io.File;

public class SurveyActivity extends Activity implements DreSurveyJavascriptBridgeListener {

    private static final String TAG = "ErSDK.SurveyActivity";
    /**
     * Assigned in onCreate before any setup runs, so every later method can rely on it.
     */
    private WebView mSurveyWebview;

    /**
     * Raw survey JSON text from the intent, injected into the page on every onPageFinished.
     */
    private String mSurveyData;
    /**
     * Stays false when the intent has no survey data, so the back button is then ignored.
     */
    private boolean mSurveyCancelable;

    /**
     * Stays 0 when there is no survey data, and becomes -1 when the data is present but the ID
     * extra is missing.
     */
    private long mSurveyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DreLogger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey);

        mSurveyWebview = (WebView) findViewById(R.id.webViewSurvey);

        // Parsing must come first because the page-finished callback reads mSurveyData. The
        // clients and bridge are attached before loadSurveyHtml so the first page load already
        // sees them.
        parseSurveyData(getIntent());

        initSurveyWebView();
        loadSurveyHtml();
    }

    /**
     * The ID and cancelable extras are read only when BUNDLE_SURVEY_DATA is present. In that case
     * a missing cancelable extra defaults to true, so back can cancel the survey.
     */
    protected void parseSurveyData(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("BUNDLE_SURVEY_DATA")){
                mSurveyData = intent.getStringExtra("BUNDLE_SURVEY_DATA");
                mSurveyId = intent.getLongExtra("BUNDLE_SURVEY_ID", -1);
                mSurveyCancelable = intent.getBooleanExtra("BUNDLE_SURVEY_CANCELABLE", true);
            } else {
                DreLogger.w(TAG, "No survey data in the intent, nothing to show!");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initSurveyWebView(){
        DreLogger.d(TAG, "initSdkWebview()");

        // The survey page is script-driven, and the SurveyNative bridge is only reachable from
        // script.
        mSurveyWebview.getSettings().setJavaScriptEnabled(true);
        mSurveyWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSurveyWebview.getSettings().setDatabaseEnabled(true);
        mSurveyWebview.getSettings().setDomStorageEnabled(true);
        mSurveyWebview.getSettings().setAllowFileAccess(true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat, WebView needs an explicit database directory for setDatabaseEnabled to
            // work. Here it is the app's own databases folder.
            mSurveyWebview.getSettings().setDatabasePath("/data/data/" + mSurveyWebview.getContext().getPackageName() + "/databases/");
        }

        if (Utils.hasHoneycomb()) {
            mSurveyWebview.getSettings().setAllowContentAccess(true);
        }
        mSurveyWebview.getSettings().setBlockNetworkLoads(false);
        if (Utils.hasJellyBean()) {
            // The local page may use file access, but its scripts may not read other file URLs or
            // reach cross-origin content from a file origin.
            mSurveyWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mSurveyWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        }




        mSurveyWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DreLogger.d(TAG, "page finished " + url);
                // Runs after every finished page, not only the first, so any navigation inside the
                // WebView calls newSurvey again.
                surveyJavascriptShowSurvey(mSurveyData);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DreLogger.d(TAG, "page started " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DreLogger.d(TAG, "shouldOverrideUrlLoading " + url);
                // Returning false lets the WebView load every URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DreLogger.i(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                DreLogger.d(TAG, "onLoadResource: " + url);
                super.onLoadResource(view, url);
            }


        });
        mSurveyWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                DreLogger.d(TAG, "onConsoleMessage " + consoleMessage.message());

                // Returning true marks the message as handled, so WebView does not log it a second
                // time.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                DreLogger.d(TAG, "onJsAlert " + message);
                // Confirming at once dismisses the alert without any dialog. Without it, the
                // page's alert() call would never return.
                result.confirm();
                return true;
            }
        });

        // Page scripts reach submitSurvey, cancelSurvey, email and rateApp through
        // window.SurveyNative, with this activity as the listener.
        mSurveyWebview.addJavascriptInterface(new DreSurveyJavascriptBridge(this), "SurveyNative");

    }

    protected void loadSurveyHtml(){
        File surveyIndexFile = FileHelper.getSdkSurveyIndexHtml(getApplicationContext());
        // If the file is missing, nothing is loaded and the survey is never injected, but the
        // activity stays open.
        if(surveyIndexFile.exists()) {
            mSurveyWebview.loadUrl("file:///" + surveyIndexFile.getAbsolutePath());
        } else {
            DreLogger.w(TAG, "Survey index is not avilable!");
        }
    }

    private void surveyJavascriptShowSurvey(String surveyData){
        DreLogger.d(TAG, "surveyJavascriptShowSurvey()");
        String surveyDataLiteral = new Gson().toJson(surveyData).replace("%", "\\u0025");
        runJavascript("javascript:Survey.newSurvey(JSON.parse("+surveyDataLiteral+"))");
    }

    /**
     * Runs script by loading a javascript: URL in the current page. Nothing happens if the WebView
     * was never set.
     */
    protected void runJavascript(final String js) {
        DreLogger.d(TAG, "runJavascript: " + js);
        if(mSurveyWebview != null) {
            mSurveyWebview.loadUrl(js);
        }
    }

    @Override
    public void submitSurvey(String data) {
        ErSDK.getInstance(getApplicationContext()).submitSurvey(data);
        finish();
    }

    @Override
    public void cancelSurvey(long surveyId, String cancelReason) {
        ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId, cancelReason);
        finish();
    }

    @Override
    public void cancelSurvey(long surveyId) {
        ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back cancels the current survey with mSurveyId and closes only when the survey allows
        // it. Otherwise the key press is swallowed.
        if (mSurveyCancelable) {
            ErSDK.getInstance(getApplicationContext()).cancelSurvey(mSurveyId);
            super.onBackPressed();
        }else{
            DreLogger.i(TAG, "Native cancelation is not enabled on the survey!");
        }
    }

    @Override
    public void email(final String params) {

        // The handler is bound to the calling thread's looper, and the intent is started from the
        // posted runnable.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run () {
                try {
                    // params must be JSON matching Constants.Email. Only the to and subject fields
                    // are used.
                    Constants.Email email = new Gson().fromJson(params, Constants.Email.class);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.to});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, email.subject);

                    // The chooser lets the user pick an email app. If no app can handle it, the
                    // catch shows a toast.
                    SurveyActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SurveyActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void rateApp() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    SurveyActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SurveyActivity.this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
