/*
 * Hosts a WebView that shows a locally unzipped HTML reader and exchanges data with its JavaScript
 * in both directions. The page sends requests through alert() messages, which onJsAlert routes by
 * substring. The fragment answers by loading javascript: URLs that call twp.util.android and
 * twp.util.anim functions. The WebView, the content package id and the page list are static
 * fields, so the static moveToPage can script whichever view is current. onCreateView builds the
 * WebView and reads the id, onActivityCreated takes the page list from the parent
 * TWHybridReaderFragment and schedules the page load, and onDestroy tears both down.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.ui.TWImageViewerActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWHtmlReaderFragment extends Fragment {

    private static final String TAG = "DSHtmlReaderFragment";
    /**
     * Static, so each new instance's onCreateView replaces the view that moveToPage and the
     * JavaScript calls target; it is null before creation and after onDestroy.
     */
    private static WebView htmlWebview;
    private static String EXTRA_CONTENTPACKAGE_ID = "EXTRA_CONTENTPACKAGE_ID";

    private static long mContentPackageId;
    /**
     * Set in onActivityCreated from the parent fragment and nulled in onDestroy; sendResources and
     * moveToPageWithPublicationPageId index into it, so they rely on that order.
     */
    private static List<PublicationPage> mPublicationPagesList;

    public static int width;
    public static int height;

    public TWHtmlReaderFragment() {
        // empty
    }

    /**
     * Stores the id in the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated; onCreateView copies it into the static mContentPackageId.
     */
    public static TWHtmlReaderFragment newInsance(long contentPackageId) {
        TWHtmlReaderFragment fragment = new TWHtmlReaderFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CONTENTPACKAGE_ID, contentPackageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.to_reader_html_layout, null);

        htmlWebview = root.findViewById(R.id.htmlWebview);
        // JavaScript must be on, since both directions of the bridge run through script: alerts
        // from the page and javascript: URLs from here.
        htmlWebview.getSettings().setJavaScriptEnabled(true);
        htmlWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        htmlWebview.getSettings().setAllowFileAccess(true);

        if(TWUtils.hasJellyBean())
            htmlWebview.getSettings().setAllowFileAccessFromFileURLs(true);

        htmlWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "page finished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Log.i(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        htmlWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert " + message);

                try {

                    // Checks run in this order and the first substring match wins, so a JSON
                    // message that happens to contain several keys is handled by the earliest
                    // branch. For example {"pagePosition":3} goes to updatePagePositon(3), and
                    // {"jumpTo":42} scrolls to the list entry whose page id is 42. Messages
                    // containing to.load or to.unload are only logged.
                    if (!message.contains("to.load") && !message.contains("to.unload")) {
                        if (message.contains("getConfig")) {
                            getConfig();
                        } else if (message.contains("getResources")) {
                            sendResources();
                        } else if (message.contains("pagePosition")) {
                            JSONObject resourcesObject = new JSONObject(message);
                            int jumpToPage = resourcesObject.getInt("pagePosition");
                            updatePagePositon(jumpToPage);
                        } else if (message.contains("openUrl")) {
                            JSONObject resourcesObject = new JSONObject(message);
                            String urlOpen = resourcesObject.getString("openUrl");
                            Intent webViewIntent = new Intent(getActivity(), TWWebviewActivity.class);
                            webViewIntent.putExtra(TWWebviewActivity.WEB_URL, urlOpen);
                            startActivity(webViewIntent);
                        }else if(message.contains("jumpTo")){
                            JSONObject resourcesObject = new JSONObject(message);
                            int jumpToPageId = resourcesObject.getInt("jumpTo");
                            moveToPageWithPublicationPageId(jumpToPageId);
                        } else {
                            // Any other message must be a JSON array of objects with
                            // ContentItemId, ContentType and Text; a message that is not an array
                            // throws JSONException, which is only logged below.
                            JSONArray jsonImageArray = new JSONArray(message);
                            ArrayList<TWContentItem> images = new ArrayList<>();
                            for (int i = 0; i < jsonImageArray.length(); i++) {
                                JSONObject imageObject = jsonImageArray.getJSONObject(i);
                                TWContentItem twContentItem = new TWContentItem(imageObject.getLong("ContentItemId"));
                                twContentItem.setContentType(imageObject.getString("ContentType"));
                                twContentItem.setHtmlText(imageObject.getString("Text"));
                                images.add(twContentItem);
                            }

                            // An empty array opens nothing; otherwise the viewer gets the items
                            // plus the package id, with from_pdf set to false.
                            if (images.size() > 0) {
                                Intent webImageViewer = new Intent(getActivity(), TWImageViewerActivity.class);
                                webImageViewer.putExtra("images", images);
                                webImageViewer.putExtra("contentpackage_id", mContentPackageId);
                                webImageViewer.putExtra("from_pdf", false);
                                startActivity(webImageViewer);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The alert is always confirmed and true is returned, so no native dialog appears
                // and the page's alert() call returns even when parsing failed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "onConsoleMessage " + consoleMessage.message());
                // Only messages containing TypeError are written to a file; returning true marks
                // every console message as handled.
                if(consoleMessage.message() != null && consoleMessage.message().contains("TypeError")) {
                    // Save this log to a file
                    TWUtils.writeLogToFile(consoleMessage.message(), getActivity());
                }
                return true;
            }
        });

        // Without arguments the static id keeps whatever value an earlier instance left in it.
        if (getArguments() != null) {
            mContentPackageId = getArguments().getLong(EXTRA_CONTENTPACKAGE_ID);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "DESTROY HTML FRAGMENT");

        // Destroying the view frees its native resources; nulling the static field makes
        // moveToPage and the delayed load in loadHtmlPage skip it afterwards.
        if(htmlWebview != null){
            htmlWebview.clearCache(true);
            htmlWebview.clearHistory();
            htmlWebview.destroy();
            htmlWebview = null;
        }

        mPublicationPagesList = null;
    }

    /**
     * Linear search over the page list; moveToPage is called for every entry with a matching id,
     * and nothing happens when no entry matches.
     */
    private void moveToPageWithPublicationPageId(int jumpToPageId){
        // find the page position for the publication page id
        for(PublicationPage publicationPageID : mPublicationPagesList){
            if(publicationPageID.getPublicationPageID() == jumpToPageId){
                moveToPage(mPublicationPagesList.indexOf(publicationPageID));
            }
        }
    }

    /**
     * Counts a page view, then passes the position on to the parent reader fragment; when this
     * fragment is not nested, only the tracking call runs.
     */
    private void updatePagePositon(int jumpToPage) {
        // tracking
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("TabletPage");

        TWHybridReaderFragment twHybridReaderFragment = (TWHybridReaderFragment) getParentFragment();
        if (twHybridReaderFragment != null) {
            twHybridReaderFragment.onPageOpened(jumpToPage);
        }
    }

    /**
     * Builds {"publicationDate": ..., "content": [...]} with one entry per page in list order and
     * hands it to twp.util.android.gotResources together with the unzip folder path.
     */
    private void sendResources() {
        try {
            if (getActivity() != null) {
                JSONObject resourcesObject = new JSONObject();

                // a fixed publication date is sent
                resourcesObject.put("publicationDate", "2012-07-20T00:00:00");

                // make array for content/pages
                JSONArray contentJSONArray = new JSONArray();

                for (int i = 0; i < mPublicationPagesList.size(); i++) {
                    PublicationPage publicationPage = mPublicationPagesList.get(i);

                    // Ad pages become objects typed advertisement whose optional fields come from
                    // files in that page's ad folder; each field is set only if its file exists.
                    if(publicationPage.getPageCategory().equals("Ad")){

                        JSONObject contentJSONObject = new JSONObject();
                        contentJSONObject.put("type", "advertisement");
                        String publicationID = String.valueOf(publicationPage.getPublicationPageID());
                        File store = ContentPackageHelper.advertiseFilePathForContentPackageID(mContentPackageId, publicationID, getActivity());

                        // shows image
                        File imageFile = new File(store, "image.jpg");
                        File trackerFile = new File(store, "tracker");
                        if(imageFile.exists()){
                            contentJSONObject.put("src", imageFile.getAbsolutePath());
                        }

                        if(trackerFile.exists()){
                            // Newlines are stripped from file contents before they are stored in
                            // the JSON.
                            contentJSONObject.put("trackerAd",TWUtils.contentsFromFile(trackerFile).replace("\n",""));
                        }

                        File trackerFile2 = new File(store, "tracker2");

                        if(trackerFile2.exists()){
                            contentJSONObject.put("trackerClient",TWUtils.contentsFromFile(trackerFile2).replace("\n",""));
                        }

                        File urlFile = new File(store, "url");

                        if(urlFile.exists()){
                            // the url is read from the file
                            contentJSONObject.put("url",TWUtils.contentsFromFile(urlFile).replace("\n",""));
                        }


                        // shows webview
                        File indexFileHtml5 = new File(store, "index5.html");
                        if(indexFileHtml5.exists()){
                            contentJSONObject.put("bodyXHTML", TWUtils.contentsFromFile(indexFileHtml5).replace("\n",""));
                        }

                        File indexFileHtml = new File(store, "index.html");
                        // index.html is read after index5.html, so when both exist the bodyXHTML
                        // from index.html overwrites the other.
                        if(indexFileHtml.exists()){
                            contentJSONObject.put("bodyXHTML", TWUtils.contentsFromFile(indexFileHtml).replace("\n",""));
                        }

                        contentJSONArray.put(contentJSONObject);
                        // "content" is reassigned on every pass with the same array, so the final
                        // object holds all entries; an empty page list leaves out the "content"
                        // key entirely.
                        resourcesObject.put("content", contentJSONArray);

                    }else{
                        // Regular pages are sent by file name only, for example page id 42 becomes
                        // publicationpage-42.json, with a constant category string and the numeric
                        // id.
                        String publicationPageName = "publicationpage-" + publicationPage.getPublicationPageID() + ".json";

                        JSONObject contentJSONObject = new JSONObject();
                        contentJSONObject.put("page", publicationPageName);
                        contentJSONObject.put("category", "Nieuws");
                        contentJSONObject.put("publicationPageId", publicationPage.getPublicationPageID());

                        // add it to the jsonarray
                        contentJSONArray.put(contentJSONObject);
                        resourcesObject.put("content", contentJSONArray);
                    }

                }

                boolean isNightEdition = TWAppManager.isNightEdition(getActivity());
                File path = ContentPackageHelper.unzipFilePathForContentPackageID(mContentPackageId, getActivity(), isNightEdition);

                // The JSON is inlined as a JavaScript object literal and the path is quoted with a
                // trailing slash, so a folder /data/x becomes gotResources({...},"/data/x/").
                String javascriptURL = "javascript:twp.util.android.gotResources(" + resourcesObject.toString() + "," + "\"" + path.getAbsolutePath() + "/" + "\"" + ")";

                Log.d(TAG, "javascriptURL " + javascriptURL);
                htmlWebview.loadUrl(javascriptURL);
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
     * Reads the reader config file named by a string resource from the unzipped HTML folder and
     * passes its text to gotConfig. If that file is absent, the asset configandroid.js is used
     * instead. The text is escaped and wrapped in single quotes so it reaches the page as one
     * JavaScript string literal.
     */
    private void getConfig() {
        try {
            if (getActivity() != null) {
                boolean isNightEdition = TWAppManager.isNightEdition(getActivity());
                File folder = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(mContentPackageId, getActivity().getApplicationContext(), isNightEdition);
                String readerConfigFileName = getString(R.string.next_gen_reader_config_file);
                File config = new File(folder, readerConfigFileName);
                String configText = null;
                Log.i(TAG, "config file in zip exists " + config.exists());
                if (config.exists()) {
                    configText = TWUtils.contentsFromFile(config);
                }
                // escapeJavaScript for any "
                String javascriptURL = "javascript:twp.util.android.gotConfig(" + "'" + StringEscapeUtils.escapeJavaScript(configText == null ? TWUtils.loadFile("configandroid.js", false, getActivity()) : configText) + "'" + ")";

                htmlWebview.loadUrl(javascriptURL);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 500 ms on a Handler, then checks the activity and the WebView again because the
     * fragment may have gone in the meantime; the page loads only if index.html exists in the
     * unzip folder for the current edition.
     */
    private void loadHtmlPage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    boolean isNightEdition = TWAppManager.isNightEdition(getActivity());
                    File folder = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(mContentPackageId, getActivity().getApplicationContext(), isNightEdition);
                    File target = new File(folder, "index.html");

                    Log.d(TAG, "target " + target);
                    if (target.exists() && htmlWebview != null) {
                        htmlWebview.loadUrl("file://" + target.getAbsolutePath());
                    }
                }

            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the parent is TWHybridReaderFragment. The list is set before the load
        // is scheduled, so it is in place before the page can ask for resources.
        mPublicationPagesList = ((TWHybridReaderFragment) getParentFragment()).getPublicationPagesList();
        loadHtmlPage();
    }

    /**
     * position is the zero-based index into mPublicationPagesList; nothing happens when no WebView
     * exists.
     */
    public static void moveToPage(int position) {
        if (htmlWebview != null) {
            String javascriptURL = "javascript:twp.util.anim.scrollToPage(" + position + ");";
            htmlWebview.loadUrl(javascriptURL);
        }
    }
}
