/*
 * Builds a WebView screen. onCreateView applies broad JavaScript, zoom, storage and file-access
 * settings, installs a chrome client and a view client, and loads either a remote url or a local
 * HTML file named in the fragment arguments. Host activities can push an address later through
 * loadUrl, which wraps addresses ending in mp4 in an HTML5 video page. Full-screen content from
 * the page is shown in an overlay container whose close button ends the host activity. onDestroy
 * tears the WebView down and nulls it, so no other method may run after it.
 */
package com.ixtazo.twpublishing.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.IOException;

public class TWWebviewFragment extends Fragment {

    protected static final String TAG = "TWWebviewFragment";

    private WebView mWebview;
    private ProgressBar mWebProgressBar;
    private View mViewVideo;
    private RelativeLayout mViewVideoContainer;
    private ImageButton mButtonClose;
    private RelativeLayout mMainLayout;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        View v = inflater.inflate(R.layout.settings_webview_layout, null);

        mViewVideoContainer = (RelativeLayout)v.findViewById(R.id.video_container);
        mButtonClose = (ImageButton)v.findViewById(R.id.button_close);
        mMainLayout =(RelativeLayout)v.findViewById(R.id.main);

        mWebProgressBar = (ProgressBar)v.findViewById(R.id.webProgressBar);
        // The page callbacks below still toggle the bar's visibility; alpha 0 keeps it invisible
        // when the app setting turns web progress off.
        mWebProgressBar.setAlpha(TWAppManager.showProgressOnWebview(getActivity()) ? 1.0f : 0.0f);

        mWebview = (WebView)v.findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setSupportZoom(true);

        mWebview.getSettings().setAppCacheEnabled(true);

        // Initial scale is in percent, so 10 requests a strongly zoomed-out first view.
        mWebview.setInitialScale(10);

        mWebview.getSettings().setSaveFormData(true);
        mWebview.getSettings().setSavePassword(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebview.getSettings().setAllowFileAccess(true);

        // setDisplayZoomControls is only called on API levels above 11; below that the built-in
        // zoom controls keep their default display.
        if (Build.VERSION.SDK_INT > 11) {
            mWebview.getSettings().setDisplayZoomControls(true);
        }

        mWebview.getSettings().setBuiltInZoomControls(true);

        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setBlockNetworkLoads(false);

        if (TWUtils.hasJellyBean()) {
            mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        }

      mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is logged, and only those containing TypeError are also
                // written to the log file. Returning true marks the message as handled by this
                // client.
                Log.d(TAG, "onConsoleMessage "+consoleMessage.message());

                if (consoleMessage.message() != null && consoleMessage.message().contains("TypeError")) {
                    TWUtils.writeLogToFile(consoleMessage.message(), getActivity());
                }

                return true;
            }

            // The supplied view replaces whatever is already in the overlay container, so at most
            // one custom view is shown at a time; a null view just leaves the container empty.
            public void onShowCustomView(View view, final CustomViewCallback callback) {

                if (getActivity().getActionBar() != null) {
                    getActivity().getActionBar().hide();
                }

                // The listener is replaced on every call, so it always holds the callback of the
                // latest custom view. Closing removes the overlay, reports it hidden and then
                // finishes the host activity, even if the teardown threw.
                mButtonClose.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        try {
                            mViewVideoContainer.setVisibility(View.GONE);
                            mViewVideoContainer.removeAllViews();
                            mButtonClose.setVisibility(View.GONE);

                            mViewVideo = null;
                            callback.onCustomViewHidden();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        getActivity().finish();
                    }
                });

                mViewVideoContainer.removeAllViews();

                if (view != null) {
                    mViewVideo = view;
                    mButtonClose.setVisibility(View.VISIBLE);
                    mViewVideoContainer.addView(mViewVideo);
                    mViewVideoContainer.setVisibility(View.VISIBLE);
                    mButtonClose.bringToFront();
                }

                super.onShowCustomView(view, callback);
            }

        });

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "page started "+url);

                // The progress bar is shown from page start until onPageFinished hides it; the
                // WebView is kept visible in both callbacks.
                mWebProgressBar.setVisibility(View.VISIBLE);
                mWebview.setVisibility(View.VISIBLE);
           }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                Log.d(TAG, error.getCertificate() + " " + error.getPrimaryError());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "page finished "+url);

                mWebProgressBar.setVisibility(View.GONE);
                mWebview.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading "+url);

                // mailto links go to an email app, and a link ending in ?subject=Hi yields the
                // subject Hi. Returning true keeps the WebView from loading the link, and the
                // current page is reloaded.
                if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = newEmailIntent(getActivity(),
                            mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(),
                            mailTo.getCc());
                    startActivity(i);
                    view.reload();
                    return true;
                } else {

                    if (url.startsWith("kiosque://successContactDialog") || url.startsWith("kiosque://errorContactDialog") || url.startsWith("kiosque://close")) {
                        getActivity().finish();
                    }

                    return false;
                }
            }
        });

        if (getArguments() != null) {
            String url = getArguments().getString("url");

            if (url != null && url.length() > 0) {
                mWebview.loadUrl(getArguments().getString("url"));
            } else {
                String localPath = getArguments().getString("local");

                try {
                    String data = TWUtils.loadFile(localPath, false, getActivity());
                    mWebview.loadDataWithBaseURL("file:///android_asset/",
                            data,
                            "text/html",
                            "UTF-8",
                            null);


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        // The page is replaced and both clients are detached before destroy, so no callback
        // reaches this fragment's views during teardown.
        mWebview.loadData("", "text/html", "utf-8");
        mWebview.reload();

        mWebview.setWebChromeClient(null);
        mWebview.setWebViewClient(null);

        mWebview.removeAllViews();
        mWebview.clearHistory();
        mWebview.destroy();
        mWebview = null;

        super.onDestroy();
    }

    /**
     * Builds an ACTION_SEND intent typed message/rfc822, so the chooser offers email apps; the
     * single address is wrapped in the array EXTRA_EMAIL takes.
     */
    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a WebFragment page view on every start, whatever the host activity tracks
        // itself.
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("WebFragment");
    }

    @Override
    public void onActivityCreated(Bundle aSavedInstanceState) {
        super.onActivityCreated(aSavedInstanceState);
    }

    public void loadUrl(String aUrl) {

        if (aUrl.endsWith("mp4")) {
            String url = "<!DOCTYPE html><html><body>"
                    + "<div style=\"position:absolute;height:100%;width:100%;\">"
                    + "<video style=\"position:relative;top:50%;-webkit-transform:translateY(-50%);\" id=\"video\" width='100%' height='auto' controls>"
                    + "<source src=\"" + aUrl + "\" type=\"video/mp4\">"
                    + "</video></div></body></html>";

            mWebview.loadDataWithBaseURL(
                    null,
                    url,
                    "text/html",
                    "UTF-8",
                    null);
        } else {
            mWebview.loadUrl(aUrl);
        }
    }
}
