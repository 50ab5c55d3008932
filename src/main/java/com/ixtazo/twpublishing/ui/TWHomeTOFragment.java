/*
 * Shows a local HTML teaser package in a WebView and exchanges data with the page script through
 * alert() messages. updateWithContentPackageId loads the page list and, 500 ms later, the
 * package's index.html. The script then asks for its config and its resources by raising alerts,
 * and these are answered by calling twp.util.android functions through javascript: URLs. Page
 * changes reported by the script update the back and forward buttons, and the buttons ask the
 * script to scroll one page either way. The WebView, position, package id and page list are
 * static, so the static move methods act on the most recently created view, and onCreateView must
 * run before updateWithContentPackageId.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWHomeTOFragment extends Fragment {

    private static final String TAG = "TWHomeTOFragment";
    /**
     * Static so the static move methods can reach it; each onCreateView replaces it with the
     * newest inflated WebView.
     */
    private static WebView htmlWebview;
    private ImageButton btnBack, btnForward;
    /**
     * Zero-based page index last reported by the page script; moveForward and moveBackward step
     * from it.
     */
    private static int currentPagePosition = 0;
    private boolean scroll;
    /**
     * Set by updateWithContentPackageId and read when building the folder paths for both the HTML
     * page and the resources.
     */
    private static int mContentPackageId;
    public static int width, height;

    /**
     * Pages of the current package; null until updateWithContentPackageId runs, and replaced on
     * each call.
     */
    private static List<PublicationPage> mPublicationPagesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.to_home_layout, null);

        htmlWebview = (WebView) view.findViewById(R.id.webview);
        // Scripts and file access are needed because the page is loaded from a file: URL and talks
        // back through alert(); file access from file URLs is set only where TWUtils.hasJellyBean
        // is true.
        htmlWebview.getSettings().setJavaScriptEnabled(true);
        // The cache is bypassed, so each load reads the files as they are on disk.
        htmlWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        htmlWebview.getSettings().setAllowFileAccess(true);
        if (TWUtils.hasJellyBean()) {
            htmlWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        htmlWebview.setWebViewClient(new WebViewClient() {

            // Returning false lets the WebView itself load every link instead of handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                android.util.Log.e(TAG, "page finished");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        htmlWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // log script type errors to file
                if (consoleMessage.message() != null && consoleMessage.message().contains("TypeError")) {
                    TWUtils.writeLogToFile(consoleMessage.message(), getActivity());
                }

                return true;
            }

            // The message text is matched in the order below, so a message containing both to.load
            // and getConfig only counts as to.load. Every path confirms the result and returns
            // true, so no dialog is shown and the script carries on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                try {
                    if (message.contains("to.load")) {
                        //pageloaded
                    } else if (message.contains("to.unload")) {
                        //the page is about to be closed
                    } else if (message.contains("getConfig")) {
                        getConfig();
                    } else if (message.contains("getResources")) {
                        sendResources();
                    } else if (message.contains("pagePosition")) {
                        // The whole message must be a JSON object such as {"pagePosition":2};
                        // otherwise the JSONException is caught below and the alert is still
                        // confirmed.
                        JSONObject object = new JSONObject(message);
                        currentPagePosition = object.getInt("pagePosition");
                        //enable buttons
                        btnBack.setVisibility(currentPagePosition > 0 ? View.VISIBLE : View.INVISIBLE);
                        // With 5 pages and position 4 the forward button hides, and at position 0
                        // the back button hides. Without a page list the forward button stays as
                        // it is.
                        if (mPublicationPagesList != null)
                            btnForward.setVisibility(currentPagePosition < mPublicationPagesList.size() - 1 ? View.VISIBLE : View.INVISIBLE);

                        // The alert can arrive after the fragment has detached, when getActivity
                        // returns null.
                        if (getActivity() != null) {
                            AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Teaser", "Click", "Swipe", 0);
                        }
                    } else if (message.contains("jumpTo")) {
                        //jump to pagenumber
                    }

                    result.confirm();
                    return true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result.confirm();
                return true;
            }

        });


        btnBack = (ImageButton) view.findViewById(R.id.buttonToBack);
        btnBack.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveBackward();
            }
        });
        btnForward = (ImageButton) view.findViewById(R.id.buttonToForward);
        btnForward.setVisibility(View.INVISIBLE);
        btnForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveForward();
            }
        });

        TWHomeTOFragment.width = 890;
        TWHomeTOFragment.height = 390;

        return view;
    }

    /**
     * Answers the script's getResources request by listing every non-Ad page as
     * publicationpage-<id>.json with category Nieuws. The list and the unzipped package folder are
     * passed to twp.util.android.gotResources. Without a page list the size call throws a
     * NullPointerException, which is caught, so nothing is sent.
     */
    private void sendResources() {

        try {
            if (getActivity() != null) {
                //this json is sent to the javascript of the page
                JSONObject jsonResponse = new JSONObject();
                jsonResponse.put("publicationDate", "2012-07-20T00:00:00");

                JSONArray contentArray = new JSONArray();

                //get all the page-jsonFiles
                for (int i = 0; i < mPublicationPagesList.size(); i++) {
                    PublicationPage publicationPage = mPublicationPagesList.get(i);

                    //skip ad pages
                    if (!publicationPage.getPageCategory().equals("Ad")) {
                        String filename = "publicationpage-" + publicationPage.getPublicationPageID() + ".json";

                        JSONObject pageObj = new JSONObject();
                        pageObj.put("page", filename);
                        pageObj.put("category", "Nieuws");
                        pageObj.put("publicationPageId", publicationPage.getPublicationPageID());
                        contentArray.put(pageObj);

                        // This is put again for each kept page; if every page is an Ad the key is
                        // never set and the script receives only publicationDate.
                        jsonResponse.put("content", contentArray);

                    }
                }

                boolean isNightmode = TWAppManager.isNightEdition(getActivity());
                File unzippedfile = ContentPackageHelper.unzipFilePathForContentPackageID(TWHomeTOFragment.mContentPackageId, getActivity(), isNightmode);
                // The JSON is inlined as an object literal. The folder path goes in double quotes
                // with a trailing slash, so file names can be appended to it directly.
                String jsCall = "javascript:twp.util.android.gotResources(" + jsonResponse.toString() + ",\"" + unzippedfile.getAbsolutePath() + "/" + "\")";
                Log.d(TAG, "javascriptURL " + jsCall);
                htmlWebview.loadUrl(jsCall);

            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers getConfig by reading configandroid.js through TWUtils.loadFile and passing its whole
     * text as one string argument to twp.util.android.gotConfig.
     */
    private void getConfig() {
        try {
            if (getActivity() != null) {
                //load the config file
                String configFile = TWUtils.loadFile("configandroid.js", false, getActivity());
                // escapeJavaScript escapes quotes and line breaks so the file fits inside the
                // single-quoted literal; raw text containing an apostrophe would end the string
                // early.
                String javaScriptUrl = "javascript:twp.util.android.gotConfig(" + "'" + StringEscapeUtils.escapeJavaScript(configFile) + "'" + ")";
                Log.d(TAG, "javascript CONFIG " + javaScriptUrl);
                htmlWebview.loadUrl(javaScriptUrl);
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads index.html from the package's unzipped HTML folder, chosen by night-edition state, 500
     * ms after the call. The activity is checked again when the runnable fires, because the
     * fragment may have detached by then.
     */
    private void loadHtmlPage() {

        // load the page after a short delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    boolean isNightmode = TWAppManager.isNightEdition(getActivity());
                    File unzip_path = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(TWHomeTOFragment.mContentPackageId, getActivity().getApplicationContext(), isNightmode);
                    File target = new File(unzip_path, "index" + ".html");
                    Log.d(TAG, "target " + target);
                    htmlWebview.loadUrl("file://" + target.getAbsolutePath());
                }
            }
        }, 500);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Entry point for showing a package. An id of 0 is ignored and leaves the previous state in
     * place. The buttons are touched here, so onCreateView must have run first. Any exception is
     * printed and the steps after it are skipped.
     */
    public void updateWithContentPackageId(int contentPackageID) {
        if (contentPackageID == 0)
            return;

        TWHomeTOFragment.mContentPackageId = contentPackageID;

        try {
            mPublicationPagesList = ContentPackageHelper.publicationPagesForTOContentPackageID(contentPackageID, getActivity());

            // The page load is only scheduled here, so the buttons are reset before the page
            // reports any position.
            loadHtmlPage();

            // With 3 pages at position 0 the back button hides and the forward button shows; with
            // a single page both stay hidden.
            currentPagePosition = 0;
            btnBack.setVisibility(currentPagePosition > 0 ? View.VISIBLE : View.INVISIBLE);
            if (mPublicationPagesList != null)
                btnForward.setVisibility(currentPagePosition < mPublicationPagesList.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The page number goes straight into the script call without any range check.
     */
    public static void moveToPage(int page) {
        String call = "javascript:twp.util.anim.scrollToPage(" + page + ");";
        htmlWebview.loadUrl(call);
    }

    /**
     * Scrolls to currentPagePosition + 1; the position itself changes only when the script reports
     * pagePosition back through an alert.
     */
    public static void moveForward() {
        String call = "javascript:twp.util.anim.scrollToPage(" + (currentPagePosition + 1) + ");";
        htmlWebview.loadUrl(call);

    }

    /**
     * Works like moveForward but one page back; the back button is only visible when the position
     * is above 0.
     */
    public static void moveBackward() {
        String call = "javascript:twp.util.anim.scrollToPage(" + (currentPagePosition - 1) + ");";
        htmlWebview.loadUrl(call);

    }


}
