/*
 * Builds the side navigation menu for the publication reader. A row of fixed items (home, archive,
 * region, settings) is wired once when the view is created. Below it sits a list that setupAdapter
 * rebuilds from the current content package id, the profiles and the HTML links. Those inputs
 * arrive through setters, and each setter triggers a rebuild once onResume has created the
 * adapter. Every tap, whether on a fixed row, a list item or a supplement callback from the
 * adapter, is forwarded to the SideMenuActionListener if one is set. The host activity must be a
 * SideMenuMainActivity, because each rebuild asks it which publication type is currently open.
 */
package com.ixtazo.twpublishing.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.adapter.SideMenuAdapter;
import com.ixtazo.twpublishing.adapter.SideMenuObject;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.model.HtmlLinks;
import com.ixtazo.twpublishing.model.ProfilesByType;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the adapter's SupplementClickListener: setupAdapter registers this instance, so
 * taps on supplements and content packages inside list rows reach this class and are forwarded
 * from here.
 */
public class SideMenuFragment extends Fragment implements SideMenuAdapter.SupplementClickListener {

    private static final String TAG = "SideMenuFragment";
    private ListView mListView;
    private SideMenuAdapter mAdapter;

    /**
     * Return type of getPublicationState, whose check produces only DOWNLOADED or NOT_PRESENT.
     */
    private enum State {
        NOT_PRESENT, DOWNLOADING, DOWNLOADED
    }

    /**
     * Zero means no content package has been set yet. setupAdapter returns early in that case
     * without clearing, so whatever the list showed before stays visible.
     */
    private int mContentPackageId;

    /**
     * Receiver of every menu action; it may stay null, and then each forwarding helper drops the
     * tap without effect.
     */
    private SideMenuActionListener mListener;
    /**
     * Optional input for the go-to links section; null or an empty list leaves that section out of
     * the next rebuild.
     */
    private HtmlLinks mLinks;
    /**
     * Optional input for the online profiles section; null leaves that section out.
     */
    private ProfilesByType mProfiles;


    /**
     * Contract the host implements. The String arguments of the four fixed-row callbacks carry the
     * visible text of the tapped row. onUrlClicked receives a built URL, while onAppClicked
     * receives a package name.
     */
    public interface SideMenuActionListener {
        void onOpenSupplementClicked(ContentPackagePublication contentPackagePublication);
        void onOpenSupplementClicked(ContentPackagePublication contentPackagePublication, boolean fromBuyShelf);

        void onContentPackageClicked(ContentPackage currentContentPackage);
        void onSpecialContentPackageClicked(ContentPackage currentContentPackage);
        void onSpecialContentPackagePriceClicked(ContentPackage currentContentPackage);

        void onHomeClicked(String value);
        void onArchiveClicked(String value);
        void onRegioClicked(String value);
        void onSettingsClicked(String value);

        void onReplicaClicked();
        void onNextGenClicked();

        void onUrlClicked(String value);
        void onAppClicked(String value);
        void onPublicationPageIdClicked(int publicationPageId);
    }

    /*
     * Set listeners
     */
    public void setListener(SideMenuActionListener listener) {
        mListener = listener;
    }
    public void setHtmlLinks(HtmlLinks links) {
        // The value is always stored, but a rebuild happens right away only if onResume has
        // already created the adapter; before that, the rebuild in onResume picks it up.
        mLinks = links;
        if(mAdapter!= null){
            setupAdapter();
        }
    }
    public void setProfilesByType(ProfilesByType profiles) {
        // Same deferred rebuild as setHtmlLinks.
        mProfiles = profiles;
        if(mAdapter!= null){
            setupAdapter();

        }
    }
    public void setContentPackageId(int contentPackageId) {
        Log.d(TAG, "update with CP " + contentPackageId);
        // Passing 0 stores the id, but the rebuild then returns before clearing, so the old list
        // remains.
        mContentPackageId = contentPackageId;
        if(mAdapter!= null){
            setupAdapter();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.layout_side_menu, null, false);
        setupButtons(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();

        // A fresh adapter is created and attached on every resume, before the first rebuild. The
        // setters test mAdapter for non-null to decide whether they can rebuild immediately.
        mAdapter = new SideMenuAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);

        setupAdapter();
    }

