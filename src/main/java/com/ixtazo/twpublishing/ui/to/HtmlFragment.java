/*
 * Hosts a WebView that renders a locally stored HTML5 reader or cover page for one content
 * package, and acts as the bridge between that page and the native app. The page reaches the app
 * through JavaScript alert() calls: onJsAlert matches keywords in the alert text and forwards each
 * request to the host activity's onHtmlFragmentListener or to local analytics and sharing code.
 * The app reaches the page by loading "javascript:" URLs that call functions under app.platform
 * and app.state. The fragment arguments choose between cover mode and reader mode, and
 * updateWithArguments can apply new arguments later to reload the page. The native-to-page calls
 * check htmlWebview for null, so after onDestroy most of them do nothing.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsCIM;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWHomeScreenCoverTypeEnum;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.api.model.TWJsonSupplement;
import com.ixtazo.twpublishing.api.model.TWJsonSupplements;
import com.ixtazo.twpublishing.constants.PreferredReaderButtonState;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.model.HtmlLinks;
import com.ixtazo.twpublishing.model.NextgenShareUrl;
import com.ixtazo.twpublishing.share.SharingManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying html to reader.
 * To create and use this fragment use its public static method newInstance
 */
public class HtmlFragment extends Fragment {
    protected final static String TAG = "HtmlFragment";

    /**
     * Bundle keys read by updateWithArguments; newInstance sets only the cover, package and
     * publication keys, so the category and download-button flags stay null and false unless a
     * caller adds them to the bundle.
     */
    public static final String HTML_CONTENTPACKAGE_ID = "contentPackageId";
    public static final String HTML_PUBLICATION_ID = "publicationId";
    public static final String HTML_SHOW_COVER = "showCover";
    public static final String HTML_CATEGORY = "category";
    public static final String HTML_SHOW_DOWNLOAD_BUTTON = "showDownloadButton";

    /**
     * A single worker thread, so events from sendEventDataToSDK are parsed one at a time in the
     * order the page raised them.
     */
    private ExecutorService mDreEventExecutor = Executors.newSingleThreadExecutor();

    /**
     * The full-screen view the page hands over in onShowCustomView, held while it sits in
     * mViewVideoContainer and cleared when the close button is tapped.
     */
    private View mViewVideo;
    private WebView htmlWebview;
    private int mContentPackageId;
    private int mPublicationId;
    private String mCategoryToOpen;
    private RelativeLayout mViewVideoContainer;
    private RelativeLayout mLayoutCoverBottom;
    private RelativeLayout mPrefLayout;
    private ImageButton mButtonClose;
    private boolean mShowCover;
    private boolean mShowDownloadButton;
    private ProgressDialog mDownloadProgressDialog;
    /**
     * Set in onAttach from the host activity, and used by the page bridge for nearly every
     * request, so the host must implement the interface.
     */
    private onHtmlFragmentListener mListener;

    /**
     * Builds the fragment with its arguments in a Bundle so they are restored with the fragment;
     * onCreateView reads them back through updateWithArguments.
     */
    public static HtmlFragment newInstance(int contentPackageId, boolean showCover, int publicationId) {
        HtmlFragment f = new HtmlFragment();
        Bundle args = new Bundle();
        args.putBoolean(HTML_SHOW_COVER, showCover);
        args.putInt(HTML_CONTENTPACKAGE_ID, contentPackageId);
        args.putInt(HTML_PUBLICATION_ID, publicationId);
        f.setArguments(args);
        return f;
    }

    public static String UPDATE_PREFERRED_READER_BUTTON_STATE = "preferred_reader_button_state";
    public static final String CATEGORY = "category";

    /**
     * Callbacks the host activity must implement; the WebView bridge calls them when the page asks
     * for navigation, downloads, sharing or supplement actions.
     */
    public interface onHtmlFragmentListener {

        public void openOrDownloadContentPackage(int contentPackageId, boolean download);

        public void openNextGenReader();

        public void openReplicaReader();

        public void getSupplementsNotOpenedValue();

        public void onCoverReady();

        public void onReady();

        public void goBack();

        void categoryChanged(String name);

        void openUrl(String url);

        void openSupplements();

        void openSettings();

        /**
         * items carry absolute image paths under the package content directory, and imageIndex is
         * the start position the page sent.
         */
        void openImageViewer(ArrayList<TWContentItem> items, int imageIndex);

        /**
         * Receives 0 when the page sent openArchive without a package id.
         */
        void openArchive(int contentPackageId);

        void startDownload();

        void sendLinksToClient(HtmlLinks html);

        void shareArticle(TWShareObject shareObject);

        void showSupplementWithPrefix(String prefix);
    }

