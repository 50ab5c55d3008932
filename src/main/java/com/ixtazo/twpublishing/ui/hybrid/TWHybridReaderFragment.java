/*
 * Hosts the reader for one publication of a content package, together with its header, bottom bar,
 * supplements, downloads, ads and enrichment links. The fragment keeps one reader child in
 * layout_content under HTML_FRAGMENT_TAG: a ReaderFragment for page images in PDF mode, otherwise
 * a TWHtmlReaderFragment. onCreateView reads the arguments into PublicationLogic, prepares the
 * pages, adds the reader and registers a page-change receiver. After that, the reader calls back
 * through onPageOpened and onPageClicked, and the bottom bar calls back through onSliderChanged.
 * The current publication and content package ids in PublicationLogic are the shared state that
 * nearly every method reads. openPublication changes the publication id and replaces the reader
 * child. initPages must run before a reader is built so that page order and read state are already
 * up to date.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import be.minolix.pdfreader.ReplicaReaderComponentFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWEnrichmentsAdapter;
import com.ixtazo.twpublishing.adapter.TWSupplementsAdapter;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.api.model.TWSection;
import com.ixtazo.twpublishing.component.reader.ReaderAnalytics;
import com.ixtazo.twpublishing.component.reader.ReaderDataManager;
import com.ixtazo.twpublishing.component.reader.ReaderHelper;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.dao.PublicationPageDaoLess;
import com.ixtazo.twpublishing.fragment.ReaderFragment;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.interstitials.InterstitialsManager;
import com.ixtazo.twpublishing.model.Interstitials;
import com.ixtazo.twpublishing.ui.TWDownloadEditionDialogFragment;
import com.ixtazo.twpublishing.ui.TWHomeActivity;
import com.ixtazo.twpublishing.ui.TWHomeArchiveSplitActivity;
import com.ixtazo.twpublishing.ui.TWHomeNewsPaperActivity;
import com.ixtazo.twpublishing.ui.TWImageViewerActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.EnrichmentHelper;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.consent.ConsentHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReaderFragment.OnPdfReaderListener, so the PDF reader child reports page opens, page
 * taps, enrichment opens and zoom changes here. Implements BottomBarSliderChangeListener, so the
 * bottom bar slider can move the reader; updateForReaderMode registers this listener and
 * onDestroyView clears it.
 */
public class TWHybridReaderFragment extends Fragment implements ReaderFragment.OnPdfReaderListener, TWBottomBarInterface.BottomBarSliderChangeListener {

    public final static String FINISH_READER_NEW_EDITION = "finish_reader_new_edition";
    /**
     * Both reader kinds are added under this one tag. Every lookup therefore checks instanceof
     * ReaderFragment before treating the child as the PDF reader.
     */
    private static final String HTML_FRAGMENT_TAG = "HTML_FRAGMENT_TAG";
    private static final String TAG = "TWHybridReaderFragment";
    /**
     * Argument keys written by newInstance and read back in onCreateView; the three values must
     * stay in step with each other.
     */
    protected static final String EXTRA_CONTENTPACKAGE_ID = "EXTRA_CONTENTPACKAGE_ID";
    protected static final String EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID";
    protected static final String EXTRA_OPEN_MODE = "EXTRA_OPEN_MODE";
    /**
     * Broadcast action sent by updatePublicationAsRead each time a publication is marked as read.
     */
    public static String UPDATE_SUPPLEMENTS_BADGE = "update_supplenments_badge";
    /**
     * Extra that carries the target publication page id in a PAGE_CHANGE_ACTION broadcast; the
     * receiver reads it with a default of -1.
     */
    private static final String EXTRA_PAGE_ID = "EXTRA_PAGE_ID";

    /**
     * Holds the current publication and content package ids. It is created in the constructor so
     * that it exists before any lifecycle method, but its ids stay zero until onCreateView copies
     * in the arguments.
     */
    private PublicationLogic mPublicationLogic;
    /**
     * Set only in onCreateView from the open mode argument. It decides which reader child, header
     * categories, orientation lock and analytics labels are used, and openPublication does not
     * change it.
     */
    private TWDownloadHelper.DownloadMode mOpenMode;

    /**
     * Non-null only while startDownloadOptionalPublication has a progress dialog showing. onResume
     * skips checkDownloading while it is set, and both download outcomes reset it to null.
     */
    private ProgressDialog mDownloadOptionalDialog;
    /**
     * Slim progress bar for a download that is already running. onCreateView shows it, and
     * checkDownloading or the shared download listener hides it.
     */
    private ProgressBar mProgressBar;

    private boolean mReturningWithResult = false; // we are returning from the supplements activity with a supplement to download
    /**
     * The selected publication id from the supplements screen, narrowed from long to int. It is
     * read once by startDownloadingSupplementAfterSupplementActivityClosed.
     */
    private int mSupplementPublicationIdToDownload;
    /**
     * True only while updateForRotation rebuilds pages, header and bottom bar. While set,
     * onPageOpened and updateCategoryInHeaderBar reselect the bar position and category that are
     * already current, instead of the ones derived from the page index.
     */
    private boolean mDisableUpdateHeaderBottom;

    private Interstitials mInterstitials;
    /**
     * Map returned by InterstitialsManager, filled by preloadAds and passed to showAd. It stays
     * null when preloading returns early.
     */
    private HashMap<Integer, Object> mAds;
    private int mAdCount;
    /**
     * Set when the article lightbox is started and cleared when its result (request 501) comes
     * back, so repeated taps cannot stack several lightboxes.
     */
    private boolean mArticleLightboxOpened;


    /**
     * Action of the page-change broadcast sent by broadcastUpdatePage and received by mReceiver.
     */
    private static final String PAGE_CHANGE_ACTION = "PAGE_CHANGE_ACTION";
    /**
     * Created and registered on the host activity in onCreateView; unregistered and set to null in
     * onDestroyView.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Static flag passed unchanged into every trackReaderPageChanged call in trackPageOpen; this
     * class only reads it.
     */
    public static boolean mPageChangedInBackground = false;

    /**
     * Stores the ids and the open mode in the argument bundle so they survive fragment recreation.
     * onCreateView turns the integer back into a mode with DownloadMode.fromInteger.
     */
    public static TWHybridReaderFragment newInstance(long contentPackageId, long publicationId, int openMode) {
        TWHybridReaderFragment fragment = new TWHybridReaderFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putLong(EXTRA_CONTENTPACKAGE_ID, contentPackageId);
        args.putLong(EXTRA_PUBLICATION_ID, publicationId);
        args.putInt(EXTRA_OPEN_MODE, openMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only builds PublicationLogic; all Android work waits for the lifecycle callbacks.
     */
    public TWHybridReaderFragment() {
        mPublicationLogic = new PublicationLogic();
    }

    /**
     * Clears previously loaded interstitials first, so ads from an earlier publication are gone
     * even when the method then returns early. It loads ads only when ads are enabled and the
     * publication is the main one of a daily content package. For each advert of the configured
     * platform it calls getInterstitials and keeps the map that call returns, so results build up
     * across adverts. With platform configs, siteId and pageId are parsed with Long.parseLong,
     * which throws NumberFormatException on non-numeric text.
     */
    private void preloadAds() {

        // clear adds
        InterstitialsManager.getInstance().clearAds();

        // The provider name is read before the ads-enabled check because it selects which adverts
        // are requested further down.
        String platform = TWAppManager.getInterstitialsProvider(getContext());

        if (!TWAppManager.isAdsEnabled(getContext())) {
            return;
        }

        //only preload ads for main main publication in daily CP.

        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(mPublicationLogic.getPublicationId(), getContext());
        ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), getContext());

        if (cp == null) return;

        if (!cp.isDailyContentPackage() || publication == null || !publication.isMain()) {
            return;
        }

        // Any exception from restoring the stored interstitials is only printed. mInterstitials
        // then keeps whatever value it had before, and the null check below handles the case where
        // nothing was ever restored.
        try {
            mInterstitials = Interstitials.restore(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mInterstitials == null) {
            return;
        }

        if (mInterstitials.getAdverts(platform) == null) {
            return;
        }

        // A new map is started on each call; the loop replaces it with each map returned by the
        // manager.
        mAds = new HashMap<>();
        for (Interstitials.Advert advert : mInterstitials.getAdverts(platform)) {
            // When platform configs exist, the site id, page id and region code go to the richer
            // getInterstitials overload; otherwise only the advert is passed.
            if (mInterstitials.getPlatformConfigs() != null) {
                long siteId = Long.parseLong(mInterstitials.getPlatformConfigs().siteId);
                long pageId = Long.parseLong(mInterstitials.getPlatformConfigs().pageId);
                String regionCode = mInterstitials.getRegionCode();
                mAds = (HashMap<Integer, Object>) InterstitialsManager.getInstance().getInterstitials(getActivity(), advert, mAds, siteId, pageId, regionCode);
            } else {
                mAds = (HashMap<Integer, Object>) InterstitialsManager.getInstance().getInterstitials(getActivity(), advert);
            }
        }
    }

    /**
     * Shows an interstitial for the page just opened, under the same daily-main-publication
     * condition as preloadAds. The manager receives a 1-based page number: page index 0 is passed
     * as 1, and index 4 as 5.
     */
    private void showAd(int pageIndex) {

        if (!TWAppManager.isAdsEnabled(getContext())) {
            return;
        }

        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(mPublicationLogic.getPublicationId(), getContext());
        if (publication == null) {
            return;
        }

        ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), getContext());