    public void refreshAdapter(){
        // Public rebuild from the current state. It needs onResume to have run, because
        // setupAdapter uses mAdapter and mListView without null checks once the id is non-zero.
        setupAdapter();
    }

    /*
    * Click listeners for above the list
    */

    private void setupButtons(View view) {

        // One typeface is loaded and applied to each fixed row's title.
        Typeface tfLight = Typefaces.get(getActivity(), getResources().getString(R.string.default_font));

        // Home
        if(TWUtils.isResourceAvailable("layout_home", "id", getActivity())){
            LinearLayout homeLayout = view.findViewById(R.id.layout_home);
            View divider = homeLayout.findViewById(R.id.menuIconDivider);
            divider.setVisibility(View.GONE);
            final TextView titleHome = (TextView) homeLayout.findViewById(R.id.text);
            titleHome.setText(getString(R.string.side_menu_home));
            homeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeClicked(titleHome.getText().toString());
                }
            });
            titleHome.setTypeface(tfLight);
        }

        // Archive
        if(TWUtils.isResourceAvailable("layout_archive", "id", getActivity())){
            LinearLayout archiveLayout = view.findViewById(R.id.layout_archive);
            View divider = archiveLayout.findViewById(R.id.menuIconDivider);
            divider.setVisibility(View.GONE);
            final TextView titleArchive = (TextView) archiveLayout.findViewById(R.id.text);
            titleArchive.setText(getString(R.string.side_menu_archive));
            final ImageView imageArchive = (ImageView) archiveLayout.findViewById(R.id.image);
            imageArchive.setImageResource(R.drawable.menu_archive_icon);
            archiveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Archive taps also record an analytics screen view before forwarding.
                    TWAnalyticsXiti.getInstance().sendScreenView("Archives");
                    archiveClicked(titleArchive.getText().toString());
                }
            });
            titleArchive.setTypeface(tfLight);
        }

        // Change region
        final Integer changeRegionR =TWUtils.getResourceIfExists("layout_change_region", "id", getActivity());
        if(changeRegionR != null){
            LinearLayout changeRegionLayout = view.findViewById(changeRegionR);
            if(changeRegionLayout != null){
                View divider = changeRegionLayout.findViewById(R.id.menuIconDivider);
                divider.setVisibility(View.GONE);
                final TextView titleChange = (TextView) changeRegionLayout.findViewById(R.id.text);
                titleChange.setText(getString(R.string.side_menu_change_region));
                final ImageView imageChange = (ImageView) changeRegionLayout.findViewById(R.id.image);
                imageChange.setImageResource(R.drawable.menu_regio_icon);
                changeRegionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        regionClicked(titleChange.getText().toString());
                    }
                });
                titleChange.setTypeface(tfLight);
            }
        }

        // Settings
        if(TWUtils.isResourceAvailable("layout_settings", "id", getActivity())){
            LinearLayout settingsLayout = view.findViewById(R.id.layout_settings);
            View divider = settingsLayout.findViewById(R.id.menuIconDivider);
            divider.setVisibility(View.GONE);
            final TextView titleSettings = (TextView) settingsLayout.findViewById(R.id.text);
            titleSettings.setText(getString(R.string.side_menu_settings));
            final ImageView imageSettings = (ImageView) settingsLayout.findViewById(R.id.image);
            imageSettings.setImageResource(R.drawable.menu_settings_icon);
            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsClicked(titleSettings.getText().toString());
                }
            });
            titleSettings.setTypeface(tfLight);
        }
    }

    /*
    * Setup the side menu, based on the current edition.
    */

    private void setupAdapter() {

        if (mContentPackageId == 0) {
            return;
        }

        Context context = getActivity();
        // A fragment that is not attached has no activity; the rebuild is skipped.
        if (context == null) {
            return;
        }

        // Get the current content package
        ContentPackage currentContentPackage = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, context);
        // The list is rebuilt from scratch. Sections are appended in a fixed order: view mode, my
        // editions, recently published, supplements, special editions, online profiles, go-to
        // links.
        mAdapter.clear();

        // Re-registered on every rebuild because onResume may have replaced the adapter.
        mAdapter.setOnSupplementClickListener(this);

        //Replica and tablet view mode
        boolean isAvailableAsPdf = ContentPackageHelper.isPublicationAvailable(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModePDF, context);
        boolean isAvailableAsPublished = ContentPackageHelper.isPublicationAvailable(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, context);
        boolean isDownloadedAsPdf = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModePDF, context);
        boolean isDownloadedAsPublished = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, context);
        // This cast requires the host to be a SideMenuMainActivity. The returned mode decides
        // which view-mode entry is marked as current.
        TWDownloadHelper.DownloadMode downloadMode = ((SideMenuMainActivity) getActivity()).getCurrentlyOpenedPublicationType();

        //Show tablet view choice, except for PDF only publications and tablet-only publications
        if(!TWAppManager.isNextgenOnly(context) && TWAppManager.isTabletAvailable(context) && (TWUtils.isTablet(context) || TWAppManager.isSideMenuViewModeChooserEnabledOnPhone(context))){
            mAdapter.add(new SideMenuObject(getString(R.string.side_menu_view_mode)));

            // The third argument marks the current mode; any mode other than tablet-optimized,
            // including null, marks paper. The fourth argument is the downloaded state, and the
            // fifth is true when that form is not available.
            if (downloadMode == TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized) {
                mAdapter.add(new SideMenuObject(getString(R.string.side_menu_tablet_view), R.drawable.menu_tablet_icon, true, isDownloadedAsPublished, !isAvailableAsPublished, SideMenuObject.Actions.ACTION_TABLET));
                mAdapter.add(new SideMenuObject(getString(R.string.side_menu_paper_view), R.drawable.menu_paper_icon, false, isDownloadedAsPdf, !isAvailableAsPdf, SideMenuObject.Actions.ACTION_PAPER));
            } else {
                mAdapter.add(new SideMenuObject(getString(R.string.side_menu_tablet_view), R.drawable.menu_tablet_icon, false, isDownloadedAsPublished, !isAvailableAsPublished, SideMenuObject.Actions.ACTION_TABLET));
                mAdapter.add(new SideMenuObject(getString(R.string.side_menu_paper_view), R.drawable.menu_paper_icon, true, isDownloadedAsPdf, !isAvailableAsPdf, SideMenuObject.Actions.ACTION_PAPER));
            }
        }

        // Recently published
        List<ContentPackage> lastContentPackages = ContentPackageHelper.getLastContentPackages(context, currentContentPackage);

        // Additional downloaded or not expired content packages
        List<ContentPackage> additionalContentPackages = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackages(context);

        // My editions
        if (TWAppManager.showDownloadedArticlesInMenu(getActivity())) {
            // Create combination of last content packages and additional content packages, because they should be sorted by date
            List<ContentPackage> downloadedContentPackages = new ArrayList<>();
            if(lastContentPackages != null) {
                for (ContentPackage contentPackage : lastContentPackages) {
                    // Only downloaded packages from the recent list qualify, and they keep their
                    // given order.
                    if (contentPackage.getContentPackageDownloaded()) {
                        downloadedContentPackages.add(contentPackage);
                    }
                }
            }
            // Downloaded additional packages are merged into the same list by publication date,
            // newest first.
            if(additionalContentPackages != null){
                for (ContentPackage contentPackage : additionalContentPackages) {
                    if (contentPackage.getContentPackageDownloaded()) {
                        int index = 0;
                        for (ContentPackage sortedContentPackage : downloadedContentPackages) {
                            // The insertion index advances while the new package has no date, or
                            // its date is not after an entry that has one. Example: entries dated
                            // day 10 and day 8 with a new day 9: index goes to 1, then day 9 is
                            // after day 8, so the loop breaks and the list becomes day 10, day 9,
                            // day 8. A package with no date is placed at the end.
                            if ((contentPackage.getContentPackagePublicationDate() == null) ||
                                    (sortedContentPackage.getContentPackagePublicationDate() != null &&
                                    !contentPackage.getContentPackagePublicationDate().after(sortedContentPackage.getContentPackagePublicationDate()))) {
                                index++;
                            } else {
                                break;
                            }
                        }
                        // Because the scan stops at the first older or undated entry, placement
                        // depends on the list already being newest first.
                        downloadedContentPackages.add(index, contentPackage);
                    }
                }
            }

            // Each section is added as a title-only object followed by an object that carries its
            // items; an empty section is left out.
            if (downloadedContentPackages.size() > 0) {
                mAdapter.add(new SideMenuObject(getResources().getString(R.string.my_editions)));
                mAdapter.add(new SideMenuObject(getResources().getString(R.string.my_editions), downloadedContentPackages));
            }
        }

        if (lastContentPackages != null && lastContentPackages.size() > 0) {
            mAdapter.add(new SideMenuObject(getResources().getString(R.string.recently_published)));
            mAdapter.add(new SideMenuObject(getResources().getString(R.string.recently_published), lastContentPackages));
        }

        // Supplements
        int numberOfRequiredNoneOnlineSupplements = PublicationHelper.getUnreadAndNonOptionalSupplementsForContentPackageId(mContentPackageId, context);

        // Buy shelf multi day supplements
        List buyShelfInfo = new ArrayList<>();
        // Multi-day buy shelf publications are loaded only when this app flag is set; otherwise
        // the empty list stays.
        if(TWAppManager.alwaysShowMultiDaySupplements(getActivity())) {
            buyShelfInfo = TWNonExpiredShelfPublicationsManager.getInstance(getActivity()).getNonExpiredShelfPublications();
        }

        List<ContentPackagePublication> supplements = new ArrayList<>();
        if (TWAppManager.showDailySupplementsInShelfSidemenu(getActivity())) {
            // Daily PDF supplements are likewise loaded only behind a flag.
            supplements = PublicationHelper.getAllPdfSupplementsForContentPackageId(mContentPackageId, context);
        }
        // The supplements section appears if either source has entries; both lists and the unread
        // required count go into one object.
        if (((supplements != null) && (supplements.size() > 0)) || ((buyShelfInfo != null) && (buyShelfInfo.size() > 0))) {
            mAdapter.add(new SideMenuObject(getString(R.string.side_menu_supplements)));
            mAdapter.add(new SideMenuObject(supplements, numberOfRequiredNoneOnlineSupplements, buyShelfInfo));
        }

        /*
            Hors série
            On a phone: based on a global variable
         */
        if (TWUtils.isTablet(context) || (!TWUtils.isTablet(context) && TWAppManager.isHorsSeriesEnabledOnPhone(context))) {
            List<ContentPackage> horsSeriesPublications;
            // The source of special editions depends on whether supported-product logic applies to
            // extra publications. The outer condition means this section is shown on tablets, or
            // on phones with the flag.
            if (TWAppManager.isSupportedProductLogicEnabledForExtraPublications(getActivity())) {
                horsSeriesPublications = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(getActivity());
            } else {
                horsSeriesPublications = ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackages(getActivity());
            }
            if ((horsSeriesPublications != null) && (horsSeriesPublications.size() > 0)) {
                // Prepare title
                String specialEdition = getResources().getString(R.string.menu_special_edition_title);
                // The title is upper-cased only when the app enables it for second categories.
                String title = (TWAppManager.useUpperCaseSecondCategoryOnSideMenu(context) ? specialEdition.toUpperCase() : specialEdition);

                // Add items
                mAdapter.add(new SideMenuObject(title));
                mAdapter.add(new SideMenuObject(horsSeriesPublications));
            }
        }

        /*
            On tablet: always on-screen
            On mobile: based on a global variable AND based on profiles data.
         */
        if (TWUtils.isTablet(context) || TWAppManager.isSideMenuProfilesEnabledOnPhone(context)) {
            if (mProfiles != null) {

                if (mProfiles.size() > 0) {
                    // An empty string resource suppresses the online header while the profile
                    // entries are still listed.
                    if (getString(R.string.side_menu_online).length() > 0) {
                        mAdapter.add(new SideMenuObject(getString(R.string.side_menu_online)));
                    }

                    // Check if URLs will be clickable, we do this once for all elements, so we won't repeat the condition each time in the for each
                    if (TWUtils.isTablet(context) || TWAppManager.isSideMenuProfileLinksEnabledOnPhone(context)) {
                        for (ProfilesByType.ProfileByType profile : mProfiles) {

                            // Check if profile.Description is an app link in the format 'app://scheme@package/path'
                            // TODO: for the moment only the hostname is used as package name
                            if (profile.Description != null && profile.Description.startsWith("app://")) {
                                try {
                                    URI uri = URI.create(profile.Description);
                                    String scheme = uri.getUserInfo();
                                    String packageName = uri.getHost();
                                    String path = uri.getPath();

                                    Log.d(TAG, "app: " + scheme + ", " + packageName + ", " + path);

                                    // Check if the app is installed
                                    boolean installed = false;
                                    PackageManager pm = getActivity().getPackageManager();
                                    // The app counts as installed when the package manager can
                                    // give a launch intent for the package.
                                    installed = pm.getLaunchIntentForPackage(packageName) != null;

                                    // 1) app is installed and there is a path -> SideMenuObject.Actions.ACTION_URL
                                    // 2) otherwise -> SideMenuObject.Actions.ACTION_APP

                                    if(installed && path != null && !"".equals(path)) {
                                        mAdapter.add(new SideMenuObject(profile.Key, scheme + "://" + path, SideMenuObject.Actions.ACTION_URL));
                                    } else if(installed) {
                                        mAdapter.add(new SideMenuObject(profile.Key, packageName, SideMenuObject.Actions.ACTION_APP));
                                    } else {
                                        // A missing app, or an installed app with an empty path,
                                        // yields an entry that carries only the package name.
                                        mAdapter.add(new SideMenuObject(profile.Key, packageName, SideMenuObject.Actions.ACTION_APP));
                                    }
                                } catch (IllegalArgumentException e) {
                                    // URI.create throws IllegalArgumentException on malformed
                                    // syntax. That profile is logged and skipped while the rest
                                    // are still added.
                                    Log.w(TAG, "Profile is not added to the list, parsing failed, " + e.getMessage());
                                }

                            } else { // Default web link
                                //add app version to the link
                                String versionName = "";
                                try {
                                    // Any failure to read the app's version name leaves the {app}
                                    // token replaced with an empty string.
                                    versionName = context.getPackageManager()
                                            .getPackageInfo(context.getPackageName(), 0).versionName;
                                } catch (Exception e) {
                                    versionName="";
                                }

                                //replace some more tokens from front-end
                                String email = "";
                                // A null email becomes an empty string, so {email} is removed
                                // rather than filled.
                                if(TWLoginHelper.getEmail(getActivity()) != null) {
                                    email = TWLoginHelper.getEmail(getActivity());
                                }
                                String profileLinkUrl = profile.Description;
                                // Placeholders in the profile URL are replaced one by one. For
                                // example, "?os={os}&p={platform}" on SDK level 33 becomes
                                // "?os=33&p=android".
                                profileLinkUrl = profileLinkUrl.replace("{email}", email);
                                profileLinkUrl = profileLinkUrl.replace("{subscriptionreference}", ""+TWLoginHelper.getSubscriptionReference(getActivity()));
                                profileLinkUrl = profileLinkUrl.replace("{app}", versionName);
                                profileLinkUrl = profileLinkUrl.replace("{os}", ""+ Build.VERSION.SDK_INT);
                                profileLinkUrl = profileLinkUrl.replace("{platform}", "android");
                                // The device token joins manufacturer, model and device with
                                // hyphens, then appends a fixed suffix followed by the SDK level.
                                profileLinkUrl = profileLinkUrl.replace("{device}", Build.MANUFACTURER+"-"+Build.MODEL+"-"+Build.DEVICE+"-an- " +
                                        "droid-v"+ Build.VERSION.SDK_INT );

                                mAdapter.add(new SideMenuObject(profile.Key, profileLinkUrl, SideMenuObject.Actions.ACTION_URL));
                            }
                        }
                    }
                }
            }
        }

        /*
            On tablet: always on-screen
            On mobile: based on a global variable AND based on Html links.
         */
        if (TWUtils.isTablet(context) || TWAppManager.isSideMenuLinksEnabledOnPhone(context)) {
            // The go-to section uses the same tablet-or-phone-flag rule. It needs a non-empty link
            // list, and each entry is upper-cased with its page id and colors.
            if (mLinks != null && mLinks.htmlLinks != null && mLinks.htmlLinks.size() > 0) {
                mAdapter.add(new SideMenuObject(getString(R.string.side_menu_go_to)));
                for (HtmlLinks.HtmlLink htmlLink : mLinks.htmlLinks) {
                    mAdapter.add(new SideMenuObject(htmlLink.displayName.toUpperCase(), htmlLink.publicationPageId, htmlLink.textColor, htmlLink.bgColor));
                }
            }
        }

        // Tells the list view the contents changed after all the adds.
        mAdapter.notifyDataSetChanged();

        // The item listener is set again on every rebuild. It reads the tapped object from the
        // current adapter by position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SideMenuObject sideMenuObject = mAdapter.getItem(position);
                // Only these five actions do anything; entries with other actions, such as section
                // titles, are ignored here.
                switch (sideMenuObject.mAction) {
                    case ACTION_PAPER:
                        replicaClicked();
                        break;
                    case ACTION_TABLET:
                        nextGenClicked();
                        break;
                    case ACTION_URL:
                        // URL taps log two analytics events and a screen view before forwarding.
                        // App taps log only the click event.
                        FirebaseManager.getInstance().logClicBurger(sideMenuObject.mTitle.toUpperCase());
                        TWAnalyticsXiti.getInstance().sendScreenView("Aide");
                        FirebaseManager.getInstance().logTelClickEvent(sideMenuObject.mTitle, "en_continu");
                        urlClicked(sideMenuObject.mUrl);
                        break;
                    case ACTION_APP:
                        FirebaseManager.getInstance().logTelClickEvent(sideMenuObject.mTitle, "en_continu");
                        appClicked(sideMenuObject.mUrl);
                        break;
                    case ACTION_PUBLICATION_PAGE:
                        publicationPageIdClicked(sideMenuObject.mPublicationPageId);
                        break;
                }
            }
        });
    }

    /**
     * Reports DOWNLOADED when a main publication of the given mode exists for the current content
     * package, and NOT_PRESENT otherwise.
     */
    private State getPublicationState(TWDownloadHelper.DownloadMode twPublicationType) {
        Context context = getActivity();

        if (ContentPackageHelper.mainPublicationForContentPackage(mContentPackageId, twPublicationType, context) != null) {
            return State.DOWNLOADED;
        } else {
            return State.NOT_PRESENT;
        }
    }

    @Override
    public void onSupplementClicked(ContentPackagePublication publication) {
        // Callbacks from the adapter are passed straight through to the host listener, and dropped
        // when none is set.
        if (mListener != null) {
            mListener.onOpenSupplementClicked(publication);
        }
    }

    @Override
    public void onSupplementClicked(ContentPackagePublication publication, boolean fromBuyShelf) {
        if (mListener != null) {
            mListener.onOpenSupplementClicked(publication, fromBuyShelf);
        }
    }

    @Override
    public void onContentPackageClicked(ContentPackage contentPackage) {
        if (mListener != null) {
            mListener.onContentPackageClicked(contentPackage);
        }
    }

    @Override
    public void onSpecialContentPackageClicked(ContentPackage contentPackage) {
        if (mListener != null) {
            mListener.onSpecialContentPackageClicked(contentPackage);
        }
    }

    @Override
    public void onSpecialContentPackagePriceClicked(ContentPackage contentPackage) {
        if (mListener != null) {
            mListener.onSpecialContentPackagePriceClicked(contentPackage);
        }
    }

    private void homeClicked(final String itemText) {
        // Helpers for the fixed rows forward the row's displayed text.
        if (mListener != null) {
            mListener.onHomeClicked(itemText);
        }
    }

    private void archiveClicked(final String itemText) {
        if (mListener != null) {
            mListener.onArchiveClicked(itemText);
        }
    }

    private void regionClicked(final String itemText) {
        if (mListener != null) {
            mListener.onRegioClicked(itemText);
        }
    }

    private void settingsClicked(final String itemText) {
        if (mListener != null) {
            mListener.onSettingsClicked(itemText);
        }
    }

    private void replicaClicked() {
        // Helpers for list actions forward either nothing, a URL, a package name or a page id,
        // depending on the action chosen in the item listener.
        if (mListener != null) {
            mListener.onReplicaClicked();
        }
    }

    private void nextGenClicked() {
        if (mListener != null) {
            mListener.onNextGenClicked();
        }
    }

    private void urlClicked(final String urlToOpen) {
        if (mListener != null) {
            mListener.onUrlClicked(urlToOpen);
        }
    }

    private void appClicked(final String urlToOpen) {
        if (mListener != null) {
            mListener.onAppClicked(urlToOpen);
        }
    }

    private void publicationPageIdClicked(final int publicationPageId) {
        // The page id comes from the tapped HTML link entry.
        if (mListener != null) {
            mListener.onPublicationPageIdClicked(publicationPageId);
        }
    }
}