    /**
     * Fails at once with a ClassCastException if the host does not implement
     * onHtmlFragmentListener, then sets the screen orientation from app settings.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (onHtmlFragmentListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onHtmlFragmentListener");
        }
        // Landscape covers on tablets ask for sensor landscape.
        if (TWAppManager.getHomeScreenCoverType(activity) == TWHomeScreenCoverTypeEnum.LANDSCAPE && TWUtils.isTablet(activity)) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }
        // A portrait-only setting gives sensor portrait; otherwise tablets with rotation enabled
        // follow the sensor and all other devices are held in portrait.
        if (TWAppManager.nextgenInPortraiOnly(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            if (TWUtils.isTablet(getActivity().getApplicationContext()) && TWAppManager.appRotationIsEnabled(getActivity().getApplicationContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Forwards to openSettings on the listener, and does nothing while the fragment is not
     * attached.
     */
    void openSlideMenu() {
        if (mListener != null) {
            mListener.openSettings();
        }
    }

    /**
     * Configures the WebView and both of its clients before updateWithArguments runs, because
     * loadHtmlPage and the button updates need htmlWebview.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root layout's own layout parameters from XML are not
        // applied.
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.layout_dsa_to_reader, null);
        Log.e(TAG, "create view HTML");

        mLayoutCoverBottom = (RelativeLayout) v.findViewById(R.id.layoutCoverBottom);


        mViewVideoContainer = (RelativeLayout) v.findViewById(R.id.video_container);
        mButtonClose = (ImageButton) v.findViewById(R.id.button_close);


        htmlWebview = (WebView) v.findViewById(R.id.htmlWebview);
        // JavaScript is required: the whole bridge in both directions runs through page scripts
        // and javascript: URLs.
        htmlWebview.getSettings().setJavaScriptEnabled(true);
        // The page is loaded without the WebView cache.
        htmlWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        htmlWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Database and DOM storage let the page keep its own state; the database path below sits
        // in the HTML5 directory for mContentPackageId.
        htmlWebview.getSettings().setDatabaseEnabled(true);
        htmlWebview.getSettings().setDomStorageEnabled(true);
        htmlWebview.getSettings().setAllowFileAccess(true);
        htmlWebview.getSettings().setAllowContentAccess(true);

        htmlWebview.getSettings().setBlockNetworkLoads(false);
        String databasePath = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(getActivity(), mContentPackageId).getAbsolutePath();
        htmlWebview.getSettings().setDatabasePath(databasePath);
        if (TWUtils.hasJellyBean()) {
            htmlWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
            htmlWebview.getSettings().setAllowFileAccessFromFileURLs(true);

        }
        htmlWebview.setWebViewClient(new WebViewClient() {
            // Fires for every finished load; only in cover mode does it tell the listener the
            // cover is ready.
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "page finished " + url);
                if (mShowCover) {
                    mListener.onCoverReady();
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "page started " + url);
            }

            // Returning false lets the WebView open every link itself, without handing it to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "URL " + url);
                return false;
            }

            public void onReceivedError(WebView view, int errorCode, String
                    description, String failingUrl) {
                Log.i(TAG, "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        htmlWebview.setWebChromeClient(new WebChromeClient() {


            // Logs every console line, and also writes any line that contains "TypeError" to the
            // log file; returning true marks the message as handled.
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(TAG, "onConsoleMessage " + consoleMessage.message());
                if (consoleMessage.message() != null && consoleMessage.message().contains("TypeError")) {
                    TWUtils.writeLogToFile(consoleMessage.message(), getActivity());
                }
                return true;
            }

            // Shows the page's full-screen element, such as a video, in mViewVideoContainer above
            // the WebView, with a close button.
            public void onShowCustomView(View view, CustomViewCallback callback) {

                // A new listener is set on each call, so the close button always hides the most
                // recent view and calls its own callback.
                mButtonClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            mViewVideoContainer.setVisibility(View.GONE);
                            mViewVideoContainer.removeAllViews();
                            mButtonClose.setVisibility(View.GONE);
                            mViewVideo = null;
                            // Tells the WebView that the custom view is gone so the page can leave
                            // full-screen mode.
                            callback.onCustomViewHidden();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });

                // The container is cleared first so only one full-screen view is ever inside it.
                mViewVideoContainer.removeAllViews();

                if (view != null) {
                    mViewVideo = view;
                    mButtonClose.setVisibility(View.VISIBLE);
                    mViewVideoContainer.addView(mViewVideo);
                    mViewVideoContainer.setVisibility(View.VISIBLE);
                    mButtonClose.bringToFront();
                }
                // Runs even when view is null; in that case nothing is made visible.
                super.onShowCustomView(view, callback);

            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }

            // Page-to-app bridge: the page calls alert() with a JSON-like text. The first branch
            // whose keyword is contained in the text handles it, so the order of the checks
            // matters and a new keyword must not appear in the messages of an earlier branch.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                Log.d(TAG, "onJsAlert " + message);
                // The ER_newEvent object is handed to sendEventDataToSDK; a parse error drops the
                // event.
                if (message.contains("ER_newEvent")) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject jsonObjectER = jsonObject.getJSONObject("ER_newEvent");
                        sendEventDataToSDK(jsonObjectER);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("sendSupplementOpenWithPrefix")) {
                    // Takes the raw text between the first ':' and the first '}' without JSON
                    // parsing, so for {"sendSupplementOpenWithPrefix":"A"} the listener gets "A"
                    // with its quotes.
                    int startIndex = message.indexOf(":");
                    int endIndex = message.indexOf("}");
                    String supplementName = message.substring(startIndex + 1, endIndex);
                    if (supplementName != null) {
                        mListener.showSupplementWithPrefix(supplementName);
                    }
                } else if (message.contains("openSupplements")) {
                    mListener.openSupplements();
                } else if (message.contains("getSupplementsNotOpenedValue")) {
                    mListener.getSupplementsNotOpenedValue();
                } else if (message.contains("getSubscriptionReference")) {
                    sendEnvironmentData();
                } else if (message.contains("updateReaderPreference")) {
                    try {
                        JSONObject data = new JSONObject(message);
                        String readerPreference = data.getString("updateReaderPreference");
                        Log.e(TAG, "readerPreference " + readerPreference);
                        if (readerPreference != null) {
                            // A case-insensitive "nextgen" maps to the tablet-optimized mode; any
                            // other value maps to PDF.
                            TWDownloadHelper.DownloadMode downloadMode = readerPreference.equalsIgnoreCase("nextgen") ? TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized : TWDownloadHelper.DownloadMode.DownloadModePDF;
                            // The enum ordinal is what gets stored, so reordering DownloadMode
                            // constants changes the meaning of values already saved.
                            TWPreferencesHelper.saveIntValue(getActivity(), downloadMode.ordinal(), "UD_PREFERED_READER");
                            checkShowReadButton();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("sendLinksToClient")) {
                    // Gson maps the whole alert text onto HtmlLinks, so field names in the page
                    // JSON must match that class.
                    Gson gson = new Gson();
                    HtmlLinks htmlLinks = gson.fromJson(message, HtmlLinks.class);
                    mListener.sendLinksToClient(htmlLinks);
                } else if (message.contains("openSettings")) {
                    mListener.openSettings();
                } else if (message.contains("openArchive")) {
                    // With a ':' the id is read from the openArchive key, and a parse error opens
                    // nothing; without a ':' the archive opens with id 0.
                    int archiveContentPackageId = 0;
                    if (message.contains(":")) {
                        try {
                            JSONObject data = new JSONObject(message);
                            archiveContentPackageId = data.getInt("openArchive");
                            mListener.openArchive(archiveContentPackageId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mListener.openArchive(0);
                    }
                } else if (message.contains("startDownload")) {
                    mListener.startDownload();
                    // The read button is hidden as soon as a download starts.
                    showReadButton(false);
                } else if (message.contains("onReady")) {
                    mListener.onReady();

                } else if (message.contains("goBack")) {
                    mListener.goBack();
                } else if (message.contains("shareArticle")) {

                    try {
                        JSONObject eventData = new JSONObject(message);
                        JSONObject shareData = eventData.getJSONObject("shareArticle");

                        TWShareObject shareObject = new TWShareObject();
                        shareObject.setTitle(shareData.getString("title"));
                        shareObject.setUrl(shareData.getString("url"));
                        mListener.shareArticle(shareObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (message.contains("nextgenSharing")) {
                    try {
                        JSONObject eventData = new JSONObject(message);
                        JSONObject shareData = eventData.getJSONObject("nextgenSharing");

                        TWNextgenShareObject shareObject = new TWNextgenShareObject();

                        shareObject.setContentPackageID(shareData.getString("ContentPackageId"));
                        shareObject.setPageNumber(shareData.getString("PageNumber"));
                        shareObject.setPublicationDate(shareData.getString("PublicationDate"));
                        shareObject.setPublicationID(shareData.getString("PublicationID"));
                        shareObject.setContentId(shareData.getString("ContentId"));
                        // isNull is true for both a missing key and a JSON null, so each optional
                        // field falls back to an empty string.
                        if (!shareData.isNull("Title")) {
                            shareObject.setTitle(shareData.getString("Title"));
                        } else {
                            shareObject.setTitle("");
                        }

                        if (!shareData.isNull("Introduction")) {
                            shareObject.setIntro(shareData.getString("Introduction"));
                        } else {
                            shareObject.setIntro("");
                        }

                        if (!shareData.isNull("ImageUrl")) {
                            shareObject.setImageUrl(shareData.getString("ImageUrl"));
                        } else {
                            shareObject.setImageUrl("");
                        }

                        if (!shareData.isNull("ImageFileName")) {
                            shareObject.setImageFileName(shareData.getString("ImageFileName"));
                        } else {
                            shareObject.setImageFileName("");
                        }

                        startSharing(shareObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("categoryChanged")) {
                    try {
                        JSONObject eventData = new JSONObject(message);
                        mListener.categoryChanged(eventData.getString("categoryChanged"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("openUrl")) {
                    try {
                        JSONObject eventData = new JSONObject(message);
                        mListener.openUrl(eventData.getString("openUrl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("openImageViewer")) {
                    try {
                        JSONObject eventData = new JSONObject(message);
                        JSONObject jsonImages = eventData.getJSONObject("openImageViewer");
                        JSONArray jsonArray = jsonImages.getJSONArray("images");
                        int initialIndex = jsonImages.getInt("index");
                        ArrayList<TWContentItem> contentItems = new ArrayList<>();
                        // Each image needs Id, FileName and Caption; FileName is resolved against
                        // the package content directory, so for package 42 "a.jpg" becomes that
                        // directory's absolute path plus "/a.jpg".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            TWContentItem contentItem = new TWContentItem(item.getLong("Id"));
                            File fileName = new File(TWDownloadFileManager.getContentDirectoryForContentPackageId(getActivity(), mContentPackageId), item.getString("FileName"));
                            contentItem.setFileName(fileName.getAbsolutePath());
                            contentItem.setHtmlText(item.getString("Caption"));
                            contentItems.add(contentItem);
                        }

                        mListener.openImageViewer(contentItems, initialIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("sendGoogleInfo")) {
                    try {
                        if (getActivity() != null) {

                            JSONObject eventData = new JSONObject(message);
                            JSONObject sendGoogleInfo = eventData.getJSONObject("sendGoogleInfo");

                            // optString gives an empty string for a missing key, which leaves an
                            // empty segment in the page path below.
                            String modulName = sendGoogleInfo.optString("module");
                            String pageName = sendGoogleInfo.optString("page");
                            String tempName = sendGoogleInfo.optString("tempName");
                            String sectionName = sendGoogleInfo.optString("title");

                            // getJSONObject throws when data is missing, so no page view is sent
                            // at all in that case.
                            JSONObject data = sendGoogleInfo.getJSONObject("data");

                            String articleNumber = data.optString("articleReference");
                            String pageNumber = data.optString("pageReference");

                            String appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                            String prefix = "/";

                            ContentPackage currentContentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
                            String contentPackageDate = ContentPackageHelper.getFormattedPubicationDateWithPattern(currentContentPackage.getContentPackagePublicationDate(), "yyyy-MM-dd HH:mm:ss", getActivity());
                            String contentPackageDateShort = ContentPackageHelper.getFormattedPubicationDateWithPattern(currentContentPackage.getContentPackagePublicationDate(), "yyyyMMdd", getActivity());

                            ContentPackagePublication contentPackagePublication = ContentPackageHelper.mainPublicationForContentPackage(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, getActivity());
                            String publicationName = "";
                            if (contentPackagePublication != null)
                                publicationName = contentPackagePublication.getPublicationName();
                            // Custom dimension is "<long date>/<publication name>", and the name
                            // stays empty when no main tablet-optimized publication exists.
                            String customDimension = contentPackageDate + "/" + publicationName;


                            // Page path is
                            // /module/versionName/date/publication/page/tempName/title, each part
                            // joined with "/".
                            AnalyticsUtils.getInstance(getActivity()).trackCustomDimensionWithPageView(prefix + modulName + prefix + appVersionName + prefix + contentPackageDate + prefix + publicationName + prefix + pageName + prefix + tempName + prefix + sectionName, customDimension);
                            // The Firebase page view needs the publication type, so it is sent
                            // only when the main publication was found.
                            if (contentPackagePublication != null)
                                FirebaseManager.getInstance().logPageView("" + pageName, currentContentPackage.getContentPackageName(), contentPackageDateShort, "Nextgen", TWLoginHelper.getSubscriptionReference(getActivity()), sectionName, pageNumber, articleNumber, contentPackagePublication.getPublicationType());
                            // The CIM page view is sent even when publicationName is empty.
                            TWAnalyticsCIM.getInstance().sendPageView(publicationName, "NextGen", pageNumber);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (message.contains("getSupplementList")) {
                    setSupplementList();
                }

                // Every alert is confirmed and reported as handled, including unknown ones, so
                // page scripts continue and no dialog is shown.
                result.confirm();
                return true;
            }

        });

        // Reads the arguments and loads the page, then refreshes the buttons, which runs
        // checkShowReadButton twice in a row.
        updateWithArguments(getArguments());
        checkShowReadButton();
        return v;
    }

    /**
     * Cover mode loads the shared reader page with a cover route; reader mode loads this package's
     * own index with a package route.
     */
    private void loadHtmlPage() {
        Log.d(TAG, "loadHtmlPage contentPackageId " + mContentPackageId + " publicationId " + mPublicationId);
        if (getActivity() != null) {


            if (mShowCover) {
                mLayoutCoverBottom.setVisibility(View.VISIBLE);
                String indexUrl = getCoverIndexFileUrl();
                // A random number from 0 to 99 goes in the query, so repeated cover loads usually
                // get different URLs.
                int cacheBuster = new Random().nextInt(100);
                Log.e(TAG, "indexUrl " + indexUrl);
                if (indexUrl != null) {
                    String readerPreference = TWPreferencesHelper.getPreferedReaderVersion(getActivity()) == TWDownloadHelper.DownloadMode.DownloadModePDF ? "replica" : "nextgen";
                    // The fragment part carries the package id, a fixed pub value, and "replica"
                    // or "nextgen" taken from the saved reader preference.
                    String urlString = "file://" + indexUrl + "?" + cacheBuster + "#cover/package/" + mContentPackageId + "/pub/" + 123 + "/readerPref/" + readerPreference;
                    // When the download button is off, "/nodownload" is appended to the route.
                    if (!mShowDownloadButton) {
                        urlString += "/nodownload";
                    }
                    htmlWebview.loadUrl(urlString);
                } else {
                    Log.e(TAG, "invalid html index");
                }
                // Dismisses a download dialog that is still open when the cover reloads; the field
                // itself is kept.
                if (mDownloadProgressDialog != null) {
                    mDownloadProgressDialog.dismiss();

                }
            } else {
                String indexUrl = getIndexFileUrl();
                if (indexUrl != null) {
                    String urlString = "file://" + indexUrl + "#package/" + mContentPackageId + "/pub/" + mPublicationId;
                    if(mCategoryToOpen != null) {
                        urlString += "/category/" + mCategoryToOpen.toLowerCase();
                    }
                    Log.e(TAG, "urlString " + urlString);
                    htmlWebview.loadUrl(urlString);
                } else {
                    Log.e(TAG, "invalid html index");
                }
            }
        }
    }

