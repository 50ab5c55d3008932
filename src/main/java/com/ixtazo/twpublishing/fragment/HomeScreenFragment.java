/*
 * Builds a scrollable home screen of section cards: locally stored newspaper packages, several
 * remote summaries with cover lists, an RSS block, two news feeds and a tabbed supplements list. A
 * refresh starts in updateCover. It renews the login session on a worker thread, then posts back
 * to the UI thread to refill every card in turn. Refreshes come from a swipe, or from onResume
 * when the stored subscription id has changed. Each card loads its content asynchronously through
 * ApiProvider. The four subscription cards stay hidden unless the subscription id is non-zero and
 * the matching product flag is set. Taps open content packages through the hosting activity, or
 * open web URLs after fetching an access token.
 */
package com.ixtazo.twpublishing.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.ApiProvider;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.Archive;
import com.ixtazo.twpublishing.api.model.ExternalAccess;
import com.ixtazo.twpublishing.api.model.LatestNewsArray;
import com.ixtazo.twpublishing.api.model.NewsArray;
import com.ixtazo.twpublishing.api.model.PublicationArray;
import com.ixtazo.twpublishing.api.model.Rss;
import com.ixtazo.twpublishing.api.model.SportPublicationArray;
import com.ixtazo.twpublishing.api.model.SportSummary;
import com.ixtazo.twpublishing.api.model.Summary;
import com.ixtazo.twpublishing.api.model.SupportedProducts;
import com.ixtazo.twpublishing.api.parser.TWLoginHelperParser;
import com.ixtazo.twpublishing.api.parser.TWSessionHelperParser;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.TWAbstractCoverFragment;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.view.HomeScreenElementView;
import com.ixtazo.twpublishing.view.HomeScreenNewsView;
import com.ixtazo.twpublishing.view.HomeScreenPublicationView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Hooks into the cover refresh cycle of TWAbstractCoverFragment through updateCover and the
 * download callbacks. It routes every selection to SideMenuMainActivity by casting getActivity(),
 * so it must be hosted by that activity.
 */
public class HomeScreenFragment extends TWAbstractCoverFragment {

    /**
     * Header text above the cards; updateJournal sets it either to the issue label or to the
     * region title.
     */
    private TextView mTitleText;
    /**
     * Arrow next to the header; updateJournal shows it only in region-dropdown mode when the
     * header has text.
     */
    private ImageView mDropdownImage;
    /**
     * Main newspaper card; it is also the only card that displays download progress.
     */
    HomeScreenElementView mJournalHolder;
    HomeScreenElementView mEdsHolder;
    HomeScreenElementView mNewsHolder;

    HomeScreenElementView mLatestNewsHolder;

    HomeScreenElementView mHorsHolder;
    /**
     * Fixed slots for RSS items; updateLaplaces never shows more items than this array holds.
     */
    HomeScreenElementView[] mLaplaceHolders;
    HomeScreenElementView mArchiveHolder;
    HomeScreenElementView mSupplementsHolder;

    private ScrollView mScrollView;
    private LinearLayout mContentLayout;
    /**
     * Busy flag for onRemoteUrlSelected so that only one token request is in flight; every
     * callback branch clears it.
     */
    private boolean mLoadingRemoteUrl;
    /**
     * Root of the inflated layout, kept so updateConnectionStatusButton can find the status button
     * later; it stays null until onCreateView runs.
     */
    private View currentView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so it is shared by all instances of this fragment. A swipe sets it, and the worker
     * in updateCover clears it only after the session call returns.
     */
    private static boolean mForceRefreshSubscription = false;
    /**
     * Subscription id read at the last updateCover; onResume compares it with the current id to
     * decide whether to reload.
     */
    private int mLastSubscriptionId;

