/*
 * Wraps one WebView that hosts the JavaScript SDK and carries calls in both directions. Calls from
 * native code to the page are built as javascript: URLs and passed to loadUrl, with strings
 * escaped for quoted literals and objects serialized by a Gson that writes nulls. Calls from page
 * scripts arrive through a bridge registered as ERNative and land in showSurvey and restart.
 * loadJavascriptSDK loads the asset page with the SDK URL substituted in. When that page finishes,
 * the WebViewClient sends the initialize call and notifies the stored loading listener, which is
 * why initSdkWebview must run before the first load.
 */
package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtazo.lib.ersdk.download.SdkDownloader;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.helper.DreLogger;
import com.ixtazo.lib.ersdk.helper.FileHelper;
import com.ixtazo.lib.ersdk.helper.Utils;
import com.ixtazo.lib.ersdk.js.DreNativeJavascriptBridge;
import com.ixtazo.lib.ersdk.js.DreNativeJavascriptBridgeListener;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ErSdkWebview implements DreNativeJavascriptBridgeListener {
    private final static String TAG = "ErSDK.Webview";
    private Context mContext;
    private WebView mWebview;
    private final Gson mGson;
    /**
     * Tag of the most recent load; the next load compares it case-insensitively to decide whether
     * stored data must be reset, and restart reuses it.
     */
    private String mErTAG;
    /**
     * Set when a load starts, not when it finishes; ErSDK compares it with now to decide whether a
     * track call must reload first.
     */
    private Date mLastInitTime;
    /**
     * Replaced on every load, so only the most recent load's listener hears onLoadFinished;
     * restart stores null here.
     */
    private ErSdkLoadingListener mLoadingListener;

    public ErSdkWebview(Context context) {
        mContext = context;
        mWebview = new WebView(mContext);
        // serializeNulls writes null fields as explicit nulls in the JSON sent to JavaScript
        // instead of leaving them out.
        mGson = new GsonBuilder().serializeNulls().create();
    }

    protected void initSdkWebview() {
        DreLogger.d(TAG, "initSdkWebview()");
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only when the host app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat the database path has to be set explicitly for database storage to
            // work; it points at the app's databases directory.
            mWebview.getSettings().setDatabasePath("/data/data/" + mContext.getPackageName() + "/databases/");
        }

        if (Utils.hasHoneycomb()) {
            mWebview.getSettings().setAllowContentAccess(true);
        }

        mWebview.getSettings().setBlockNetworkLoads(false);

        if (Utils.hasJellyBean()) {
            mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        mWebview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                DreLogger.d(TAG, "page finished " + url);
                // This URL is the base URL passed to loadDataWithBaseURL, so only the SDK page's
                // finish triggers initialize and the listener; other pages are only logged.
                if (url.equals("file:///android_asset/dre_index.html")) {
                    sdkJavascriptInit(mErTAG, ErSDK.isDebugEnabled(), ErSDK.getDebugUrl());
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadFinished();
                    }

                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DreLogger.d(TAG, "page started " + url);
            }

            // Returning false lets the WebView load every navigation itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DreLogger.d(TAG, "shouldOverrideUrlLoading " + url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DreLogger.i(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onLoadResource (WebView view, String url) {
                DreLogger.d(TAG, "onLoadResource: " + url);
                super.onLoadResource(view, url);
            }

        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                DreLogger.d(TAG,  "onConsoleMessage " + cm.message());
                // Returning true marks the message as handled after it is logged.
                return true;
            }

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                DreLogger.d(TAG, "onJsAlert " + message);
                // Alerts are confirmed at once and never shown, so an alert in the page does not
                // block its script.
                result.confirm();
                return true;
            }
        });

        // Added before the first load because an added interface becomes visible only to pages
        // loaded afterwards; its callbacks reach this object through the listener interface.
        mWebview.addJavascriptInterface(new DreNativeJavascriptBridge(this), "ERNative");

    }

    /**
     * Serializes an ErTag holding the tag and debug settings and passes the resulting JSON object
     * literal to MinolixER.initialize; a null debug URL is sent as an empty string.
     */
    private void sdkJavascriptInit(String erTag, boolean isDebugEnabled, String debugUrl) {
        DreLogger.d(TAG, "sdkJavascriptInit()");
        ErTag erTAG = new ErTag(erTag);
        erTAG.setDebug(isDebugEnabled);
        erTAG.setDebugStreamURL(debugUrl == null ? "" : debugUrl);
        String json = mGson.toJson(erTAG);
        runJavascript("javascript:MinolixER.initialize(" + json + ")");
    }

    private void sdkJavascriptResetStorage() {
        DreLogger.d(TAG, "sdkJavascriptResetStorage()");
        runJavascript("javascript:MinolixER.resetStorage()");
    }

    protected void resetStorage() {
        DreLogger.d(TAG, "resetStorage()");
        sdkJavascriptResetStorage();
    }

    private void sdkJavascriptTrack(final String trackData) {
        DreLogger.d(TAG, "sdkJavascriptTrack()");
        runJavascript("javascript:MinolixER.track(" + trackData + ")");
    }

    /**
     * Every call from native code to the page goes through loadUrl with a javascript: URL; without
     * a WebView it does nothing.
     */
    protected void runJavascript(final String javascriptCode) {
        DreLogger.d(TAG, "runJavascript: " + javascriptCode);
        if (mWebview == null) {
            return;
        }

        mWebview.loadUrl(javascriptCode);
    }

    // Escapes a value so it can be embedded inside a quoted javascript string literal
    private static String escapeJavascriptString(final String value) {
        // For null, the callers' string concatenation produces the text null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again:
        // a'b becomes a\'b, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Calls onLoadStarted synchronously, then starts the page load; completion is reported later
     * from onPageFinished. When a previous tag exists, erTAG must not be null, since toLowerCase
     * is called on it.
     */
    protected void loadJavascriptSDK(String erTAG, ErSdkLoadingListener listener) throws IOException {
        DreLogger.d(TAG, "loadJavascriptSDK(): " + erTAG);
        mLoadingListener = listener;
        if (listener != null) {
            listener.onLoadStarted();
        }

        // The comparison ignores case, so loading ABC after abc keeps the stored data.
        if( mErTAG != null && !mErTAG.toLowerCase().equals(erTAG.toLowerCase()) ) {
            DreLogger.d(TAG,"ErTAG changed, flush data!");
            // The reset runs against the page still loaded, before the load below replaces it.
            sdkJavascriptResetStorage();
        }

        mErTAG = erTAG;
        String dreJsIndex = Utils.loadAssetFile("dre_index.html", mContext);
        if (dreJsIndex != null) {
            // The @DRE_SDK_PATH@ placeholder in the asset page is replaced with the downloader's
            // SDK URL. If the asset cannot be read, null content is loaded as it is.
            dreJsIndex = dreJsIndex.replace("@DRE_SDK_PATH@", SdkDownloader.getInstance(mContext).getJsSdkUrl());
        }

        mWebview.loadDataWithBaseURL("file:///android_asset/dre_index.html",
                dreJsIndex, "text/html", "UTF-8", null);

        // Recorded at load start, so the one-day freshness window ErSDK checks counts from here.
        mLastInitTime = new Date();
    }

    /**
     * Builds the argument list for MinolixER.track: the event type name in double quotes,
     * eventData as JSON, the origin and screen escaped and double-quoted, then userData and
     * deviceContext as JSON. An origin of home and a screen of list appear as "home", "list".
     * ErSDK has already rejected a null eventType.
     */
    protected void track(final EventType eventType, final EventData eventData, final String eventOrigin, final String screenInView, final UserData userData, final DeviceContext deviceContext) {
        DreLogger.d(TAG, "track:" + eventType + ", " + eventOrigin + ", " + screenInView);

        StringBuilder sb = new StringBuilder();
        sb.append('"');
        sb.append(eventType.name());
        sb.append('"');
        sb.append(", ");
        sb.append(mGson.toJson(eventData));
        sb.append(", ");
        sb.append('"');
        sb.append(escapeJavascriptString(eventOrigin));
        sb.append('"');
        sb.append(", ");
        sb.append('"');
        sb.append(escapeJavascriptString(screenInView));
        sb.append('"');
        sb.append(", ");
        sb.append(mGson.toJson(userData));
        sb.append(", ");
        sb.append(mGson.toJson(deviceContext));

        sdkJavascriptTrack(sb.toString());
    }

    protected void submitSurvey(final String data) {
        DreLogger.d(TAG, "submitSurvey()");
        sdkJavascriptSubmitSurvey(data);
    }

    private void sdkJavascriptSubmitSurvey(final String surveyResult) {
        DreLogger.d(TAG, "sdkJavascriptSubmitSurvey()");
        // The result is escaped and single-quoted, so JavaScript receives it as one string
        // argument, not as a parsed object.
        runJavascript("javascript:MinolixER.submitSurvey('" + escapeJavascriptString(surveyResult) + "')");
    }

    protected void cancelSurvey(final long surveyId) {
        DreLogger.d(TAG, "cancelSurvey()");
        sdkJavascriptCancelSurvey(surveyId);
    }

    protected void cancelSurvey(final long surveyId, final String cancelReason) {
        DreLogger.d(TAG, "sdkJavascriptCancelSurvey()");
        // The numeric ID is passed unquoted, followed by the escaped, single-quoted reason.
        runJavascript("javascript:MinolixER.cancelSurvey(" + surveyId + ",'" + escapeJavascriptString(cancelReason) + "')");
    }

    private void sdkJavascriptCancelSurvey(final long surveyId) {
        DreLogger.d(TAG, "sdkJavascriptCancelSurvey()");
        runJavascript("javascript:MinolixER.cancelSurvey(" + surveyId + ")");
    }

    public Date getLastInitTime() {
        return mLastInitTime;
    }

    @Override
    public void showSurvey(long surveyId, String surveyData, boolean isCancelable) {
        DreLogger.d(TAG, "showSurvey()");
        File surveyIndex = FileHelper.getSdkSurveyIndexHtml(mContext);
        if (!surveyIndex.exists()) {
            DreLogger.w(TAG, "Survey index.html does not exist!");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_SURVEY_DATA", surveyData);
        bundle.putLong("BUNDLE_SURVEY_ID", surveyId);
        bundle.putBoolean("BUNDLE_SURVEY_CANCELABLE", isCancelable);

        Intent intent = new Intent(mContext, SurveyActivity.class);
        // NEW_TASK is needed to start an activity from a context that may not be an Activity.
        // NO_HISTORY keeps the survey off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void restart() {
        DreLogger.d(TAG, "restart()");
        if (ErSDK.hasInternetAccess()) {
            try {
                loadJavascriptSDK(mErTAG, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            DreLogger.w(TAG, "SDK has no internet access, restart is skipped!");
        }
    }
}