    /**
     * Returns the absolute path of the package's tablet or phone index page, or null when that
     * file is not there, in which case loadHtmlPage loads nothing.
     */
    private String getIndexFileUrl() {

        File directory = TWDownloadFileManager.getHtml5TODirectory(getActivity());

        File indexFile = null;
        // Honeycomb-or-later tablets get index.html; all other devices get index_phone.html.
        if (TWUtils.isHoneycombTablet(getActivity())) {
            indexFile = new File(directory, "/" + mContentPackageId + "/html/index.html");
        } else {
            indexFile = new File(directory, "/" + mContentPackageId + "/html/index_phone.html");
        }

        Log.e(TAG, "index url " + indexFile);
        if (indexFile.exists()) {
            return indexFile.getAbsolutePath();
        } else {
            Log.e(TAG, "index does not exist");
        }
        return null;
    }

    /**
     * Returns the shared reader page path without checking that the file exists, unlike
     * getIndexFileUrl.
     */
    private String getCoverIndexFileUrl() {

        File directory = TWDownloadFileManager.getDefaultReaderHtmlFile(getActivity());

        return directory.getAbsolutePath();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Null arguments keep the current fields but still reload the page; keys missing from the
     * bundle become 0, false or null.
     */
    public void updateWithArguments(Bundle arguments) {

        if (arguments != null) {
            mContentPackageId = arguments.getInt(HTML_CONTENTPACKAGE_ID);
            mPublicationId = arguments.getInt(HTML_PUBLICATION_ID);
            mShowCover = arguments.getBoolean(HTML_SHOW_COVER);
            mShowDownloadButton = arguments.getBoolean(HTML_SHOW_DOWNLOAD_BUTTON);
            mCategoryToOpen = arguments.getString(HTML_CATEGORY);
        }

        loadHtmlPage();
        checkShowReadButton();
    }

    /**
     * Shows the read or download button in cover mode, depending on whether the main publication
     * for the preferred reader is downloaded; nothing happens when the package is not found.
     */
    private void checkShowReadButton() {
        Log.e(TAG, "mShowDownloadButton " + mShowDownloadButton);

        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
        if (contentPackage != null) {
            if (mShowCover) {


                // PDF mode checks the main PDF publication; tablet-optimized mode checks the main
                // TO publication.
                TWDownloadHelper.DownloadMode preferedReaderMode = TWPreferencesHelper.getPreferedReaderVersion(getActivity());

                Log.e(TAG, "UPDATE FOR PREF " + preferedReaderMode);
                switch (preferedReaderMode) {
                    case DownloadModePDF: {
                        boolean mainPdfDownloaded = ContentPackageHelper.mainPdfPublicationDownloaded(contentPackage, getActivity());
                        Log.d(TAG, "mainPdfDownloaded " + mainPdfDownloaded);
                        if (mainPdfDownloaded) {
                            showReadButton(true);
                            showDownloadButton(false);
                        } else {
                            showDownloadButton(true);
                            showReadButton(false);
                        }
                    }
                    break;
                    case DownloadModeTabletOptimized: {
                        boolean mainToDownloaded = ContentPackageHelper.mainTOPublicationDownloaded(contentPackage, getActivity());
                        Log.e(TAG, "mainToDownloaded " + mainToDownloaded);
                        if (mainToDownloaded) {
                            // For a downloaded TO publication the read button follows
                            // mShowDownloadButton, so with the flag false neither button is shown.
                            showReadButton(mShowDownloadButton);
                            showDownloadButton(false);
                        } else {
                            showDownloadButton(true);
                            showReadButton(false);
                        }
                    }
                    break;
                    default:
                        showReadButton(false);
                        showDownloadButton(false);
                        break;


                }

            } else {
                // Reader mode hides both buttons.
                showReadButton(false);
                showDownloadButton(false);
            }
        }
    }

    /**
     * Each resume refreshes the buttons and sends the supplement list again, so downloads or reads
     * done elsewhere are reflected.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkShowReadButton();
        setSupplementList();

    }

    /**
     * Closes the dialog and tears down the WebView; setting htmlWebview to null turns the later
     * javascript calls that check it into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "DESTROY HTML FRAGMENT COVER " + mShowCover + " CP " + mContentPackageId);
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
        }
        if (htmlWebview != null) {
            htmlWebview.clearCache(true);
            htmlWebview.clearHistory();
            htmlWebview.destroy();
            htmlWebview = null;
        }

    }

    /**
     * When no dialog exists, this opens one at 0 and does not apply this value; later calls set
     * the progress on that dialog.
     */
    public void updateDownloadProgress(int progress) {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.setProgress(progress);
        } else {
            showDownloadProgress(true);
        }
    }