    public static HomeScreenFragment newInstance() {
        return new HomeScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and configures each holder once: icons, titles, button labels and
        // which sub-views are hidden. The actual content is filled later by updateCover.
        final View v = inflater.inflate(R.layout.fragment_home_screen, container, false);
        currentView = v;
        Log.d(HomeScreenFragment.class.getSimpleName(), "onCreateView");
        mTitleText = (TextView) v.findViewById(R.id.text_title);
        Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Roboto-Light.ttf");
        mTitleText.setTypeface(tf);
        mDropdownImage = (ImageView) v.findViewById(R.id.icon_dropdown);
        mScrollView = (ScrollView) v.findViewById(R.id.scrollview);
        mContentLayout = (LinearLayout) v.findViewById(R.id.layout_content);

        updateConnectionStatusButton(); //display user initials or offline image. Change (re)colored button.

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.layout_swiperefresh);
        // A pull-to-refresh sets the static force flag before refreshing, so the worker in
        // updateCover re-validates the stored credentials instead of only opening a new session.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mForceRefreshSubscription = true;
                updateCover();
            }
        });

        mJournalHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal1));
        mJournalHolder.setupTitle(R.drawable.ic_matin, R.string.home_screen_section_journal);
        // On phones the summary text and date lines of this card are hidden, while tablets show
        // them; the same check repeats for the other cover cards below.
        if (!TWUtils.isTablet(getActivity())) {
            mJournalHolder.hideTextView();
            mJournalHolder.hideDateTextView();
        }

        mEdsHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal2));
        mEdsHolder.setupTitle(R.drawable.ic_eds, R.string.home_screen_section_edition);
        mEdsHolder.setButtonText(getString(R.string.home_screen_read));
        if (!TWUtils.isTablet(getActivity())) {
            mEdsHolder.hideTextView();
            mEdsHolder.hideDateTextView();
        }

        // Both news cards show only a list of article rows, so cover, main button and date are
        // hidden here; updateNews and updateLatestNews later supply the rows and the button
        // handler.
        mNewsHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal3));
        mNewsHolder.setupTitle(R.drawable.ic_dma, R.string.home_screen_section_newest);
        mNewsHolder.hideCover();
        mNewsHolder.hideButton();
        mNewsHolder.hideDateTextView();

        mLatestNewsHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal4));
        mLatestNewsHolder.setupTitle(R.drawable.ic_dma, R.string.home_screen_section_newest);
        mLatestNewsHolder.hideCover();
        mLatestNewsHolder.hideButton();
        mLatestNewsHolder.hideDateTextView();

        mHorsHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal5));
        mHorsHolder.setupTitle(R.drawable.ic_hors, R.string.home_screen_section_hors);
        mHorsHolder.setButtonText(getString(R.string.home_screen_read));
        if (!TWUtils.isTablet(getActivity())) {
            mHorsHolder.hideTextView();
            mHorsHolder.hideDateTextView();
        }

        // Three RSS slots. Only slot 0 receives the section icon and title, and the other two pass
        // -1 for both.
        mLaplaceHolders = new HomeScreenElementView[3];
        mLaplaceHolders[0] = HomeScreenElementView.from(v.findViewById(R.id.layout_journal6));
        mLaplaceHolders[0].setupTitle(R.drawable.ic_laplace, R.string.home_screen_section_laplace);

        mLaplaceHolders[1] = HomeScreenElementView.from(v.findViewById(R.id.layout_journal7));
        mLaplaceHolders[1].setupTitle(-1, -1);

        mLaplaceHolders[2] = HomeScreenElementView.from(v.findViewById(R.id.layout_journal8));
        mLaplaceHolders[2].setupTitle(-1, -1);

        mArchiveHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal9));
        mArchiveHolder.setupTitle(R.drawable.ic_archives, R.string.home_screen_section_archives);
        mArchiveHolder.setButtonText(getString(R.string.home_screen_research));
        if (!TWUtils.isTablet(getActivity())) {
            mArchiveHolder.hideTextView();
            mArchiveHolder.hideDateTextView();
        }

        // The supplements card keeps only its title and the tab strip with its list;
        // updateSupplements decides its visibility and contents.
        mSupplementsHolder = HomeScreenElementView.from(v.findViewById(R.id.layout_journal10));


        mSupplementsHolder.setupTitle(R.drawable.ic_supplements, R.string.home_screen_section_supplements);
        mSupplementsHolder.hideCover();
        mSupplementsHolder.hideButton();
        mSupplementsHolder.hideTextView();
        mSupplementsHolder.hideDateTextView();


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(HomeScreenFragment.class.getSimpleName(), "onDestroyView");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the screen view to both analytics services once per fragment creation, not on every
        // resume.
        FirebaseManager.getInstance().logStaticScreen("Kiosque");
        TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
    }

    @Override
    public void onResume() {
        super.onResume();

        //Si on se connecte, il faut retrouver le lastSubscritpionId
        int subscriptionId = TWLoginHelper.getSubscriptionID(getActivity());
        // Reloads only when the id changed since the last updateCover. For example, 0 recorded
        // while logged out and 42 after logging in rebuilds every card. Equal ids skip the reload,
        // but the status button below is still refreshed.
        if (mLastSubscriptionId != subscriptionId) {
            updateCover();
        }

        updateConnectionStatusButton();
    }

    @Override
    public void showDownloadProgress(boolean show) {
        Log.d("SHOW DOWNLOAD PROGRESS", "SHOW" + show);
        // Each show or hide also resets the bar to 0 with empty details, so a new download never
        // starts from the previous percentage.
        mJournalHolder.showDownloadProgress(show);
        mJournalHolder.updateDownloadProgress(0, "");
    }

    @Override
    public void updateDownloadProgress(int percentage, String details) {
        mJournalHolder.updateDownloadProgress(percentage, details);
    }

    @Override
    public void hideCoverButtons() {
        Log.d(HomeScreenFragment.class.getSimpleName(), "hideCoverButtons");
    }

    @Override
    public void setDownloadButtonState(String buttonText) {
        Log.d(HomeScreenFragment.class.getSimpleName(), "setDownloadButtonState " + buttonText);
    }

    @Override
    public void showReadButton(boolean show) {
        Log.d(HomeScreenFragment.class.getSimpleName(), "showReadButton " + show);
    }

    @Override
    protected void updateCover(boolean updateDb) {
        updateCover();
    }


    @Override
    protected void updateCover() {
        // The listener is told the cover is ready before anything loads, even when the view has
        // not been created yet.
        if (mListener != null) {
            mListener.onCoverReady();
        }

        // Without an inflated view there are no holders to fill, so the refresh stops after
        // notifying the listener.
        if (mSwipeRefreshLayout == null) return;

        // Stops the pull-to-refresh spinner at once; each card shows its own progress indicator
        // while its requests run.
        mSwipeRefreshLayout.setRefreshing(false);

        // Recorded on the calling thread before the worker starts, so onResume compares against
        // the subscription id this refresh used.
        mLastSubscriptionId = TWLoginHelper.getSubscriptionID(getActivity());

        // Bound to the calling thread's Looper so the card updates are posted back to it;
        // updateCover therefore has to run on a thread with a Looper, normally the UI thread.
        final Handler handler = new Handler();
        // Login validation and session opening are blocking network calls and run off the UI
        // thread; the card updates are posted only after these calls return or throw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // First request new session id
                    if (TWLoginHelper.getEmail(getActivity()) != null) {
                        // Credentials are re-validated only when a stored email exists and a
                        // forced refresh was requested; otherwise only a new session is opened.
                        if (mForceRefreshSubscription) {

                            new TWLoginHelperParser(getActivity()).validateUser(TWLoginHelper.getEmail(getActivity()), TWLoginHelper.getPassword(getActivity()), TWLoginHelper.getAuthenticationProvider(getActivity()), false, mForceRefreshSubscription);
                        }
                    }
                    new TWSessionHelperParser(getActivity()).openNewSession();
                    // Cleared only after openNewSession returns. If either call throws, the
                    // exception is swallowed and the flag stays set, so the next refresh validates
                    // again; the card updates are posted in both cases.
                    mForceRefreshSubscription = false;
                } catch (Exception e) {
                }


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the worker ran; without an
                        // activity the updates cannot build views or read preferences, so nothing
                        // is redrawn.
                        if (getActivity() == null) {
                            return;
                        }
                        // Each update starts its own asynchronous requests, so this order only
                        // fixes the order in which requests are issued, not the order in which
                        // cards finish.
                        updateJournal();
                        updateLaplaces();
                        updateEds();
                        updateHors();
                        updateArchive();
                        updateNews();
                        updateLatestNews();
                        updateSupplements();
                    }
                });
            }
        }).start();
    }

    // User Initials
    private void updateConnectionStatusButton() {
        // Called from onCreateView and onResume; there is nothing to update until the view exists.
        if (currentView == null) {
            return;
        }
        Context context = getContext();

        Button btnConnectStatus = currentView.findViewById(R.id.button_connectStatus);
        ImageView _connectionStatusIcon = currentView.findViewById(R.id.button_connectStatus_icon);

        //Par defaut, le boutton sera recoloré en gris.
        btnConnectStatus.setBackgroundResource(R.drawable.not_connected_bg);

        boolean isLoggedIn = TWLoginHelper.isLoggedIn(context);
        // Initials are lowercased before display; an empty string means none are stored, and the
        // status icon is shown instead.
        String twLoginHelperUserInitials = new StringBuilder(TWLoginHelper.getUserInitials(context)).toString().toLowerCase();

        // A logged-out user keeps the grey background set above and sees only the icon, with no
        // text.
        if (!isLoggedIn) {
            _displayConnectionStatusIcon(btnConnectStatus, _connectionStatusIcon);
        } else {
            //L'user est logged in. Donc on recolore le bouton en violet.
            btnConnectStatus.setBackgroundResource(R.drawable.connected_bg);
            if (!twLoginHelperUserInitials.isEmpty()) {
                //On a recupere les user infos depuis le TWLoginHelper. On peut les afficher.
                _displayUserInitials(btnConnectStatus, twLoginHelperUserInitials, _connectionStatusIcon);
            } else {
                //S'il y a pas de twUserInitials, mais que l'user est log in. On affiche quand meme l'icone de status (connecte)
                _displayConnectionStatusIcon(btnConnectStatus, _connectionStatusIcon);
            }
        }
    }

    /**
     * Clears any initials left from an earlier call and shows the status icon in their place.
     */
    private void _displayConnectionStatusIcon(Button btnConnectStatus, ImageView _connectionStatusIcon) {
        btnConnectStatus.setText("");
        _connectionStatusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the icon and draws the initials as the button text, using the Arial asset font and a
     * size taken from the tablet or phone dimension resource.
     */
    private void _displayUserInitials(Button btnConnectStatus, String userInitials, ImageView _connectionStatusIcon) {
        _connectionStatusIcon.setVisibility(View.INVISIBLE);
        Typeface tf = Typeface.createFromAsset(currentView.getContext().getAssets(), "fonts/arial.ttf");
        btnConnectStatus.setTypeface(tf);
        if (TWUtils.isTablet(getContext())) {
            btnConnectStatus.setTextSize(getResources().getDimensionPixelSize(R.dimen.connectionStatus_text_size_tablet));
        } else {
            btnConnectStatus.setTextSize(getResources().getDimensionPixelSize(R.dimen.connectionStatus_text_size_phone));
        }
        btnConnectStatus.setText(userInitials);
    }


    /**
     * Fills the main newspaper card from locally stored content packages, then fetches remote
     * summary bullets for its text.
     */
    private void updateJournal() {
        // Progress is shown first and hidden only by the summary request's callbacks, so it stays
        // visible until that request ends, even when no package is stored locally.
        mJournalHolder.setProgressVisibility(true);

        if (getActivity() == null) return;
        // The first package is treated as the current issue and removed from the list, and the
        // rest become dropdown covers. A null or empty list leaves the title, cover and dropdown
        // unchanged, but the summary is still requested.
        List<ContentPackage> contentPackages = ContentPackageHelper.getLastContentPackages(getActivity(), null);

        if (contentPackages != null && contentPackages.size() > 0) {
            final ContentPackage contentPackage = contentPackages.remove(0);

            // Without the region dropdown, the header shows either the issue name or its formatted
            // date, with line breaks turned into spaces so the title stays on one line.
            if (!TWAppManager.isRegioDropdownAvailableOnCover(getActivity())) {

                String label = TWAppManager.useNameAsLabel(getActivity())
                        ? contentPackage.getContentPackageName() : ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), getContext().getString(R.string.archive_date_format), getActivity());
                mTitleText.setText(label.replace("\n", " ").replace("\r", " "));
                mDropdownImage.setVisibility(View.GONE);
            } else {
                // With the region dropdown, the header is the bold region name. On tablets it is
                // prefixed by today's date and a separator, as in weekday dd month yyyy -
                // <b>Region</b>, formatted in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
                String title = "";
                if (TWUtils.isTablet(getActivity())) {
                    title = sdf.format(new Date()) + " - ";
                }
                // Uppercases only the first character, since the weekday may be formatted in
                // lowercase; on phones the prefix is empty and this step is skipped.
                if (title.length() > 0)
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);
                title += "<b>" + TWPreferencesHelper.getRegioName(getActivity()) + "</b>";
                mTitleText.setText(Html.fromHtml(title));
                // The arrow appears only when the rendered title contains at least one character.
                mDropdownImage.setVisibility(mTitleText.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }

            // The cover image comes from the local full-size thumbnail file for this package's id,
            // with the id narrowed to int.
            File thumbnail = TWDownloadFileManager.getContentPackageCoverThumbPathWithID((int) contentPackage.getContentPackageID(), getActivity());
            mJournalHolder.setupImage(thumbnail);
            mJournalHolder.setSupplementsAvailable(PublicationHelper.supplementsAvailable(mContentPackageId, getActivity()));
            // The date set here is overwritten just below by either the package name or the same
            // date, depending on useNameAsLabel.
            mJournalHolder.setDate(contentPackage.getContentPackagePublicationDate());
            if (TWAppManager.useNameAsLabel(getActivity())) {
                String name = contentPackage.getContentPackageName().replace("\n", " ").replace("\r", " ");
                mJournalHolder.setDate(name);
            } else {
                mJournalHolder.setDate(contentPackage.getContentPackagePublicationDate());
            }

            // The label reads "read" for a downloaded package and "download" otherwise; the click
            // handler reads it back when tapped, for analytics.
            mJournalHolder.setButtonText(contentPackage.getContentPackageDownloaded() ? getString(R.string.home_screen_read) : getString(R.string.home_screen_download));
            mJournalHolder.setMainActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On tap, logs the button label, a fixed card title, the date as dd MMMM yyyy
                    // (null when absent) and the region, then opens the package. Opening is
                    // refused while another download runs.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                    String btnText = mJournalHolder.getButtonText();
                    String titleText = "Journal numérique";
                    String dateText = (contentPackage.getContentPackagePublicationDate() != null) ? formatter.format(contentPackage.getContentPackagePublicationDate()) : null;
                    String region = TWPreferencesHelper.getRegioName(getContext());
                    FirebaseManager.getInstance().logClicHomeScreen(btnText, titleText, dateText, region);

                    onContentPackageSelected(contentPackage);
                    TWAnalyticsXiti.getInstance().sendScreenView("Kiosque");
                }
            });

            // Remaining packages become dropdown covers with no format filter and no forced button
            // text, so each cover's click reports read or download from its own download state.
            List<HomeScreenPublicationView> publicationViews = convertContentPackages(contentPackages, null, null, "Journal numérique", TWPreferencesHelper.getRegioName(getContext()), TWAppManager.useNameAsLabel(getActivity()));
            mJournalHolder.setPublicationViews(publicationViews);
        }
        // Each summary bullet becomes one bold-category line; for example, category Sport and
        // title Final give <b>Sport</b> : Final.
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.JN_SUMMARY), false,
                null, Summary.class, new ApiProvider.ApiProviderListener<Summary>() {
                    @Override
                    public void onSuccess(Summary result) {
                        if (result != null && result.bullets != null) {
                            List<String> texts = new ArrayList<>();
                            for (Summary.Bullet item : result.bullets)
                                texts.add("<b>" + item.category + "</b> : " + item.title);
                            mJournalHolder.setText(texts, true);
                        }
                        mJournalHolder.setProgressVisibility(false);
                    }

                    @Override
                    public void onFailure() {
                        mJournalHolder.setProgressVisibility(false);
                    }
                });
    }

    /**
     * Get LAPLACE (rss) and show them
     */
    private void updateLaplaces() {

        if (getActivity() == null) return;

        // The RSS slots show only with a non-zero subscription id and the product enabled in the
        // locally stored product list; otherwise all three are hidden and no request is made.
        boolean subscriptionActive = (TWLoginHelper.getSubscriptionID(getActivity()) != 0) && (SupportedProducts.getLocalSupportedProducts(getActivity()).getLaplace(getActivity()));
        for (HomeScreenElementView laplaceHolder : mLaplaceHolders)
            laplaceHolder.setVisible(subscriptionActive);
        if (!subscriptionActive) return;

        String oigId = "YOUR_APP_ID";

        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.LAPLACE_SUMMARY), false,
                oigId, Rss.class, new ApiProvider.ApiProviderListener<Rss>() {
                    @Override
                    public void onSuccess(Rss result) {
                        if (result != null && result.channel != null) {
                            // Asks the feed for at most as many items as there are slots.
                            // numberOfItems also covers a shorter feed: two items fill slots 0 and
                            // 1, and slot 2 stays hidden.
                            final List<Rss.Channel.Item> items = result.channel.getFirstItems(mLaplaceHolders.length);
                            // All slots are hidden first, so slots left over from a longer earlier
                            // feed disappear before the current items are shown.
                            int numberOfItems = Math.min(mLaplaceHolders.length, items.size());
                            //Hide all
                            for (int i = 0; i < mLaplaceHolders.length; ++i)
                                mLaplaceHolders[i].setVisible(false);

                            //Show the number of items
                            for (int i = 0; i < numberOfItems; ++i) {
                                // Every shown slot except the last gets background 0. With three
                                // items, slots 0 and 1 change and slot 2 keeps its layout
                                // background.
                                if (i < numberOfItems - 1) {
                                    mLaplaceHolders[i].setBackground(0);
                                }
                                // Copied to a final local so each click listener reads its own
                                // slot's item rather than the loop variable.
                                final int index = i;

                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onUrlSelected(mLaplaceHolders[index], items.get(index).link);
                                    }
                                };
                                // The button and the cover share one listener that opens the
                                // item's link through onUrlSelected, with no token added.
                                mLaplaceHolders[i].setMainActionListener(listener);
                                mLaplaceHolders[i].setCoverOnClickListener(listener);
                                mLaplaceHolders[i].setupImage(items.get(i).getImageUrl());
                                final List<String> texts = new ArrayList<>();
                                // On phones a blank first line is added above the content.
                                if (!TWUtils.isTablet(getActivity())) {
                                    texts.add("");
                                }
                                // A non-empty tag adds a bold bracketed line followed by a blank
                                // line, so tag Promo gives <b>[Promo]</b>. The title and a
                                // trailing blank line always follow.
                                if (items.get(i).tagtypeope != null && items.get(i).tagtypeope.length() > 0) {
                                    texts.add("<b>[" + items.get(i).tagtypeope + "]</b>");
                                    texts.add("");
                                }

                                texts.add(items.get(i).title);

                                texts.add("");


                                mLaplaceHolders[i].setText(texts, false);
                                // Uses the item's own button label when it is non-empty, otherwise
                                // the default section string.
                                mLaplaceHolders[i].setButtonText((items.get(i).nombouton != null && items.get(i).nombouton.length() > 0) ? items.get(i).nombouton : getString(R.string.home_screen_button_laplace));
                                mLaplaceHolders[i].setTextGravity(Gravity.LEFT);
                                mLaplaceHolders[i].setVisible(true);
                                mLaplaceHolders[i].setNewLayoutVisible(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed request hides all three slots, including any shown by an
                        // earlier successful load.
                        for (int i = 0; i < mLaplaceHolders.length; ++i) {
                            mLaplaceHolders[i].setVisible(false);
                        }
                    }
                });
    }

    /**
     * Get the last EDS and show them
     */
    private void updateEds() {

        // The card requires a non-zero subscription id and either of the two product flags;
        // otherwise it is hidden and neither request below is made.
        boolean subscriptionActive = (TWLoginHelper.getSubscriptionID(getActivity()) != 0) && (SupportedProducts.getLocalSupportedProducts(getActivity()).getEds(getActivity()) || SupportedProducts.getLocalSupportedProducts(getActivity()).getEdsV2(getActivity()));
        mEdsHolder.setVisible(subscriptionActive);
        if (!subscriptionActive) return;

        // Progress is hidden only by the publications request; the summary request never touches
        // it, so the two may finish in either order.
        mEdsHolder.setProgressVisibility(true);

        // Get Summary (menu paramétré)
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.EDS_SUMMARY), false,
                null, Summary.class, new ApiProvider.ApiProviderListener<Summary>() {
                    @Override
                    public void onSuccess(final Summary result) {
                        // The summary supplies the cover image, date and bullet text, plus the URL
                        // opened by both the button and the cover.
                        if (result != null && result.bullets != null) {
                            List<String> texts = new ArrayList<>();
                            for (Summary.Bullet item : result.bullets)
                                texts.add("<b>" + item.category + "</b> : " + item.title);
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Logs the button label, a fixed card title and the summary
                                    // date (null when absent), then opens the summary URL with its
                                    // {token} placeholder replaced by a fresh access token.
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                    String btnText = mEdsHolder.getButtonText();
                                    String titleText = "L'édition du soir";
                                    String dateText = (result.date != null) ? formatter.format(result.date) : null;
                                    FirebaseManager.getInstance().logClicHomeScreen(btnText, titleText, dateText, null);

                                    onRemoteUrlSelected(mEdsHolder, result.url, "{token}", "", "", false, false);
                                }
                            };
                            mEdsHolder.setMainActionListener(listener);
                            mEdsHolder.setCoverOnClickListener(listener);
                            mEdsHolder.setupImage(result.imageUrl);
                            mEdsHolder.setDate(result.date);
                            mEdsHolder.setText(texts, true);
                        }
                    }

                    // A failed summary leaves the card's previous text, image and listeners in
                    // place.
                    @Override
                    public void onFailure() {
                    }
                });

        // Get publications (menu déroulant)
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.EDS_PUBLICATIONS), false,
                null, PublicationArray.class, new ApiProvider.ApiProviderListener<PublicationArray>() {
                    @Override
                    public void onSuccess(final PublicationArray result) {
                        // The fragment can detach before the response arrives, and the cover views
                        // below cannot be built without an activity.
                        if (getActivity() == null) return;

                        List<HomeScreenPublicationView> publicationViews = new ArrayList<>();
                        // Index 0 is skipped and the loop stops after index 9, so at most nine
                        // covers reach the dropdown. For example, 15 publications give covers for
                        // indices 1 to 9, and a single publication gives an empty list.
                        for (int i = 0; i < result.size() && i <= 9; i++) {
                            if (i != 0) {
                                final PublicationArray.Publication item = result.get(i);

                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
                                // A missing date shows as an empty label.
                                String date = (item.date != null) ? formatter.format(item.date) : "";

                                HomeScreenPublicationView view = new HomeScreenPublicationView(getActivity());
                                view.init(item.image, date, false, false);
                                // Captured so a tap reads this publication's date from the result
                                // object at click time.
                                final int index = i;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                        String btnText = mEdsHolder.getButtonText();
                                        String titleText = "L'édition du soir";
                                        String dateText = (result.get(index).date != null) ? formatter.format(result.get(index).date) : null;
                                        FirebaseManager.getInstance().logClicHomeScreen(btnText, titleText, dateText, null);

                                        // Opens the tapped publication's own URL, with {token}
                                        // replaced by the access token.
                                        onRemoteUrlSelected(mEdsHolder, item.url, "{token}", "", "", false, false);
                                    }
                                });
                                publicationViews.add(view);
                            }
                        }
                        // Replaces the dropdown contents with the new list, which is empty when
                        // there was at most one publication.
                        mEdsHolder.setPublicationViews(publicationViews);
                        mEdsHolder.setProgressVisibility(false);
                    }

                    @Override
                    public void onFailure() {
                        mEdsHolder.setProgressVisibility(false);
                    }
                });

    }

    /**
     * Get Hors Serie products and show them
     */
    private void updateHors() {

        // Initialisation
        boolean subscriptionActive = (TWLoginHelper.getSubscriptionID(getActivity()) != 0) && SupportedProducts.getLocalSupportedProducts(getActivity()).getHors(getActivity());
        // The card requires a non-zero subscription id plus the product flag; a hidden card makes
        // no requests.
        mHorsHolder.setVisible(subscriptionActive);
        if (!subscriptionActive) return;
        // Only the publications request hides this progress; the summary request leaves it alone.
        mHorsHolder.setProgressVisibility(true);

        // Remplissage du menu (titre paramétré)
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.HORS_SUMMARY), true, null, SportSummary.class, new ApiProvider.ApiProviderListener<SportSummary>() {
            @Override
            public void onSuccess(final SportSummary result) {
                // Only the first four bullets are used. Each title passes through Html.fromHtml
                // and is then concatenated as plain text, so its markup is rendered to characters
                // while the category stays bold.
                if (result != null && result.bullets != null) {
                    List<String> texts = new ArrayList<>();
                    for (int i = 0; i < result.bullets.size(); i++) {
                        if (i < 4) {
                            texts.add("<b>" + result.bullets.get(i).category + "</b> : " + Html.fromHtml(result.bullets.get(i).title));
                        }
                    }
                    mHorsHolder.setText(texts, true);
                }
            }

            @Override
            public void onFailure() {
            }
        });

        // Remplissage du menu déroulant (couvertures)
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.HORS_PUBLICATIONS), false, null, SportPublicationArray.class, new ApiProvider.ApiProviderListener<SportPublicationArray>() {
            @Override
            public void onSuccess(SportPublicationArray result) {
                // Requires an attached activity and a non-null package list; otherwise nothing on
                // the card changes and its progress stays visible.
                if (getActivity() != null && result != null && result.contentPackages != null) {
                    // Remplissage du menu déroulant
                    List<HomeScreenPublicationView> publicationViews = new ArrayList<>();
                    // Publication 0 becomes the main cover and button, and indices 1 to 9 become
                    // dropdown covers, so at most ten publications are used.
                    for (int i = 0; i < result.contentPackages.size() && i <= 9; i++) {
                        final SportPublicationArray.SportPublication publication = result.contentPackages.get(i);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                String btnText = mHorsHolder.getButtonText();
                                String titleText = "Hors Série";
                                String dateText = formatter.format(publication.getPublicationDate());
                                FirebaseManager.getInstance().logClicHomeScreen(btnText, titleText, dateText, null);
                                // Every #! in the URL becomes ?hidetopbar&token= plus the token
                                // plus #!; for example, base#!page with token T becomes
                                // base?hidetopbar&token=T#!page.
                                onRemoteUrlSelected(mHorsHolder, publication.url, "#!", "?hidetopbar&token=", "#!", false, false);
                            }
                        };
                        if (i == 0) {
                            // Couverture courante
                            mHorsHolder.setMainActionListener(listener);
                            mHorsHolder.setCoverOnClickListener(listener);
                            mHorsHolder.setupImage(publication.thumbnailUrl);
                            // The card's date line shows the publication name instead of a date.
                            mHorsHolder.setDate(publication.name);
                        } else {
                            // Couvertures suivantes (menu déroulant)
                            HomeScreenPublicationView view = new HomeScreenPublicationView(getActivity());
                            view.init(publication.thumbnailUrl, publication.name, false, false);
                            view.setOnClickListener(listener);
                            publicationViews.add(view);
                        }
                    }

                    mHorsHolder.setPublicationViews(publicationViews);
                    mHorsHolder.setProgressVisibility(false);


                    // The link button resolves a redirecting address on a worker thread, because
                    // resolveUrl blocks on the network, then opens the result on the UI thread.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // resolveUrl returns null on any failure, and a detached
                                    // fragment is also checked here; either case ends the tap
                                    // without opening anything.
                                    final String url = resolveUrl(ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.HORS_KIOSQUE));
                                    if (getActivity() == null || url == null)
                                        return;

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This replaces the URL-encoded "={token}" in the
                                            // resolved URL with "=" + token. A null result from
                                            // resolveUrl returns before reaching
                                            // onRemoteUrlSelected.
                                            onRemoteUrlSelected(mHorsHolder, url, "%3D%7Btoken%7D", "=", "", false, false);
                                        }
                                    });
                                }
                            }).start();
                        }
                    };
                    // Bouton vers kiosque général (menu horizontal)
                    mHorsHolder.setLinkButtonParameters(getString(R.string.home_screen_hors_link), listener);
                    // Only a successful publications response makes the link button visible.
                    mHorsHolder.setLinkButtonVisible(true);
                }
            }

            @Override
            public void onFailure() {
                // On failure the progress is hidden, but any earlier covers and listeners stay as
                // they were.
                mHorsHolder.setProgressVisibility(false);
            }
        });

    }

    /**
     * Get the url of the Archive service, then download and show it
     */
    private void updateArchive() {

        // The card requires a non-zero subscription id and the archives product flag; a hidden
        // card makes no request.
        boolean subscriptionActive = (TWLoginHelper.getSubscriptionID(getActivity()) != 0) && (SupportedProducts.getLocalSupportedProducts(getActivity()).getArchives(getActivity()));
        mArchiveHolder.setVisible(subscriptionActive);
        if (!subscriptionActive) return;
        mArchiveHolder.setProgressVisibility(true);

        String oigId = "YOUR_APP_ID";

        // The response provides one image, one text block and the URL that the button opens.
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.ARCHIVE), false, oigId, Archive.class, new ApiProvider.ApiProviderListener<Archive>() {
            @Override
            public void onSuccess(final Archive result) {
                mArchiveHolder.setupImage(result.image);
                mArchiveHolder.setText(Arrays.asList(result.text), false);
                mArchiveHolder.setProgressVisibility(false);
                mArchiveHolder.setMainActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String btnText = mArchiveHolder.getButtonText();
                        // Analytics uses the card's own title and passes no date or region.
                        String titleText = mArchiveHolder.getTitle();
                        FirebaseManager.getInstance().logClicHomeScreen(btnText, titleText, null, null);

                        // The archive URL's {token} placeholder becomes the token with no prefix
                        // or suffix; for example, u?t={token} becomes u?t=T.
                        onRemoteUrlSelected(mArchiveHolder, result.url, "{token}", "", "", false, false);

                    }
                });
            }

            @Override
            public void onFailure() {
                mArchiveHolder.setProgressVisibility(false);
            }
        });
    }

    /**
     * Get news
     */
    private void updateNews() {

        // The button and its handler are set before the feed loads, so they stay in place even if
        // the request fails and the card is hidden.
        mNewsHolder.setButtonText(getString(R.string.home_screen_button_lire));
        mNewsHolder.setMainActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tries to open a fixed deep link in another app. When no activity can handle it,
                // it opens the store listing built from this app's own package name instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("ofv2://Article/6522124"));
                // The flag starts the target activity in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    String appPackageName = getActivity().getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        // The card becomes visible only after a successful response that has content; a failure
        // hides it, and a response without content leaves it unchanged.
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.NEWSFEED), true, "YOUR_APP_ID", NewsArray.class, new ApiProvider.ApiProviderListener<NewsArray>() {
            @Override
            public void onSuccess(NewsArray result) {
                if (result != null && result.contentArray != null) {
                    // Articles are ordered by the element type's natural ordering before views are
                    // built, so the row order follows that compareTo.
                    Collections.sort(result.contentArray);
                    mNewsHolder.setNewsViews(convertNews(result.contentArray));
                    mNewsHolder.setProgressVisibility(false);
                    mNewsHolder.setVisible(true);
                }
            }

            @Override
            public void onFailure() {
                mNewsHolder.setProgressVisibility(false);
                mNewsHolder.setVisible(false);
            }
        });
    }

    /**
     * Get news
     */
    private void updateLatestNews() {

        // Same button target and fallback as the news card above.
        mLatestNewsHolder.setButtonText(getString(R.string.home_screen_button_lire));
        mLatestNewsHolder.setMainActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("ofv2://Article/6522124"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    String appPackageName = getActivity().getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });


        // The response is itself a sortable list; a null result leaves the card and its progress
        // unchanged.
        ApiProvider.getData(getActivity(), ApiProvider.getRedirectionUrl(getActivity(), ApiProvider.LATEST_NEWS), true, "YOUR_APP_ID", LatestNewsArray.class, new ApiProvider.ApiProviderListener<LatestNewsArray>() {
            @Override
            public void onSuccess(LatestNewsArray result) {
                if (result != null) {
                    Collections.sort(result);

                    mLatestNewsHolder.setNewsViews(convertLatestNews(result));
                    mLatestNewsHolder.setProgressVisibility(false);
                    mLatestNewsHolder.setVisible(true);
                }
            }

            @Override
            public void onFailure() {
                mLatestNewsHolder.setProgressVisibility(false);
                mLatestNewsHolder.setVisible(false);
            }
        });
    }

    /**
     * Shows the supplements card only when TWAppManager enables it, then lists additional packages
     * split into tabs by format.
     */
    private void updateSupplements() {

        boolean available = TWAppManager.showHomeScreenSupplements(getActivity());

        mSupplementsHolder.setVisible(available);
        if (!available)
            return;

        // The same list feeds both tabs; the tab listener filters it again on each selection.
        List<ContentPackage> contentPackages = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(getActivity());
        // The initial content is the ExtraFree packages. Clicks report the fixed supplements
        // button text and a null region.
        mSupplementsHolder.setPublicationViews(convertContentPackages(contentPackages, "ExtraFree", "Suppléments", "Journal numérique", null, TWAppManager.useNameAsLabelSpecialEdition(getActivity())));

        // The first tab always exists. A second tab is added once when any package has the
        // ExtraSubscription format, so three free packages give one tab and a single subscription
        // package adds the second.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.home_screen_extras));

        if (contentPackages != null) {
            for (ContentPackage contentPackage : contentPackages) {
                if ("ExtraSubscription".equals(contentPackage.getContentPackageFormat())) {
                    titles.add(getString(R.string.home_screen_special));
                    break;
                }
            }
        }

        mSupplementsHolder.setupTabs(titles, new HomeScreenElementView.HomeScreenTabSelectedListener() {
            @Override
            public void onSectionSelected(int index, String title) {
                // Tab 0 shows ExtraFree packages and any other index shows ExtraSubscription
                // packages, rebuilt from the list captured above.
                mSupplementsHolder.setPublicationViews(convertContentPackages(contentPackages, index == 0 ? "ExtraFree" : "ExtraSubscription", "Suppléments", "Journal numérique", null, TWAppManager.useNameAsLabelSpecialEdition(getActivity())));
            }
        });
    }

    /**
     * Builds one row per item. A tap appends ?crtoken= and the access token to the item's URL; a
     * user with subscription id 0 whose token response has no token still gets the plain URL.
     */
    private List<HomeScreenNewsView> convertLatestNews(LatestNewsArray latestNewsArray) {
        List<HomeScreenNewsView> latestNewsViews = new ArrayList<>();
        for (final LatestNewsArray.LatestNews latestNews : latestNewsArray) {
            HomeScreenNewsView newsView = new HomeScreenNewsView(getActivity());
            newsView.init(latestNews.photo, latestNews.getDate(), latestNews.title, latestNews.tag);
            newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onRemoteUrlSelected(mLatestNewsHolder, latestNews.url, "", "?crtoken=", "", true, true);

                }
            });
            latestNewsViews.add(newsView);
        }
        return latestNewsViews;
    }

    /**
     * Convert a list of news Content to one HomeScreenNewsView list
     *
     * @return the views
     */
    private List<HomeScreenNewsView> convertNews(List<NewsArray.Content> contents) {
        // Builds one row per article in the given order; the caller sorts the list first.
        List<HomeScreenNewsView> newsViews = new ArrayList<>();
        for (final NewsArray.Content content : contents) {
            HomeScreenNewsView newsView = new HomeScreenNewsView(getActivity());
            newsView.init(content.getImage(), content.getDate(), content.getTitle(), content.getTag());
            newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the latest-news rows, these open in the app's own web view activity,
                    // with the raw URL and no token.
                    Intent intent = new Intent(getActivity(), TWWebviewActivity.class);
                    intent.putExtra(TWWebviewActivity.WEB_URL, content.getUrl());
                    startActivity(intent);

                }
            });
            newsViews.add(newsView);
        }
        return newsViews;
    }

    /**
     * Convert a list of ContentPackage to one HomeScreenPublicationView list
     *
     * @return the views
     */
    private List<HomeScreenPublicationView> convertContentPackages(List<ContentPackage> contentPackages,
                                                                   String format,
                                                                   String buttonForcedText,
                                                                   final String title,
                                                                   final String region,
                                                                   boolean showName) {
        // Creates one cover per package whose format equals format, or one per package when format
        // is null.
        List<HomeScreenPublicationView> publicationViews = new ArrayList<>();

        for (final ContentPackage contentPackage : contentPackages) {
            Log.d("FORMAT", contentPackage.getContentPackageFormat());
            // For example, with format ExtraFree, a package whose format is ExtraSubscription is
            // skipped.
            if (format != null && !format.equals(contentPackage.getContentPackageFormat())) {
                continue;
            }
            HomeScreenPublicationView publicationView = new HomeScreenPublicationView(getActivity());
            // Uses the small thumbnail file, unlike the main card, which uses the full cover
            // thumbnail.
            File thumbnail = TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) contentPackage.getContentPackageID(), getActivity());
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
            Date publicationDate = contentPackage.getContentPackagePublicationDate();

            // The label is the package name when showName is set, otherwise the date as dd MMMM,
            // or empty without a date. The third flag is true for packages not yet downloaded, and
            // the fourth reflects supplement availability for this package id.
            publicationView.init(thumbnail, showName ? contentPackage.getContentPackageName() : publicationDate != null ? formatter.format(publicationDate) : "", !contentPackage.getContentPackageDownloaded(), PublicationHelper.supplementsAvailable((int) contentPackage.getContentPackageID(), getActivity()));
            // Copied to a final local so the click listener can read it.
            final String btnForcedText = buttonForcedText;
            publicationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                    String btnText;
                    String dateText;

                    // A forced text wins for analytics; without one, the reported label follows
                    // the package's download state at tap time.
                    if (btnForcedText != null) {
                        btnText = btnForcedText;
                    } else {
                        btnText = contentPackage.getContentPackageDownloaded() ? getString(R.string.home_screen_read) : getString(R.string.home_screen_download);
                    }
                    dateText = (contentPackage.getContentPackagePublicationDate() != null) ? formatter.format(contentPackage.getContentPackagePublicationDate()) : null;
                    // The region is logged as passed in: the stored region for the newspaper
                    // dropdown and null for supplements.
                    FirebaseManager.getInstance().logClicHomeScreen(btnText, title, dateText, region);

                    onContentPackageSelected(contentPackage);
                }
            });
            publicationViews.add(publicationView);
        }
        return publicationViews;
    }

    private List<HomeScreenPublicationView> convertContentPackagePublications(List<ContentPackagePublication> contentPackagePublications) {
        List<HomeScreenPublicationView> publicationViews = new ArrayList<>();
        for (ContentPackagePublication publication : contentPackagePublications) {
            new HomeScreenPublicationView(getActivity());
            TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) publication.getContentPackageID(), getActivity());
        }
        return publicationViews;
    }


    public void onContentPackageSelected(ContentPackage contentPackage) {
        // While the application reports a running download, the selection is dropped and the user
        // sees a toast; otherwise the package is handed to the host activity.
        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            TWToastUtil.showTWToast(getActivity(), R.string.downloading_in_progress);
            return;
        }
        ((SideMenuMainActivity) getActivity()).onContentPackageClicked(contentPackage, false, true);
    }

    /**
     * Opens a URL through the host activity without any token. Without a network connection only a
     * toast is shown. Progress and the disabled button last only for the duration of the openUrl
     * call.
     */
    public void onUrlSelected(HomeScreenElementView holder, String url) {
        if (!TWUtils.haveNetworkConnection(getActivity())) {
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
            return;
        }


        holder.setProgressVisibility(true);
        holder.setButtonEnabled(false);
        ((SideMenuMainActivity) getActivity()).openUrl(url);
        holder.setProgressVisibility(false);
        holder.setButtonEnabled(true);
    }

    /**
     * Fetches an access token for the current subscription id and opens url with it, in one of
     * three modes. If addToken is set, it appends tokenPrefix plus the token. If replacement is
     * empty, it opens url unchanged. Otherwise, every occurrence of replacement becomes
     * tokenPrefix plus the token plus tokenSuffix.
     */
    public void onRemoteUrlSelected(final HomeScreenElementView holder, final String url, final String replacement, final String tokenPrefix, final String tokenSuffix, boolean addToken, boolean openForNotLoggedUser) {
        if (!TWUtils.haveNetworkConnection(getActivity())) {
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
            return;
        }

        holder.setProgressVisibility(true);
        holder.setButtonEnabled(false);

        // Only one token request runs at a time. A call made while one is pending returns here,
        // after showing this holder's progress and disabling its button.
        if (mLoadingRemoteUrl) return;
        mLoadingRemoteUrl = true;
        // The id is read once and used both to build the request path and in the logged-out check
        // inside the callback.
        final int subId = TWLoginHelper.getSubscriptionID(getActivity());
        // The token endpoint path is EXTERNAL_ACCESS, then the id, then FORMAT_JSON; a logged-out
        // user requests it with id 0.
        ApiProvider.getData(getActivity(), ApiProvider.getUrl(getActivity(), ApiProvider.EXTERNAL_ACCESS + subId + ApiProvider.FORMAT_JSON), false, null, ExternalAccess.class, new ApiProvider.ApiProviderListener<ExternalAccess>() {
            @Override
            public void onSuccess(ExternalAccess result) {
                if (result != null && result.token != null) {
                    String finalUrl = "";
                    // With addToken set, replacement is never looked at; for example, the
                    // latest-news rows turn url into url?crtoken=T.
                    if (addToken) {
                        finalUrl = url + tokenPrefix + result.token;
                    } else if (replacement.isEmpty()) {
                        finalUrl = url;
                    } else {
                        finalUrl = url.replace(replacement, tokenPrefix + result.token + tokenSuffix);
                    }
                    ((SideMenuMainActivity) getActivity()).openUrl(finalUrl);
                    // Every branch clears the busy flag and restores the holder, so later taps are
                    // accepted again.
                    mLoadingRemoteUrl = false;
                    holder.setProgressVisibility(false);
                    holder.setButtonEnabled(true);

                } else if (result != null && subId == 0 && openForNotLoggedUser) {
                    ((SideMenuMainActivity) getActivity()).openUrl(url);
                    // A logged-out user (id 0) gets the URL without a token only when the caller
                    // allows it, as the latest-news rows do.
                    mLoadingRemoteUrl = false;
                    holder.setProgressVisibility(false);
                    holder.setButtonEnabled(true);
                } else {
                    // A token-less response for a logged-in user, or for a caller that does not
                    // allow logged-out access, opens nothing and only restores the holder.
                    mLoadingRemoteUrl = false;
                    holder.setProgressVisibility(false);
                    holder.setButtonEnabled(true);
                }
            }

            @Override
            public void onFailure() {
                // A failed token request opens nothing and only restores the holder.
                mLoadingRemoteUrl = false;
                holder.setProgressVisibility(false);
                holder.setButtonEnabled(true);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(HomeScreenFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public boolean canMoveToTheInitialState() {
        // True when the list is scrolled away from the top, which is when moveToTheInitialState
        // has something to do.
        return mScrollView.getScrollY() > 0;
    }

    @Override
    public void moveToTheInitialState() {
        // Scrolls the card list back to its top.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Follows redirects of the given url and returns the final url, or null on error.
     */
    public static String resolveUrl(String adFly) {
        // Connecting and then opening the input stream sends the request. For HTTP, URLConnection
        // follows redirects by default, so getURL afterwards returns the address finally reached.
        try {
            String url = adFly;

            URL obj = new URL(url);

            URLConnection conn = obj.openConnection();

            //get the original url
            System.out.println("orignal url: " + conn.getURL());

            //open connection
            conn.connect();

            //print new url
            System.out.println("connected url: " + conn.getURL());

            // The stream is opened only to trigger the request and is closed without reading the
            // body.
            InputStream is = conn.getInputStream();

            String finalUrl = conn.getURL().toString();
            is.close();
            return finalUrl;
        } catch (Exception e) {
            // Any failure, such as a malformed address or a network error, is printed and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }

}