        // True only when the stored replica page mode is 1, the device is a tablet and the screen
        // is in landscape. All three must hold at once.
        boolean reverseDoublePageModeEnabled = TWPreferencesHelper.getReplicaPageMode(getActivity()) == 1 &&
                TWUtils.isTablet(getActivity()) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (cp == null) {
            return;
        }

        if (!cp.isDailyContentPackage() || !publication.isMain()) {
            return;
        }

        InterstitialsManager.getInstance().showAd(pageIndex + 1, mAds, reverseDoublePageModeEnabled);
    }

    /**
     * Static so that any component with a Context can ask the open reader to jump to a publication
     * page. The receiver registered in onCreateView picks it up while this fragment's view exists.
     */
    public static void broadcastUpdatePage(Context context, long pageId) {
        Intent intent = new Intent();
        intent.setAction(PAGE_CHANGE_ACTION);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        context.sendBroadcast(intent);
    }

    /**
     * Every menu tracker event uses category "Open-Menu" and action "Click", and only the label
     * changes. It needs an attached activity for its context.
     */
    public void fireTrackerEvent(String label) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Open-Menu", "Click", label, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null root, so the fragment manager attaches the view later under
        // container.
        View v = inflater.inflate(R.layout.fragment_hybrid_reader, null);

        mProgressBar = v.findViewById(R.id.progress_bar_slim);
        // Shown at once; checkDownloading in onResume hides it when no download is running.
        mProgressBar.setVisibility(View.VISIBLE);

        TWApplication application = (TWApplication) getActivity().getApplicationContext();

        // The open mode must be set before logPublicationOpen, because the analytics type label
        // ("Replica" or "Nextgen") depends on it.
        mOpenMode = TWDownloadHelper.DownloadMode.fromInteger(getArguments().getInt(EXTRA_OPEN_MODE));
        mPublicationLogic.setPublicationId(getArguments().getLong(EXTRA_PUBLICATION_ID));
        mPublicationLogic.setContentPackageId(getArguments().getLong(EXTRA_CONTENTPACKAGE_ID));
        logPublicationOpen(mPublicationLogic.getPublicationId(), getContext());
        int orientation = getResources().getConfiguration().orientation;
        // Only on a first creation is a reader child added. After recreation the child fragment
        // manager restores the existing reader, so only the header and bottom bar are rebuilt
        // through updateForReaderMode.
        if (savedInstanceState == null) {
            // initPages runs before the page URIs and enrichments are read, so a landscape start
            // already uses the reordered ad pages.
            initPages();
            enableAllDeviceOrientation();
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
            ArrayList<String> pageImages = ReaderDataManager.getInstance().getPublicationPagesUris(mPublicationLogic.getPublicationId());
            Map<Integer, Object> publicationPagesEnrichment = ReaderDataManager.getInstance().getPublicationPagesEnrichment(mPublicationLogic.getPublicationId());

            // create pager fragment
            Fragment fragment = null;
            if (mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                // In PDF mode the reader opens at the publication's stored last page, which
                // trackPageOpen keeps up to date through setLastPage.
                fragment = ReaderFragment.newInstance(pageImages, publication.getLastPage(), publicationPagesEnrichment);
            } else {
                fragment = TWHtmlReaderFragment.newInsance(mPublicationLogic.getContentPackageId());
            }

            // add fragment to content
            getChildFragmentManager().beginTransaction().add(R.id.layout_content, fragment, HTML_FRAGMENT_TAG).commit();
        } else {
            Log.e(TAG, "on create UPDATE!");
            updateForReaderMode();
        }

        updateNewspaperSwitchModeView();
        getHeaderFragment().updateForOrientation(orientation);

        ReplicaLightController.getInstance().checkForDownloadSpeedLimit(getActivity());

        // The broadcast arrives on the main thread. postDelayed with a delay of 0 still defers
        // moveToPublicationPage to a later message, after onReceive has returned.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final long publicationPageId = intent.getLongExtra(EXTRA_PAGE_ID, -1);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        moveToPublicationPage(publicationPageId);
                    }
                }, 0);

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(PAGE_CHANGE_ACTION);
        // Registered on the host activity; onDestroyView must unregister it on that same activity.
        getActivity().registerReceiver(mReceiver, filter);

        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("TOReplicaReader");

        // Ads are preloaded last, after the publication id has been set, because preloadAds looks
        // up the current publication.
        preloadAds();

        return v;
    }

    /**
     * Sends one analytics event for the opened publication. name is "Main" only for the main
     * publication of a daily package and "Supplement" otherwise. type is "Replica" in PDF mode and
     * "Nextgen" in the other mode. A publication whose type equals "Supplement" in any letter case
     * is logged under its own name; any other publication is logged under the content package
     * name. Both carry the package date formatted as yyyyMMdd and the subscription reference.
     */
    private void logPublicationOpen(long publicationId, Context mContext) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, mContext);
        ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), mContext);
        String name;
        if (cp.isDailyContentPackage() && publication.isMain()) {
            name = "Main";
        } else {
            name = "Supplement";
        }
        String type = mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF ? "Replica" : "Nextgen";

        if (publication.getPublicationType().equalsIgnoreCase("Supplement")) {
            FirebaseManager.getInstance().logOpenedSupplementScreenReader(publication.getPublicationName(), sdf.format(cp.getContentPackagePublicationDate()), type, name, TWLoginHelper.getSubscriptionReference(mContext));
        } else {
            FirebaseManager.getInstance().logOpenedPublicationReader(cp.getContentPackageName(), sdf.format(cp.getContentPackagePublicationDate()), type, name, TWLoginHelper.getSubscriptionReference(mContext));
        }
    }

    /**
     * Sets the orientation lock for the reader. PDF mode follows the sensor freely on tablets but
     * is fixed to portrait on phones. The other mode is limited to the two landscape orientations.
     */
    private void enableAllDeviceOrientation() {
        if (mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            // only allow portrait for PDF mode on mobile devices, on tablets allow all
            if (TWUtils.isTablet(getActivity())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    /**
     * Phones are locked to portrait here, before any view exists. On a first creation onCreateView
     * may then change this through enableAllDeviceOrientation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!TWUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.d(TAG, "onCreate");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity is cast to SideMenuMainActivity, so this fragment only works inside
        // that activity; any other host raises ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        ((SideMenuMainActivity) getActivity()).onReady();
    }

    /**
     * Undoes the view-scoped setup. It unregisters the page receiver and detaches this fragment as
     * the bottom bar's listener, so the bar cannot call back into a fragment that has lost its
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TWHybridReaderFragment.class.getSimpleName(), "onDestroyView");

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        TWBottomBarInterface twbbi = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (twbbi != null) {
            twbbi.createViews();
            twbbi.setBottomBarChangeListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TWHybridReaderFragment.class.getSimpleName(), "onDestroy");

        if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) != null) {
            Fragment htmlPager = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
            if (htmlPager instanceof TWHtmlReaderFragment) {
            }
        }
    }

    /**
     * Stops EventBus delivery and removes the shared download listener, the counterpart of
     * onResume and checkDownloading. It also starts the application's activity transition timer.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        TWDownloadHelper.getInstance(getActivity().getApplicationContext()).removeOnDownloadHelperListenerByValue(downloadHelperListener);
        ((TWApplication) getActivity().getApplication()).startActivityTransitionTimer();
    }

    /**
     * Called only when the host activity handles configuration changes itself. Pages, header and
     * bottom bar are then rebuilt in place instead of through recreation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateForRotation();
    }

    /**
     * Finds the list index of the page whose id matches and moves the PDF reader there. Only the
     * first match is used. Nothing happens in HTML mode, when the publication or its pages are
     * missing, or when no id matches, which covers the -1 default.
     */
    private void moveToPublicationPage(long publicationPageId) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
        if (fragment instanceof ReaderFragment) {
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
            if (publication != null && publication.getPages() != null) {
                for (int i = 0; i < publication.getPages().size(); i++) {
                    PublicationPage page = publication.getPages().get(i);
                    if (page.getPublicationPageID() == publicationPageId) {
                        ((ReaderFragment) fragment).moveToPage(i);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Records the page as last read and sends page-change analytics. The content package is looked
     * up in three places in turn: local storage, then the kiosque manager, then the non-expired
     * shelf manager. In double page mode every index except 0 is tracked as a spread with the
     * following page; for example, index 3 tracks pages 3 and 4. Index 0 is treated as a single
     * page.
     */
    private void trackPageOpen(int pageIndex) {
        Fragment pdfReader = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);

        boolean isDoublePageModeEnabled = pdfReader != null &&
                pdfReader instanceof ReaderFragment &&
                ((ReaderFragment) pdfReader).getPageMode() == ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE;

        ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
        ReaderDataManager.getInstance().setLastPage(mPublicationLogic.getPublicationId(), pageIndex);

        ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), getActivity());

        if (cp == null) {
            TWKiosqueManager kiosqueManager = TWKiosqueManager.getInstance(getActivity());
            cp = kiosqueManager.getAsContentPackage(publication.getContentPackageID());
        }

        if (cp == null) {
            TWNonExpiredShelfPublicationsManager nonExpiredManager = TWNonExpiredShelfPublicationsManager.getInstance(getActivity());
            cp = nonExpiredManager.getAsContentPackage(publication.getContentPackageID());
        }

        // page becomes null when the index is past the end of the page list, and it is then passed
        // to the analytics call as null.
        PublicationPage page = publication.getPages() != null && publication.getPages().size() > pageIndex ? publication.getPages().get(pageIndex) : null;

        ReaderAnalytics.getInstance().trackReaderPageChanged(publication, pageIndex, mPageChangedInBackground);

        if (isDoublePageModeEnabled && pageIndex != 0) {
            ReaderAnalytics.getInstance().trackReaderPageChanged(publication, pageIndex + 1, mPageChangedInBackground);
            PublicationPage page2 = null;
            // The second page of the spread is included only when it exists; on the last page of
            // an odd-length list page2 stays null.
            if (publication.getPages() != null && publication.getPages().size() > (pageIndex + 1) && pageIndex + 1 > 1) {
                page2 = publication.getPages().get(pageIndex + 1);
            }

            ReaderAnalytics.getInstance().sendGotoPageDreEventForPages(cp, publication.getPublicationID(), page, page2);
        } else {
            ReaderAnalytics.getInstance().sendGotoPageDreEventForPages(cp, publication.getPublicationID(), page);
        }
    }

    /**
     * Null-safe, because download callbacks can arrive before onCreateView has run.
     */
    private void showDownloadProgress(boolean visible) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * called when the orientation is changed, rebuilds pages, header and bottom bar
     * while header and bottom bar selection updates are disabled
     */
    private void updateForRotation() {
        // The flag is set before initPages because the rebuilt reader and bottom bar may report
        // page opens during the rebuild. Those reports must keep the current selection instead of
        // jumping to a new one.
        mDisableUpdateHeaderBottom = true;
        int orientation = getResources().getConfiguration().orientation;
        initPages();
        if (mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            boolean isHtmlFragment = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment;
        }

        if (!ReaderDataManager.getInstance().isSupplement(mPublicationLogic.getPublicationId())) {
            updateForReaderMode();
        }
        updateNewspaperSwitchModeView();

        getHeaderFragment().updateForOrientation(orientation);
        // Cleared only at the end, so page opens during any of the rebuild steps above are treated
        // as rotation noise.
        mDisableUpdateHeaderBottom = false;
    }

    // =============================================================================================================
    // Header BottomBar partial frags
    // =============================================================================================================

    /**
     * Handles the event fired when the back button is clicked
     */
    public void onBackClicked(View view) {
        // Ends the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Handles the event fired when the home button is clicked
     */
    public void onHomeClicked(View view) {

        // try to find home activity

        if (TWAppManager.getHomeStyle(getActivity()) == 0) {

            // Home styles 0, 1 and 2 each start their own home activity with
            // FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, everything above
            // it is closed. Styles 4 and 5 just finish the host, and any other style value does
            // nothing.
            Intent intent = new Intent(getActivity(), TWHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (TWAppManager.getHomeStyle(getActivity()) == 1) {

            Intent intent = new Intent(getActivity(), TWHomeNewsPaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (TWAppManager.getHomeStyle(getActivity()) == 2) {

            Intent intent = new Intent(getActivity(), TWHomeArchiveSplitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (TWAppManager.getHomeStyle(getActivity()) == 4 || TWAppManager.getHomeStyle(getActivity()) == 5) {
            getActivity().finish();
        }


    }

    public void showNextSupplement() {

        // Takes the current publication's position in the package plus one and opens the
        // publication found there. If the lookup returns 0, openPublication falls back to the main
        // publication.
        long publicationId = ReaderDataManager.getInstance().getPublicationId(mPublicationLogic.getContentPackageId(), ReaderDataManager.getInstance().getPublicationPosition(mPublicationLogic.getPublicationId()) + 1);

        openPublication(publicationId);
    }

    public boolean nextPublicationAvailable() {
        // true exactly when the lookup for position plus one returns a non-zero id; 0 is the "no
        // publication at that position" result.
        return ReaderDataManager.getInstance().getPublicationId(mPublicationLogic.getContentPackageId(), ReaderDataManager.getInstance().getPublicationPosition(mPublicationLogic.getPublicationId()) + 1) != 0 ? true : false;
    }

    public void showPreviousSupplement() {
        // Mirrors showNextSupplement with position minus one and the same zero fallback to the
        // main publication.
        long publicationId = ReaderDataManager.getInstance().getPublicationId(mPublicationLogic.getContentPackageId(), ReaderDataManager.getInstance().getPublicationPosition(mPublicationLogic.getPublicationId()) - 1);
        openPublication(publicationId);
    }

    /**
     * Acts as a toggle. In a supplement it reopens the main publication that the activity
     * remembered. In the main publication it opens the supplements in the configured style: 0
     * shows a dialog, 1 starts TWSupplementsActivity, and any other style scrolls the PDF reader
     * to its supplements page. Analytics are sent only on the main-publication path.
     */
    public void openMainOrSupplements() {
        Log.d(TAG, "openMainOrSupplements");
        if (ReaderDataManager.getInstance().isSupplement(mPublicationLogic.getPublicationId())) {
            openPublication(((SideMenuMainActivity) getActivity()).getPreviousOpenedMainPublication().getPublicationID());
            fireTrackerEvent("Main");
        } else {
            if (TWAppManager.getSupplementsStyle(getActivity()) == 0) {
                showSupplementDialog();
            } else if (TWAppManager.getSupplementsStyle(getActivity()) == 1) {
                Intent i = new Intent(getActivity(), TWSupplementsActivity.class);
                i.putExtra("CONTENTPACKAGE_ID", mPublicationLogic.getContentPackageId());
                // Request code 10 is the one onActivityResult reads for supplement selections.
                startActivityForResult(i, 10);
                getActivity().overridePendingTransition(0, 0); // set transition directly
                fireTrackerEvent("Supplements");
            } else if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {
                ReaderFragment pdfReader = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
                pdfReader.moveToSupplementsPage();
            }

            ReaderAnalytics.getInstance().sendOpenMainOrSupplement(mPublicationLogic.getPublicationId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == 10) { // request for supplements
            if (resultCode == 1) { // resultCode 1 means an already downloaded supplement was clicked which needs to be opened
                // A selected id of 0 is ignored, so a result without the extra opens nothing.
                long publicationId = data.getLongExtra("SelectedPublication", 0);
                if (publicationId != 0) {
                    openSupplementWithPublicationId(publicationId);
                }

            } else if (resultCode == 2) { // resultCode 2 means that the opened supplement is not downloaded and needs to be downloaded now
                mReturningWithResult = true;
                mSupplementPublicationIdToDownload = (int) data.getLongExtra("SelectedPublication", 0);
                // The thread does no work of its own except post back to the UI thread. The
                // download dialog is therefore shown in a later UI message, after this result
                // callback has returned.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startDownloadingSupplementAfterSupplementActivityClosed();
                            }
                        });
                    }
                };
                thread.start();
            }
        } else if (requestCode == 501) {
            // Reset first so that taps on the page can open a lightbox again. The current page is
            // then tracked again because the reader is visible once more.
            mArticleLightboxOpened = false;
            ReaderFragment pdfReader = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
            if (pdfReader != null) {
                trackPageOpen(pdfReader.getCurrentPageIndex());
            }

            if (resultCode == 502) {
                int contentID = data.getIntExtra("contentID", 0);
                if (contentID != 0) {
                    openEnrichment(contentID);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the download dialog only when a supplement result is pending with a non-zero id; the
     * pending flag is cleared in every case. Content package id 0 is passed, and the supplement is
     * identified by its publication id alone.
     */
    public void startDownloadingSupplementAfterSupplementActivityClosed() {
        Log.d(TAG, "startDownloadingSupplementAfterSupplementActivityClosed!");
        if (mReturningWithResult != false && mSupplementPublicationIdToDownload != 0) {
            showDialogDownloadEdition(0, mSupplementPublicationIdToDownload, false, getResources().getString(R.string.supplement), true);
        }
        mReturningWithResult = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // EventBus registration is paired with the unregister in onPause, so onEventMainThread is
        // delivered only while the fragment is resumed.
        if (!EventBus.getDefault().isRegistered(getActivity())) {
            EventBus.getDefault().register(this);
        }
        // only check after download if dialog is not yet been shown
        if (mDownloadOptionalDialog == null) {
            checkDownloading();
        }
    }

    /**
     * EventBus calls this by its name on the main thread for each DownloadSpeedLimitExceededEvent
     * posted while the fragment is registered.
     */
    public void onEventMainThread(ReplicaLightController.DownloadSpeedLimitExceededEvent event) {
        ReplicaLightController.getInstance().handleDownloadSpeedLimitEvent(getActivity(), event);
    }

    /**
     * Shows at most one download dialog. Any earlier dialog under "new_edition_dialog" is
     * dismissed first, allowing state loss so this also works after state has been saved. The
     * content package goes through the same three lookups as trackPageOpen. A found package
     * overrides a non-null description: a format starting with "Extra" gives the extra-edition
     * text, and any other format gives the new-edition text. Of the listener callbacks, only
     * openReplicaReaderWithPublicationId does anything: it closes the dialog and opens that
     * publication here.
     */
    private void showDialogDownloadEdition(final int contentPackageId, final int publicationId, boolean isModal, String description, boolean showPostponeButton) {
        Log.d(TAG, "showDialogNewCP!!");

        final FragmentManager fragmentManager = getChildFragmentManager();

        Fragment prev = getChildFragmentManager().findFragmentByTag("new_edition_dialog");

        if (prev != null) {
            ((TWDownloadEditionDialogFragment) prev).dismissAllowingStateLoss();
        }

        ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, getActivity());
        if (cp == null) {
            cp = TWKiosqueManager.getInstance(getActivity()).getAsContentPackage(contentPackageId);
        }
        if (cp == null) {
            cp = TWNonExpiredShelfPublicationsManager.getInstance(getActivity()).getAsContentPackage(contentPackageId);
        }
        if (cp != null && description != null) {
            if (cp.getContentPackageFormat().startsWith("Extra")) {
                description = getResources().getString(R.string.extra_edition);
            } else {
                description = getResources().getString(R.string.new_edition_available);
            }
        }
        final TWDownloadEditionDialogFragment newEditionDialog = TWDownloadEditionDialogFragment.newInstance(contentPackageId, publicationId, description, isModal, false, showPostponeButton, false);
        newEditionDialog.setNewEditionListener(new TWDownloadEditionDialogFragment.NewEditionListener() {

            @Override
            public void onInAppPurchaseSuccess(ContentPackage contentPackage) {

            }

            @Override
            public void openReplicaReaderWithPublicationId(int publicationId) {
                if (newEditionDialog != null) {
                    newEditionDialog.dismissAllowingStateLoss();
                }

                openPublication(publicationId);
            }

            @Override
            public void openNextGenReader() {
            }

            @Override
            public void onOpenContentPackage(int contentPackageId) {
            }


        });

        newEditionDialog.show(fragmentManager, "new_edition_dialog");

    }

    public void openSupplementWithPublicationId(long publicationId) {
        openPublication(publicationId);
    }

    public void downloadSupplementWithPublicationId(long publicationId) {
        // Looks up the stored publication and starts the download with a progress dialog, without
        // the initializer step that the dialog and category paths run first.
        startDownloadOptionalPublication(PublicationHelper.publicationForPublicationId(publicationId, getActivity()));
    }

    /**
     * Lists the supplements of the current package in a dialog. The second argument to the helper
     * is true in every mode except PDF. An empty or null list only shows a toast. Tapping a
     * downloaded supplement opens it. Tapping one that is not downloaded runs
     * TWDownloadInitializerHelper first and downloads only after it succeeds. That initializer is
     * skipped with a toast while another download is running, because only one download at a time
     * is allowed.
     */
    public void showSupplementDialog() {

        fireTrackerEvent("Bijlagen");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Kies een bijlage");

        final ListView modeList = new ListView(getActivity());
        final ArrayList<ContentPackagePublication> mSupplements = PublicationHelper.supplementPublicationsForContentPackage(ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId()), mOpenMode != TWDownloadHelper.DownloadMode.DownloadModePDF);

        if (!(mSupplements != null && mSupplements.size() > 0)) {
            TWToastUtil.showTWToast(getActivity(), R.string.no_supplements_found);
            return;
        }

        final TWSupplementsAdapter modeAdapter = new TWSupplementsAdapter(getActivity());
        modeAdapter.setData(mSupplements);
        modeList.setAdapter(modeAdapter);
        builder.setView(modeList);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                dialog.dismiss();
                final ContentPackagePublication publication = (ContentPackagePublication) modeAdapter.getItem(position);
                if (publication.getDownloaded()) {
                    AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Bijlage", "Click", "Open", 0);
                    // if downloaded open supplement
                    openPublication(publication.getPublicationID());
                } else {
                    AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Bijlage", "Click", "Download", 0);
                    // if not downloaded first do initialize check, then download
                    TWDownloadInitializerHelper initializerHelper = new TWDownloadInitializerHelper(getActivity(), (int) publication.getContentPackageID());
                    initializerHelper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {

                        @Override
                        public void onInitizalierDidSucceed() {
                            TWHybridReaderFragment.this.startDownloadOptionalPublication(publication);
                        }

                        @Override
                        public void onApiException(TWApiException apiException) {
                            TWToastUtil.showTWToast(getActivity(), R.string.download_failed);
                        }
                    });
                    // only enable initializer when not downloading already
                    boolean alreadyDownloading = ((TWApplication) getActivity().getApplicationContext()).isDownloading();
                    if (alreadyDownloading) {
                        TWToastUtil.showTWToast(getActivity(), R.string.downloading_only1);
                    } else {
                        initializerHelper.prepareDownload();
                    }
                }
            }
        });
    }

    /**
     * Can return null when no fragment with the header id is attached to the child fragment
     * manager.
     */
    private TWHeaderBaseFragment getHeaderFragment() {
        return (TWHeaderBaseFragment) this.getChildFragmentManager().findFragmentById(R.id.headerFragment);
    }

    // =============================================================================================================
    // download stuff
    // =============================================================================================================
    TWDownloadHelper.onDownloadHelperListener<TWHybridReaderFragment> downloadHelperListener = new TWDownloadHelper.onDownloadHelperListener<TWHybridReaderFragment>(this) {
        @Override
        public void onDownloadProgress(float progress, int max, String message) {
            // The float progress is truncated to int for the progress bar; for example, 42.9 shows
            // as 42.
            mProgressBar.setProgress((int) progress);
            setBottomBarDownloadFinished(false);
        }

        @Override
        public void onDownloadCompleted() {
            showDownloadProgress(false);
            evaluateSwitchButton();
            setBottomBarDownloadFinished(true);
        }

        @Override
        public void onPdfDownloadComplete() {
        }

        @Override
        public void onToDownloadComplete() {
        }

        @Override
        public void onDownloadFailed(TWApiException apiException) {
            if (apiException != null) {
                Log.d(TAG, "download failed: " + apiException.getMessage());
                // The toast is shown only when an exception is given.
                TWToastUtil.showTWToast(getActivity(), apiException.getMessage());
            }
            showDownloadProgress(false);
            evaluateSwitchButton();
            setBottomBarDownloadFinished(true);
        }


    };
    /**
     * Three outcomes. With no download running, the UI is set to finished. A newsstand download is
     * left alone with no progress shown. Any other running download shows the slim bar and
     * attaches the shared listener, which onPause removes again.
     */
    protected void checkDownloading() {
        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());
        boolean isDownloading = ((TWApplication) getActivity().getApplicationContext()).isDownloading();
        if (isDownloading) {
            if (downloadHelper.isNewsstandDownload()) {
                // newsstand download in progress, nothing to show here
            } else {
                showDownloadProgress(true);
                downloadHelper.addOnDownloadHelperListener(downloadHelperListener);
            }
        } else {
            showDownloadProgress(false);
            evaluateSwitchButton();
            setBottomBarDownloadFinished(true);
        }
    }

    /**
     * Null-safe, because the bottom bar fragment may not be attached yet when download callbacks
     * arrive.
     */
    private void setBottomBarDownloadFinished(boolean finished) {
        TWBottomBarInterface bottomBarInterface = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (bottomBarInterface != null) {
            bottomBarInterface.setDownloadFinished(finished);
        }
    }

    // =============================================================================================================
    // open publication
    // =============================================================================================================

    private void openPublication(long publicationId) {
        // Switches this fragment to another publication of the same package. It sets the id, logs
        // the open, lets the activity remember the previous publication, then rebuilds the pages
        // and puts a fresh PDF reader in place. Id 0 means the main publication. Whatever reader
        // was showing before, the result is a ReaderFragment, while mOpenMode stays unchanged.
        Log.e(TAG, "open supplement publication " + publicationId);
        mPublicationLogic.setPublicationId(publicationId);
        logPublicationOpen(mPublicationLogic.getPublicationId(), getContext());

        ((SideMenuMainActivity) getActivity()).savePreviousOpenedPublication();

        if (publicationId != 0) {
            initPages();
            openPdfFragment(publicationId);
        } else { // when publication id is zero, get the main publication
            initPages();
            ContentPackagePublication mainPublication = ReaderDataManager.getInstance().getMainContentPackagePublication(mPublicationLogic.getContentPackageId());
            openPdfFragment(mainPublication.getPublicationID());
        }
        updateNewspaperSwitchModeView();
    }

    /**
     * Sets the read flag on the entity, stores it with update(), then broadcasts
     * UPDATE_SUPPLEMENTS_BADGE so that supplement badges can refresh.
     */
    private void updatePublicationAsRead(ContentPackagePublication publication) {
        Log.e(TAG, "updatePublicationAsRead " + publication.getPublicationID());
        publication.setRead(true);
        publication.update();
        Intent intent = new Intent();
        intent.setAction(TWHybridReaderFragment.UPDATE_SUPPLEMENTS_BADGE);
        getActivity().sendBroadcast(intent);
    }

    public void categoryClicked(TWSection section) {
        categoryClicked(section, false);
    }

    /**
     * Supplement sections are resolved through the local publication table by publication id. A
     * downloaded publication whose title format equals the tablet-optimized mode string opens in
     * the activity's next-gen reader; any other downloaded one opens here. A publication that is
     * not downloaded goes through the download path. When the publication is missing locally and
     * the section is a non-expired shelf supplement, only the publication list is downloaded, and
     * then the lookup is tried again. Other sections jump to a page by their name.
     */
    public void categoryClicked(TWSection section, boolean fromTelLayout) {
        fireTrackerEvent("Sectie");
        Log.e(TAG, "section " + section.getName() + " supplement " + section.isSupplement());
        if (section.isSupplement()) {
            TWApplication application = (TWApplication) getActivity().getApplicationContext();
            // limit(1) before unique() returns a single row even if the id occurs more than once.
            final ContentPackagePublication publication = application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.PublicationID.eq(section.getPublicationId())).limit(1).unique();

            if (publication != null) {
                if (!publication.getDownloaded()) {
                    Log.d(TAG, "publication is not downloaded, check nextgen version");
                    // start download
                    handleNotDownloadedSupplementInCategoryView(publication);
                } else {
                    if (publication.getPublicationTitleFormat().equals(ContentPackageHelper.stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, getActivity()))) {
                        // open nextgen
                        ((SideMenuMainActivity) getActivity()).openNextGenReader();
                    } else {
                        openPublication(publication.getPublicationID());
                    }
                }
            } else {
                if (section.isNonexpiredSelfDateSupplement()) {
                    // open nonexpired
                    TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(getActivity());

                    downloadHelper.setOnDownloadContentPackagePublicationListener(new TWDownloadHelper.onDownloadContentPackagePublicationListener() {
                        @Override
                        public void onDownloadFailed(TWApiException apiException) {
                            Log.e(TAG, apiException.getMessage());
                        }

                        @Override
                        public void onDownloadCompleted() {
                            // Reads the publication again after the list download, because before
                            // it there was no local row. A row that still does not exist is
                            // ignored.
                            ContentPackagePublication newPublication = PublicationHelper.publicationForPublicationId(section.getPublicationId(), getActivity());
                            if (newPublication != null) {
                                if (newPublication.getDownloaded()) {
                                    openPublication(newPublication.getPublicationID());
                                } else {
                                    // not downloaded
                                    handleNotDownloadedSupplementInCategoryView(newPublication);
                                }
                            }
                        }
                    });
                    downloadHelper.downloadOnlyPublicationList((int) section.getContentPackageId());
                }
            }

        } else {
            if (fromTelLayout) {
                categoryClickedWithText(section.getName(), fromTelLayout);
            } else {
                categoryClickedWithText(section.getName());
            }
        }
    }

    /**
     * If the publication is already downloaded, it is handed to the activity's next-gen reader.
     * Otherwise the same initializer-then-download sequence as showSupplementDialog runs, ending
     * in downloadSupplementWithPublicationId. The initializer is again skipped with a toast while
     * another download is running.
     */
    protected void handleNotDownloadedSupplementInCategoryView(final ContentPackagePublication publication) {
        if (publication != null && publication.getDownloaded()) {
            Log.d(TAG, "open NextGen");
            ((SideMenuMainActivity) getActivity()).openNextGenReader();
        } else {
            Log.d(TAG, "NextGen is not available, download publication");
            // if not downloaded first do initialize check, then download
            TWDownloadInitializerHelper initializerHelper = new TWDownloadInitializerHelper(getActivity(), (int) publication.getContentPackageID());
            initializerHelper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {

                @Override
                public void onInitizalierDidSucceed() {
                    TWHybridReaderFragment.this.downloadSupplementWithPublicationId(publication.getPublicationID());
                }

                @Override
                public void onApiException(TWApiException apiException) {
                    TWToastUtil.showTWToast(getActivity(), R.string.download_failed);
                }
            });
            // only enable initializer when not downloading already
            boolean alreadyDownloading = ((TWApplication) getActivity().getApplicationContext()).isDownloading();
            if (alreadyDownloading) {
                TWToastUtil.showTWToast(getActivity(), R.string.downloading_only1);
            } else {
                initializerHelper.prepareDownload();
            }
        }
    }

    public void categoryClickedWithText(String name) {
        categoryClickedWithText(name, false);
    }

    /**
     * Two names are handled before any page lookup. "bijlagen" in any letter case opens the
     * supplements dialog. "ds2" in PDF mode opens the publication named "DS2" when the package has
     * one, and otherwise falls through to the page lookup. getPageIndexForCategory returns -1 when
     * no page has that category, which only logs a warning. In the non-PDF mode the static
     * TWHtmlReaderFragment.moveToPage is used. In PDF mode the child reader moves, and calls from
     * the tel layout also send a Firebase click event.
     */
    public void categoryClickedWithText(String name, boolean fromTelLayout) {

        // when clicked on bijlagen open supplement dialog
        if (name.equalsIgnoreCase("bijlagen")) {
            showSupplementDialog();
            return;
        } else if (name.equalsIgnoreCase("ds2") && mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            ContentPackagePublication pubWithName = PublicationHelper.publicationWithName(ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId()), "DS2");
            if (pubWithName != null) {
                openPublication(pubWithName.getPublicationID());
                return;
            }
        }

        int pageForSection = ReaderDataManager.getInstance().getPageIndexForCategory(mPublicationLogic.getPublicationId(), name);
        // if section was found move to page index, otherwise log a warning
        if (pageForSection != -1) {
            if (mOpenMode != TWDownloadHelper.DownloadMode.DownloadModePDF) {
                TWHtmlReaderFragment.moveToPage(pageForSection);
            } else {
                boolean isPdfReader = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment;
                if (isPdfReader) {
                    ReaderFragment pdfReader = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
                    if (pdfReader != null) {
                        pdfReader.moveToPage(pageForSection);

                        if (fromTelLayout) {

                            FirebaseManager.getInstance().logTelClickEvent(name, "lineaire");

                        }
                    }
                }
            }

        } else {
            Log.w(TAG, getString(R.string.no_page_for_category));
        }
    }

    // creates a ReaderPager Fragment, when quitting supplement view and returning to main cp, the fragment needs to be recreated
    private void openPdfFragment(long publicationId) {

        // replace() removes whatever reader is under the tag, HTML or PDF, and adds the new one.
        // commitAllowingStateLoss keeps the commit from throwing when state has already been
        // saved, and any IllegalStateException from building the transaction is caught, leaving
        // the old reader in place.
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The new reader starts at the publication's stored last page, as in onCreateView.
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(publicationId);
            ArrayList<String> pdfImages = ReaderDataManager.getInstance().getPublicationPagesUris(publicationId);
            Map<Integer, Object> publicationPagesEnrichment = ReaderDataManager.getInstance().getPublicationPagesEnrichment(publicationId);
            ReaderFragment fragment = ReaderFragment.newInstance(pdfImages, publication.getLastPage(), publicationPagesEnrichment);

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.replace(R.id.layout_content, fragment, HTML_FRAGMENT_TAG);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            new TWApiException(e.getMessage());
        }

    }

    // marks the publication as read, reorders ads for landscape mode, rebuilds header and bottom bar and checks if the switch button needs to be shown
    private void initPages() {
        // Marking as read and reordering are inside one try, so a failure there is only printed
        // and the header, bottom bar and switch button are still refreshed below.
        try {
            updatePublicationAsRead(ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId()));
            // the pages as stored, so that landscape reorders the ads once and portrait not at all
            ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId()).resetPages();
            // The order is reset first and then reordered only in landscape. Repeated rotations
            // therefore never stack reorderings, and portrait always shows the stored order.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeAdvertisementOrderingInLandscapeMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateForReaderMode();
        evaluateSwitchButton();
    }

    /**
     * In landscape mode, swaps the page number of every ad page
     * with the page number of the page before it.
     */
    private void changeAdvertisementOrderingInLandscapeMode() {

        // Walks the live page list of ReaderDataManager and replaces entries in place with
        // PublicationPageDaoLess objects. For an ad at index i with page number n, the ad gets n -
        // 1 and the entry at i - 1 gets n. For example, an ad at index 5 numbered 6 becomes 5, and
        // the page at index 4 becomes 6.
        for (int i = 0; i < ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId()).size(); i++) {
            PublicationPage page = ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId()).get(i);
            if (page.getPageCategory().equals("Ad")) {

                PublicationPageDaoLess pageDaoLess = PublicationPageDaoLess.create(page);
                int pageNumber = page.getPageNumber();
                pageDaoLess.setPageNumber(pageNumber - 1);
                ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId()).set(i, pageDaoLess);

                int pageNumberBefore = pageNumber;
                PublicationPageDaoLess pageBeforeDaoLess = PublicationPageDaoLess.create(ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId()).get(i - 1));
                pageBeforeDaoLess.setPageNumber(pageNumberBefore);
                ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId()).set(i - 1, pageBeforeDaoLess);
            }
        }
    }

    /**
     * Rebuilds the header categories for the current mode: PDF mode uses PDF categories, and every
     * other mode uses the tablet-optimized ones. It then rebuilds the bottom bar views and
     * registers this fragment as the slider listener again, since createViews runs before the
     * listener is set.
     */
    public void updateForReaderMode() {
        Log.e(TAG, "updateForReaderMode!");
        // generates categories for header and bijlagen bottombar
        TWHeaderBaseFragment headerViewFragment = getHeaderFragment();
        if (headerViewFragment != null) {
            if (mOpenMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                headerViewFragment.createCategories(TWDownloadHelper.DownloadMode.DownloadModePDF);
            } else {
                headerViewFragment.createCategories(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized);
            }
        }

        TWBottomBarInterface bottomBarInterface = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (bottomBarInterface != null) {
            bottomBarInterface.createViews();
            bottomBarInterface.setBottomBarChangeListener(TWHybridReaderFragment.this);
        }
    }

    /**
     * Handles the "Page Opened" event.
     */
    @Override
    public void onPageOpened(int pageIndex) {
        Log.e(TAG, "onPageOpened " + pageIndex);
        // Runs every step for each opened page in a fixed order: bottom bar selection, header
        // category, analytics and last-page storage, then an interstitial. An
        // IndexOutOfBoundsException from any of them is only printed, so a bad index cannot crash
        // the reader.
        try {
            TWBottomBarInterface bottomBarInterface = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
            // During rotation the bar is told to select its own current position, so the rebuild
            // keeps the existing selection.
            if (mDisableUpdateHeaderBottom) {
                bottomBarInterface.updateSelectedPosition(bottomBarInterface.getCurrentPosition());
            } else {
                bottomBarInterface.updateSelectedPosition(pageIndex);
            }

            updateCategoryInHeaderBar(pageIndex);
            trackPageOpen(pageIndex);

            showAd(pageIndex);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handle clicks to replica pad articles and advertisements.
     */
    @Override
    public void onPageClicked(int pageIndex, PointF origin, PointF location) {
        // A tap is handled in priority order. First comes the article under the tap, opened in the
        // lightbox when its content exists and has a text or image item with a non-empty body.
        // Next, where multiple PDF articles are enabled, the page's article list is used, opened
        // directly only when it holds exactly one article. Then the first "ad/url" item of the
        // tapped article is opened. If none of these apply, the no-article image is shown.
        ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
        PublicationPage currentPage;

        // Negative indexes and indexes past the last page are ignored, as is a tap when no
        // publication is loaded.
        if (publication == null || publication.getPages().size() <= pageIndex || pageIndex < 0) {
            return;
        }
        currentPage = publication.getPages().get(pageIndex);

        // Retrieve article at tap location.
        PublicationPageContent article = ReaderHelper.getInstance(getContext()).getArticleAtCoordinates(origin, location, currentPage);

        List<ContentItem> enrichmentItems = null;
        ContentItem enrichmentItem = null;
        ContentItem enrichmentImageItem = null;

        if (article != null) {
            // The three lookups run only when an article was hit; without one they stay null, and
            // only the multiple-article branch or the no-article image can apply.
            enrichmentItems = ContentHelper.getContentItemsForContentType(article.getContentID(), "ad/url", getContext());
            enrichmentItem = ContentHelper.getTextContentItem(article.getContentID(), getContext());
            enrichmentImageItem = ContentHelper.getImageContentItem(article.getContentID(), getContext());
        }

        if (article != null && ContentHelper.getContentForContentID(article.getContentID(), getContext()) != null &&
                ((enrichmentItem != null && !enrichmentItem.hasEmptyHtmlBody()) || (enrichmentImageItem != null && !enrichmentImageItem.hasEmptyHtmlBody()))) {

            openArticleLightBox(article.getContentID(), currentPage.getPublicationPageID(), currentPage.getPublicationID(), currentPage.getPageCategory());

        } else if (getActivity() != null && TWAppManager.pdfMultipleArticlesAvailable(getActivity())) {

            ArrayList<PublicationPageContent> articles = PublicationPageHelper.getArticlesForPage(currentPage, getActivity());
            // With two or more articles the page is ambiguous, so the no-article image is shown
            // instead of a list.
            if (articles != null && articles.size() > 0) {
                // open directly when the page has exactly one article
                if (articles.size() == 1) {
                    openArticleLightBox(articles.get(0).getContentID(), currentPage.getPublicationPageID(), currentPage.getPublicationID(), currentPage.getPageCategory());
                } else {
                    ReaderHelper.getInstance(getContext()).showNoArticleFoundImage();
                }
            } else {
                ReaderHelper.getInstance(getContext()).showNoArticleFoundImage();
            }
        } else if (enrichmentItems != null && enrichmentItems.size() > 0) {
            openEnrichmentUrlWithAdditionalParameters(enrichmentItems.get(0).getContentItemUrl());
        } else {

            ReaderHelper.getInstance(getContext()).showNoArticleFoundImage();

        }
    }




    /**
     * The category in the header view is to be updated, this extracts the category from the pageNumber
     */
    private void updateCategoryInHeaderBar(int pageIndex) {
        // Selects the header category of the opened page; an index past the end of the page list
        // or a page with a null category changes nothing. In a supplement with category style 0
        // every page maps to "Bijlagen". During rotation the header keeps its current category
        // instead.
        ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
        List<PublicationPage> pageList = ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId());
        if (pageList != null) {
            TWHeaderBaseFragment headerView = getHeaderFragment();

            if ((pageIndex < pageList.size())) {

                String pageCategory = pageList.get(pageIndex).getPageCategory();

                if (pageCategory != null) {
                    if (ReaderDataManager.getInstance().isSupplement(mPublicationLogic.getPublicationId()) && TWAppManager.getCategoryStyle(getActivity()) == 0) {
                        pageCategory = "Bijlagen";
                    }
                    if (mDisableUpdateHeaderBottom) {
                        headerView.selectCategory(headerView.getCurrentCategory());
                    } else {
                        headerView.selectCategory(pageCategory);
                    }
                }
            }
        }
    }

    /**
     * The current shown publication
     */
    public ContentPackagePublication getPublication() {
        return ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic.getPublicationId());
    }

    /**
     * The current shown content package
     */
    public ContentPackage getContentPackage() {
        return ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId());
    }

    /**
     * The pages of the current publication
     */
    public List<PublicationPage> getPublicationPagesList() {
        return ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic.getPublicationId());
    }


    /**
     * The contentPackage format
     */
    public String getContentpackageFormat() {
        // Throws NullPointerException when ReaderDataManager has no package for the current id.
        ContentPackage contentPackage = ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId());
        return contentPackage.getContentPackageFormat();
    }

    /**
     * Hides the switch button first, so it stays hidden when the package is missing. It is shown
     * only when the main publication for this package and the current open mode exists and
     * ContentPackageHelper reports it viewable. The switch button image is refreshed at the end.
     */
    private void evaluateSwitchButton() {
        final TWHeaderBaseFragment headerFragment = getHeaderFragment();
        if (headerFragment != null) {
            headerFragment.showSwitchButton(false);
        }

        if (ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId()) == null) {
            return;
        }

        ContentPackagePublication replicaPublication = ContentPackageHelper.mainPublicationForContentPackage(mPublicationLogic.getContentPackageId(), mOpenMode, getActivity());
        boolean otherModeIsDownloaded = replicaPublication != null && ContentPackageHelper.isPublicationViewable(replicaPublication, getActivity());
        if (otherModeIsDownloaded) {
            if (headerFragment != null) {
                headerFragment.showSwitchButton(true);
            }
        } else {
            if (headerFragment != null) {
                headerFragment.showSwitchButton(false);
            }
        }
        updateNewspaperSwitchModeView();
    }

    /**
     * Handle tap in switch mode button.
     */
    public void switchPageMode(View view) {

        // Flips the stored replica page mode between 0 and 1 and saves it. The reader, the header
        // button and the pager data are then updated to match. For example, a stored 0 becomes 1,
        // which tracks "SwitchReplicaSpread" and sends "2 pages" to Firebase. Nothing happens
        // unless a PDF reader is showing.
        if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {

            ReaderFragment pager = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);

            if (pager != null) {

                int pageMode = TWPreferencesHelper.getReplicaPageMode(getActivity()) == 0 ? 1 : 0;

                TWPreferencesHelper.setReplicaPageMode(pageMode, getActivity());
                pager.updateForPageMode(pageMode);
                getHeaderFragment().updatePageModeButton(pageMode);
                pager.notifyDataSetChanged();
                if (pageMode == 1) {
                    fireTrackerEvent("SwitchReplicaSpread");
                } else {
                    fireTrackerEvent("SwitchReplicaSingle");
                }
                // log the switch between single and double page mode
                FirebaseManager.getInstance().logModifReglage("Changement mode paysage", pageMode == 0 ? "1 page" : "2 pages");
            }
        }
    }

    /**
     * Applies the stored page mode to the PDF reader without flipping it, for example after the
     * preference was changed elsewhere. Unlike switchPageMode(View), it leaves the header button
     * and pager data as they are.
     */
    public void switchPageMode() {

        if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {

            ReaderFragment pager = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);

            if (pager != null) {

                int pageMode = TWPreferencesHelper.getReplicaPageMode(getActivity());

                pager.updateForPageMode(pageMode);

                if (pageMode == 1) {
                    fireTrackerEvent("SwitchReplicaSpread");
                } else {
                    fireTrackerEvent("SwitchReplicaSingle");
                }
            }
        }
    }

    private void updateNewspaperSwitchModeView() {
        final TWHeaderBaseFragment headerFragment = getHeaderFragment();
        if (headerFragment != null) {
            // The header receives true for every mode except PDF and picks its switch button image
            // from that.
            headerFragment.changeSwitchButtonImage(mOpenMode != TWDownloadHelper.DownloadMode.DownloadModePDF);
        }

    }

    /**
     * Downloads one publication while a non-cancelable horizontal progress dialog blocks the
     * screen. On completion the publication is marked downloaded in the DAO, a toast is shown and
     * the publication opens here. On failure the exception message is shown, when there is one,
     * and the dialog is closed. Both outcomes reset mDownloadOptionalDialog to null, so onResume's
     * checkDownloading runs again later.
     */
    private void startDownloadOptionalPublication(final ContentPackagePublication publication) {
        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());
        mDownloadOptionalDialog = new ProgressDialog(getActivity());
        mDownloadOptionalDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadOptionalDialog.setMessage("Downloading " + publication.getPublicationName());
        mDownloadOptionalDialog.setCancelable(false);
        mDownloadOptionalDialog.show();
        downloadHelper.startDownloadPublication(publication, new TWDownloadHelper.onDownloadHelperListener<TWHybridReaderFragment>(this) {

            /**
             * Triggered during each download cycle to let the user know the download progress.
             * @param value Cumulative progress value from <code>0f</code> to <code>total</code>.
             * @param total Total progress value.
             * @param message Current download state.
             */
            @Override
            public void onDownloadProgress(float value, int total, String message) {
                ((TWHybridReaderFragment) getParent()).mDownloadOptionalDialog.setProgress((int) value);
                ((TWHybridReaderFragment) getParent()).mDownloadOptionalDialog.setMax(total);
            }

            /**
             * Triggered when the download is completed, marks the publication as downloaded
             * and opens it.
             */
            @Override
            public void onDownloadCompleted() {
                // Dismissal can throw if the host window is already gone; the exception is
                // swallowed so the publication is still saved as downloaded and opened.
                try {
                    mDownloadOptionalDialog.dismiss();
                    mDownloadOptionalDialog = null;
                } catch (Exception e) {
                    new TWApiException(e.getMessage());
                }

                ContentPackagePublicationDao publicationDao = ((TWApplication) getActivity().getApplicationContext()).daoSession.getContentPackagePublicationDao();
                // The downloaded flag is stored before openPublication, so supplement lists read
                // later see this publication as downloaded.
                publication.setDownloaded(true);
                publicationDao.update(publication);

                TWToastUtil.showTWToast(getActivity(), R.string.download_finished);

                openPublication(publication.getPublicationID());

            }

            @Override
            public void onToDownloadComplete() {

            }

            @Override
            public void onPdfDownloadComplete() {
            }

            @Override
            public void onDownloadFailed(TWApiException apiException) {
                if (apiException != null) {
                    TWToastUtil.showTWToast(getActivity(), apiException.getMessage());
                }
                mDownloadOptionalDialog.dismiss();
                mDownloadOptionalDialog = null;
            }

        });
    }

    public int getPublicationPosition() {
        return ReaderDataManager.getInstance().getPublicationPosition(mPublicationLogic.getPublicationId());
    }

    public void articlePopupClosed() {
        // The cast happens before the null check; it works because findFragmentByTag returns null
        // when no child has the tag, and the cast of null succeeds.
        ReaderFragment pdfReader = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
        if (pdfReader != null) {
            if (pdfReader instanceof ReaderFragment) {
                pdfReader.articlePopupClosed();
            }
        }
    }

    /**
     * Opens any URL in the app's own TWWebviewActivity, not in an external browser.
     */
    protected void openUrl(String url) {
        Intent intent = new Intent(getActivity(), TWWebviewActivity.class);
        intent.putExtra(TWWebviewActivity.WEB_URL, url);
        startActivity(intent);
    }


    @Override
    public void openEnrichment(final int contentID) {
        AnalyticsUtils.getInstance(getActivity()).trackEvent(getString(R.string.enrichmet_dialog_title), "click", "OpenEnrichmentCallOut", 0);
        List<ContentItem> contentItems = PublicationPageHelper.getExtraContentItemsForContentID(contentID, null, getActivity());
        Log.d(TAG, "content items " + contentItems.size());

        // This Firebase event is sent for every enrichment open, before the item type is known.
        FirebaseManager.getInstance().logTelClickEvent("video_launch", "lightbox");

        if (contentItems != null) {
            if (contentItems.size() > 1) {
                final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
                myDialog.setTitle(getString(R.string.enrichmet_dialog_title));
                ListView list = new ListView(getActivity());

                myDialog.setView(list);

                final TWEnrichmentsAdapter adapter = new TWEnrichmentsAdapter(getActivity(), contentItems);
                list.setAdapter(adapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "object " + parent.getAdapter().getItem(position));
                        myDialog.dismiss();
                        ContentItem item = (ContentItem) parent.getAdapter().getItem(position);
                        showEnrichmentForContentItem(item, contentID, position);
                    }
                });

                myDialog.show();
            } else if (contentItems.size() == 1) {
                ContentItem item = contentItems.get(0);
                showEnrichmentForContentItem(item, contentID, 0);
            }
        }
    }

    /**
     * Delegates to openUrl with the URL unchanged.
     */
    public void openUrlWithToken(String urlWithToken) {

        openUrl(urlWithToken);
    }

    /**
     * When ConsentHelper requires consent for the URL, it appends a consent query parameter: "yes"
     * when all required purposes are enabled, otherwise "no". For example, a query of a=1 becomes
     * a=1&consent=yes. The token check then runs on that extended URL and chooses openUrlWithToken
     * or openUrl.
     */
    private void openEnrichmentUrlWithAdditionalParameters(String url) {

        String finalURL = url;

        // Add Consent preferences
        if (ConsentHelper.isConsentRequiredForUrl(getContext(), url)) {
            String consentValue = ConsentHelper.areAllRequiredPurposesEnabled(getContext()) ? "yes" : "no";
            Uri builtUri = Uri.parse(url).buildUpon().
                    appendQueryParameter("consent", consentValue).
                    build();

            finalURL = builtUri.toString();
        }

        // Open with token (if required)
        if (EnrichmentHelper.isTokenRequiredForUrl(getContext(), finalURL)) {

            openUrlWithToken(finalURL);

        } else {
            openUrl(finalURL);
        }
    }

    private void showEnrichmentForContentItem(ContentItem item, int contentID, int position) {

        // Types are compared ignoring case. A type other than the four listed opens nothing.
        if (item.getContentType().equalsIgnoreCase("ad/url")) {
            showLinkForContentItem(item);
        } else if (item.getContentType().equalsIgnoreCase("video/url")) {
            showVideoForContentItem(item);
        } else if (item.getContentType().equalsIgnoreCase("image/url")) {
            showImagesForEnrichment(item, contentID);
        } else if (item.getContentType().equalsIgnoreCase("ContentItemImageEnrichment")) {
            showInternalImagesForEnrichment(item, contentID);
        }

    }

    private void showVideoForContentItem(ContentItem item) {
        AnalyticsUtils.getInstance(getActivity()).trackEvent(getString(R.string.enrichmet_dialog_title), "click", "OpenEnrichmentVideo", 0);
        openEnrichmentUrlWithAdditionalParameters(item.getContentItemUrl());
    }

    /**
     * Shows a link contentItem within the webview activity
     */
    private void showLinkForContentItem(ContentItem item) {
        AnalyticsUtils.getInstance(getActivity()).trackEvent(getString(R.string.enrichmet_dialog_title), "click", "OpenEnrichmentWeb", 0);
        openEnrichmentUrlWithAdditionalParameters(item.getContentItemUrl());

    }

    /**
     * Turns every "image/url" item of the content into an online TWContentItem with its byline as
     * text, and opens the image viewer. open_index is the list index of the last item whose
     * content id matches the tapped item, and 0 when none match.
     */
    private void showImagesForEnrichment(ContentItem item, int contentID) {

        AnalyticsUtils.getInstance(getActivity()).trackEvent(getString(R.string.enrichmet_dialog_title), "click", "OpenEnrichmentImage", 0);
        List<ContentItem> contentItems = PublicationPageHelper.getExtraContentItemsForContentID(contentID, "image/url", getActivity());

        if (contentItems != null) {
            int imagePosition = 0;
            ArrayList<TWContentItem> images = new ArrayList<>();

            for (int i = 0; i < contentItems.size(); i++) {
                ContentItem contentItem = contentItems.get(i);
                TWContentItem twItem = new TWContentItem(contentItem.getContentItemId());
                twItem.setContentType("ContentItemImage");
                twItem.setContentItemUrl(contentItem.getContentItemUrl());
                twItem.setOnlineImage(true);
                twItem.setHtmlText(contentItem.getByline());

                images.add(twItem);

                if (contentItem.getContentID() == item.getContentID()) {
                    imagePosition = i;
                }
            }

            Intent intent = new Intent(getActivity(), TWImageViewerActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("from_pdf", true);
            intent.putExtra("open_index", imagePosition);

            startActivity(intent);
        }

    }

    /**
     * Like showImagesForEnrichment, but for images stored on the device. Each image path comes
     * from ContentHelper.filePathForContentItemId, using the publication that owns the content.
     * Only items typed "ContentItemImageEnrichment" or "image/url" are added to the list.
     */
    private void showInternalImagesForEnrichment(ContentItem item, int contentID) {

        AnalyticsUtils.getInstance(getActivity()).trackEvent(getString(R.string.enrichmet_dialog_title), "click", "OpenEnrichmentImage", 0);
        List<ContentItem> contentItems = PublicationPageHelper.getExtraContentItemsForContentID(contentID, "ContentItemImageEnrichment", getActivity());
        int publicationId = ContentHelper.getContentForContentID(contentID, getActivity()).getPublicationID();

        if (contentItems != null && contentItems.size() > 0) {
            int imagePosition = 0;
            ArrayList<TWContentItem> images = new ArrayList<>();

            for (int i = 0; i < contentItems.size(); i++) {
                ContentItem contentItem = contentItems.get(i);

                if (contentItem.getContentType().equals("ContentItemImageEnrichment") || contentItem.getContentType().equals("image/url")) {
                    TWContentItem twItem = new TWContentItem(contentItem.getContentItemId());
                    twItem.setContentType("ContentItemImage");
                    twItem.setContentItemPath(ContentHelper.filePathForContentItemId(publicationId, (int) contentItem.getContentItemId(), getActivity()).getAbsolutePath());
                    twItem.setOnlineImage(false);
                    twItem.setHtmlText(contentItem.getByline());

                    images.add(twItem);

                    if (contentItem.getContentID() == item.getContentID()) {
                        imagePosition = i;
                    }
                }
            }

            Intent intent = new Intent(getActivity(), TWImageViewerActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("from_pdf", true);
            intent.putExtra("open_index", imagePosition);

            startActivity(intent);
        }
    }

    /**
     * Opens at most one lightbox at a time; the flag is cleared in onActivityResult for request
     * 501. The result of that request can ask to open an enrichment, and a custom slide-up
     * animation replaces the default transition.
     */
    public void openArticleLightBox(int contentID, Long publicationPageID, Long publicationId, String category) {
        if (mArticleLightboxOpened) {
            return;
        }
        mArticleLightboxOpened = true;
        Intent intent = new Intent(getActivity(), TWArticleLightBoxActivity.class);
        intent.putExtra("contentID", contentID);
        intent.putExtra("publicationPageID", publicationPageID);
        intent.putExtra("publicationID", publicationId);
        fireTrackerEvent("ArticlePopup");
        ReaderAnalytics.getInstance().sendNMOOpenArticleEvent();
        startActivityForResult(intent, 501);

        getActivity().overridePendingTransition(R.anim.slide_in_up, 0);

    }

    /**
     * On phones the bottom bar is hidden while zoomed, and INVISIBLE keeps its layout space so the
     * page does not shift. Tablets keep the bar visible.
     */
    public void onZoomIn() {

        // only hide the bottom bar on phones
        if (!TWUtils.isTablet(getActivity())) {
            View bottomBar = getView().findViewById(R.id.layout_bottom);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onZoomReset() {
        if (!TWUtils.isTablet(getActivity())) {
            View bottomBar = getView().findViewById(R.id.layout_bottom);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With a PDF reader present, the slider value is used directly as the page index to move to.
     * When the HTML reader is showing instead, a PDF reader for the current publication replaces
     * it and the slider value is not applied.
     */
    @Override
    public void onSliderChanged(int progress) {
        if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {
            ReaderFragment pdfReader = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
            if (pdfReader != null) {
                pdfReader.moveToPage(progress); // scroll fragment to new page
                boolean isPdfReader = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment;
                return;
            }
        }
        //  if current fragment is not a slider reader, open pdf fragment
        long publicationId = mPublicationLogic.getPublicationId();
        openPdfFragment(publicationId);
    }

    @Override
    public void onSliderChangeStart() {
        // not needed
    }

    @Override
    public void onSliderChangeStop() {
    }

    /**
     * Plain holder for the two ids; both are zero until onCreateView or openPublication sets them.
     */
    private class PublicationLogic {

        private long mPublicationId;
        private long mContentPackageId;

        public void setPublicationId(long publicationId) {
            mPublicationId = publicationId;
        }

        public void setContentPackageId(long id) {
            mContentPackageId = id;
        }

        public long getContentPackageId() {
            return mContentPackageId;
        }

        /**
         * Returns the set publication id, or the main publication when none was set.
         */
        public long getPublicationId() {
            // The main publication is looked up on each call while the id is still 0, so the
            // result follows ReaderDataManager's current main publication for the package.
            return mPublicationId == 0 ? ReaderDataManager.getInstance().getMainContentPackagePublication(mContentPackageId).getPublicationID() : mPublicationId;
        }

    }

    public void setupCategoriesDropdown() {
    }
}