    public void showReader() {
        htmlWebview.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is reused while it exists; it runs from 0 to 100, so progress is a percentage,
     * and it cannot be cancelled by the user.
     */
    public void showDownloadProgress(boolean show) {
        Log.e(TAG, "showDownloadProgress " + show);
        if (show) {
            if (mDownloadProgressDialog == null) {
                mDownloadProgressDialog = new ProgressDialog(getActivity());
                mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDownloadProgressDialog.setMessage(getActivity().getString(R.string.downloading_newspaper));
                mDownloadProgressDialog.setCancelable(false);
                mDownloadProgressDialog.setProgress(0);
                mDownloadProgressDialog.setMax(100);
            }
            mDownloadProgressDialog.show();


        } else {
            // Dismissed and released, so the next show builds a new dialog.
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;

            }
        }
    }

    /**
     * Calls app.platform.downloadButton with a JavaScript boolean literal.
     */
    void showDownloadButton(boolean show) {

        String javascriptString = "javascript:app.platform.downloadButton(" + (show ? "true" : "false") + ")";
        Log.e(TAG, "htmlWebview " + htmlWebview + " javascriptString " + javascriptString);

        if (htmlWebview != null) {
            htmlWebview.loadUrl(javascriptString);
        }
    }

    /**
     * param must match a PreferredReaderButtonState constant name exactly, case included; unknown
     * or null values are logged and nothing is sent to the page.
     */
    void setDownloadButtonState(String param) {
        PreferredReaderButtonState state = null;

        try {
            state = PreferredReaderButtonState.valueOf(param);
        } catch (final IllegalArgumentException iea) {
            Log.e(TAG,
                    "setDownloadButtonState state value is unacceptable: "
                            + param);
        } catch (final NullPointerException npe) {
            Log.e(TAG,
                    "setDownloadButtonState state value is null");
        }

        if (state != null) {
            // The constant name is lowercased and sent as a quoted JavaScript string.
            String javascriptString = "javascript:app.platform.setReaderPreference('" + state.toString().toLowerCase() + "')";
            Log.d(TAG, "htmlWebview " + htmlWebview + " javascriptString " + javascriptString);
            if (htmlWebview != null) {
                htmlWebview.loadUrl(javascriptString);
            }
        }
    }

    /**
     * Blanks the page but keeps the WebView, so a later loadHtmlPage can reuse it.
     */
    public void clearCover() {
        Log.d(TAG, "DESTROY HTML FRAGMENT COVER " + mShowCover + " CP " + mContentPackageId);
        if (htmlWebview != null) {
            htmlWebview.loadUrl("about:blank");
        }
    }

    /**
     * The page converts the page number with app.pages.getIndexOfPage, whereas openFirstPage sets
     * index 0 directly.
     */
    public void openAtPage(int pageNumber) {
        String javascriptString = "javascript:app.state.set('currentPage', app.pages.getIndexOfPage(" + pageNumber + "))";
        Log.e(TAG, "htmlWebview " + htmlWebview + " javascriptString " + javascriptString);
        if (htmlWebview != null) {

            htmlWebview.loadUrl(javascriptString);

        }
    }

    public void openFirstPage() {
        String javascriptString = "javascript:app.state.set('currentPage', 0)";

        if (htmlWebview != null) {

            htmlWebview.loadUrl(javascriptString);

        }
    }

    /**
     * Asks the page for the current article's share data; the answer comes back through onJsAlert.
     */
    public void getSharingInfoForCurrentArticle() {
        String javascriptString = "javascript:app.getSharingInfoForCurrentArticle()";
        Log.e(TAG, "htmlWebview " + htmlWebview + " javascriptString " + javascriptString);
        if (htmlWebview != null) {

            htmlWebview.loadUrl(javascriptString);

        }
    }

    /**
     * Passes the index and a JavaScript boolean literal to the page.
     */
    public void setSupplementsNotOpenedValue(int supplementIndex, boolean isEnabled) {
        String favorite = "false";
        if (isEnabled) {
            favorite = "true";
        }

        String javascriptString = "javascript:app.platform.setSupplementsNotOpenedValue(" + supplementIndex + "," + favorite + ")";
        Log.e(TAG, "javascriptString " + javascriptString);
        if (htmlWebview != null) {
            htmlWebview.loadUrl(javascriptString);
        }
    }

    /**
     * Sends all PDF supplements of the package to the page as a JSON array; an empty list sends
     * [].
     */
    public void setSupplementList() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        Gson gson = new Gson();
        TWJsonSupplements twJsonSupplements = new TWJsonSupplements();

        // Each entry carries the publication name, the read and downloaded flags, and a cover
        // path.
        List<ContentPackagePublication> contentPackagePublicationList = PublicationHelper.getAllPdfSupplementsForContentPackageId(mContentPackageId, activity);
        ArrayList<TWJsonSupplement> twJsonSupplementList = new ArrayList<TWJsonSupplement>();
        for (int i = 0; i < contentPackagePublicationList.size(); i++) {
            ContentPackagePublication contentPackagePublication = contentPackagePublicationList.get(i);

            TWJsonSupplement twJsonSupplement = new TWJsonSupplement();
            twJsonSupplement.setTitle(contentPackagePublication.getPublicationName());
            twJsonSupplement.setOpened(contentPackagePublication.getRead());
            twJsonSupplement.setDownloaded(contentPackagePublication.getDownloaded());
            Uri enclosingFile = Uri.fromFile(TWDownloadFileManager.getSupplementThumbnailPathForTOContentPackagePublication(contentPackagePublication, mContentPackageId, activity));
            String fileName = enclosingFile.getLastPathSegment();
            // Only the file name of the thumbnail is kept, in a path relative to the page: for
            // package 42 and thumb.png it is "../42/thumbnails/thumb.png".
            twJsonSupplement.setCoverPath("../" + mContentPackageId + "/thumbnails/" + fileName);
            twJsonSupplementList.add(twJsonSupplement);
        }
        twJsonSupplements.setSupplements(twJsonSupplementList);

        // Only the list is serialized, not the wrapper object, so the page receives a bare array.
        String supplementsJsonString = gson.toJson(twJsonSupplements.getSupplements());
        Log.e(TAG, "supplementsJsonString " + supplementsJsonString);
        String javascriptString = "javascript:app.platform.setSupplementList(" + supplementsJsonString + ")";
        Log.e(TAG, "javascriptString " + javascriptString);
        if (htmlWebview != null) {
            htmlWebview.loadUrl(javascriptString);
        }
    }

    /**
     * Answers getSubscriptionReference with subscription, user and device references plus the
     * publication date, sent to app.platform.gotEnvironmentData.
     */
    private void sendEnvironmentData() {
        try {
            if (getActivity() != null) {
                JSONObject data = new JSONObject();
                data.put("SubscriptionReference", TWLoginHelper.getPreference(getActivity(), "SubscriptionReference"));
                data.put("SubscriptionUserReference", TWLoginHelper.getPreference(getActivity(), "SubscriptionUserReference"));
                data.put("DeviceReference", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                data.put("DeviceType", TWUtils.deviceIdentifier(getActivity()));
                // The inner catch means a package that cannot be read leaves out PublicationDate
                // while the rest of the data is still sent.
                try {
                    data.put("PublicationDate", ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity()).getContentPackagePublicationDate());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String javascriptURL = "javascript:app.platform.gotEnvironmentData(" + data.toString() + ")";
                Log.d(TAG, "javascriptURL " + javascriptURL);
                htmlWebview.loadUrl(javascriptURL);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException nullExc) {
            nullExc.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showReadButton(boolean show) {

        Log.e(TAG, "showReadButton: " + show);
    }


    /**
     * Runs only when DRE analytics is enabled; parsing happens on mDreEventExecutor and sending
     * happens on the UI thread.
     */
    private void sendEventDataToSDK(final JSONObject jsonObjectER) {
        if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(getActivity())) {

            mDreEventExecutor.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Requires viewState and eventOrigin; when either is missing the
                        // JSONException drops the event.
                        JSONObject jsonObjectViewState = jsonObjectER.getJSONObject("viewState");
                        EventData eventData = new Gson().fromJson(jsonObjectViewState.toString(), EventData.class);

                        final String eventOrigin = jsonObjectER.getString("eventOrigin");


                        // The activity is checked before posting, since the fragment may have been
                        // detached while the worker ran.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The package and publication ids are read when this runnable
                                    // runs, not when the page raised the event.
                                    TWDreAnalyticsAsync.extendAndSendNextgenDreEventData(new TWDreAnalyticsAsync.TWDreAnalyticsAsyncCallback() {
                                        @Override
                                        public void onAnalyticsCallback(EventData eventData) {
                                            // Stores the extended event so it can be sent again
                                            // later.
                                            TWDreAnalyticsAsync.setLastSentUsefulEventDataForResending(eventData);
                                        }
                                    }, getActivity(), eventOrigin, "nextgenreader", mContentPackageId, mPublicationId, eventData);

                                }
                            });

                        Log.d("PARSING", "done");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

        }

    }

    /**
     * Tells the page that the native image viewer opened through openImageViewer has closed.
     */
    public void onCloseImageViewer() {
        String javascriptString = "javascript:app.platform.closeImageViewer()";
        Log.e(TAG, "htmlWebview " + htmlWebview + " javascriptString " + javascriptString);

        if (htmlWebview != null) {
            htmlWebview.loadUrl(javascriptString);
        }
    }

    /**
     * Builds the web and e-mail share links from the stored NextgenShareUrl; without it, or with
     * sharing turned off, nothing is shared.
     */
    private void startSharing(TWNextgenShareObject twNextgenShareObject) {
        String urlToShare = null;
        String urlToShareByEmail = null;
        final NextgenShareUrl nextgenShareUrl = NextgenShareUrl.restore(getActivity().getApplicationContext());
        if (nextgenShareUrl != null) {
            urlToShare = nextgenShareUrl.getUrl("" + twNextgenShareObject.getContentPackageID(), "" + twNextgenShareObject.getPublicationID(), "" + twNextgenShareObject.getPageNumber(), "" + twNextgenShareObject.getContentId(), twNextgenShareObject.getIntro(), twNextgenShareObject.getTitle(), twNextgenShareObject.getImageUrl());
        }
        if (nextgenShareUrl != null) {
            urlToShareByEmail = nextgenShareUrl.getUrlForEmail("" + twNextgenShareObject.getContentPackageID(), "" + twNextgenShareObject.getPublicationID(), "" + twNextgenShareObject.getPageNumber(), "" + twNextgenShareObject.getContentId(), twNextgenShareObject.getIntro(), twNextgenShareObject.getTitle(), twNextgenShareObject.getImageUrl());
        }


        SharingManager.SharingCallback callback = new SharingManager.SharingCallback() {
            @Override
            public void onSharingDone(long contentPackageId, String data) {


            }
        };


        // The share goes ahead only when sharing is enabled in app settings and a web link was
        // built.
        if (TWAppManager.enableNextgenSharing(getActivity().getApplicationContext())) {
            if (urlToShare != null) {
                SharingManager sharingManager = new SharingManager();
                String prefix = getString(R.string.share_article_app_name_prefix) + " ";
                String appName = getString(R.string.app_name);
                String subject = prefix + appName + " - " + twNextgenShareObject.getTitle();
                // Body is the title and the intro, each followed by two line breaks, passed
                // through Html.fromHtml so HTML from the page becomes plain text.
                String bodyTiltle = Html.fromHtml(twNextgenShareObject.getTitle() + "<br><br>") + Html.fromHtml(twNextgenShareObject.getIntro() + "<br><br>").toString();
                // The content package id from the page is parsed as a long for the sharing call.
                sharingManager.share(getActivity(), Long.parseLong(twNextgenShareObject.getContentPackageID()), false, true, urlToShare,
                        urlToShareByEmail, Html.fromHtml(subject).toString(), bodyTiltle, callback);

                // The social share is logged after share() is called, whatever the user then does
                // in the share sheet.
                FirebaseManager.getInstance().logSocialShare();
            }
        }
    }

}
