/*
 * Phone header that replaces the horizontal category strip with a dropdown spinner.
 * createCategories reads the parent TWHybridReaderFragment's publication and content package. It
 * builds TWSection entries from page categories, which come from the DAO in PDF mode and from the
 * parent otherwise. It then appends supplement or main-publication links and wraps each entry in a
 * TWSpinnerMenuItem with its first page number. The spinner's listener forwards picks to the
 * parent's categoryClicked. Two flags, mSpinnerCategorySelected and mSelectionWasByUser, separate
 * programmatic selections from touches, so selectCategory can move the spinner without navigating.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWSpinnerWithIconDropdownAdapter;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.api.model.TWSection;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.UiHelper;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.view.TWWrappedDefaultSpinner;

import java.util.ArrayList;
import java.util.List;

public class TWHeaderPhoneDropdownFragment extends TWHeaderBaseFragment {

    private static final String TAG = "TWHeaderPhoneDropdownFragment";

    private TWWrappedDefaultSpinner mSpinnerMore;
    private List<TWSection> sectionsList;
    /**
     * Entry i is the first page number of sectionsList entry i, for the page-category sections
     * only. Sections appended later have no entry here and get "0".
     */
    private List<String> sectionsPageNumbers;
    private ArrayList<TWSpinnerMenuItem> mMoreCategories;
    /**
     * Set when selectCategory schedules a programmatic setSelection, so the next onItemSelected
     * skips navigation unless a touch happened. It is cleared after every callback.
     */
    private boolean mSpinnerCategorySelected;
    private ContentPackage mContentPackage;
    protected float categoriesWidth;
    /**
     * Set by any touch on the spinner; it marks the next selection as made by the user.
     */
    private boolean mSelectionWasByUser;
    /**
     * Decides which extra entries are appended and is passed to the adapter.
     */
    private boolean isMain;
    private TextView topNavTitle;

    public TWHeaderPhoneDropdownFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.to_header_phone_dropdown_layout, null);

        linLayout = (LinearLayout) view.findViewById(R.id.catLayout);
        try {
            // findViewById returns null when the layout lacks this id, and every later use checks
            // for null.
            topNavTitle = (TextView) view.findViewById(R.id.topNavTitle);
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "topNavTitle not found!");
        }

        mSpinnerMore = (TWWrappedDefaultSpinner)view.findViewById(R.id.spinnerMore);
        // The spinner's touch area is extended by 50 to the right, and the home-up indicator's
        // touch area by 50 around it.
        UiHelper.extendTouchAreaToRight(view, mSpinnerMore, 50);

        // These views are looked up in the activity's hierarchy, not in this fragment's view. The
        // touch area is extended only when both are found.
        View homeRootLayout = getActivity().findViewById(R.id.rootHeaderPhoneDropdownLayout);
        View homeUpIndicator = getActivity().findViewById(R.id.imgHomeUpIndicator);
        if (homeRootLayout != null && homeUpIndicator != null) {
            UiHelper.extendTouchAreaAround(homeRootLayout, homeUpIndicator, 50);
        }

        return view;
    }

    @Override
    public void createCategories(TWDownloadHelper.DownloadMode downloadMode)
    {
        // Returns without changing anything when there is no parent, no publication, a publication
        // ID of 0, or no content package. Whatever the spinner already holds stays there.
        if (((TWHybridReaderFragment) getParentFragment()) == null)
            return;

        ContentPackagePublication pub = ((TWHybridReaderFragment) getParentFragment()).getPublication();
        long pubId = pub == null ? 0 : pub.getPublicationID();
        if (pubId == 0)
            return;

        mContentPackage = ((TWHybridReaderFragment) getParentFragment()).getContentPackage();
        if (mContentPackage == null)
            return;

        String cpName = mContentPackage.getContentPackageName();
        // A null or empty package name falls back to the formatted publication date.
        if (cpName == null || cpName.equals(""))
            cpName = ContentPackageHelper.getFormattedPubicationDate(getActivity(), mContentPackage.getContentPackagePublicationDate(), false);

        if (topNavTitle != null)
            topNavTitle.setText(cpName);

        isMain = false;

        String format = ((TWHybridReaderFragment)getParentFragment()).getPublication().getPublicationTitleFormat();

        // The type match ignores case. Example: type "MAIN" at position 3 with format
        // "tabletoptimized" gives true; type "main" at position 2 with format "daily" gives false.
        if (((TWHybridReaderFragment) getParentFragment()).getPublication().getPublicationType().equalsIgnoreCase("main") && (((TWHybridReaderFragment) getParentFragment()).getPublication().getPublicationPosition() == 1 || format.equalsIgnoreCase("tabletoptimized"))) {
            isMain = true;
        }

            // Returning here happens before the lists are rebuilt, so the previous mMoreCategories
            // stay in place while the spinner is hidden.
            if (!TWAppManager.showCategoriesReader(getActivity())) {
                mSpinnerMore.setVisibility(View.GONE);
                return;
            }

        List<PublicationPage> publicationPages;
        if (downloadMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            TWApplication app = (TWApplication) getActivity().getApplicationContext();
            String pid = String.valueOf(pubId);

            String[] args = new String[]{pid};
            // Returns one row per category, excludes 'Ad', and orders categories by their lowest
            // page number. The publication ID is a bound argument.
            publicationPages = app.daoSession.getPublicationPageDao().queryRaw("WHERE PUBLICATION_ID=? AND PAGE_CATEGORY " + "!= 'Ad'" + " GROUP BY PAGE_CATEGORY ORDER BY MIN(PAGE_NUMBER)", args);

        } else {
            // The parent's list can repeat a category on many pages; the loop below removes the
            // duplicates.
            publicationPages = ((TWHybridReaderFragment)getParentFragment()).getPublicationPagesList();

        }

        linLayout.removeAllViews();
        categoriesWidth = 0;

        sectionsList = new ArrayList<>();
        sectionsPageNumbers = new ArrayList<>();
        mMoreCategories = new ArrayList<>();

        // Duplicates are checked against the raw name case-insensitively, so upper-casing does not
        // defeat the check. Example: pages Nieuws p2, Nieuws p3 and Sport p7 give sections Nieuws
        // and Sport with page numbers "2" and "7".
        for (PublicationPage pp : publicationPages) {
            String categoryName = pp.getPageCategory();
            TWSection section = new TWSection(TWAppManager.isReplicaCategoryUppercase(getActivity()) ? categoryName.toUpperCase() : categoryName);
            if (!listContainsCategory(categoryName)) {
                sectionsList.add(section);
                sectionsPageNumbers.add(String.valueOf(pp.getPageNumber()));
            }
        }

        long contentPackageId = ((TWHybridReaderFragment) getParentFragment()).getContentPackage().getContentPackageID();
        // These supplements are added only on the main branch, and they are also used to skip
        // duplicates among the shelf publications.
        List<ContentPackagePublication> publications = PublicationHelper.getAllPdfSupplementsForContentPackageId(contentPackageId, getActivity());
        Log.e(TAG, "publications "+publications);

        if (isMain) {
            // Content packages that isContentPackageHorsSerie reports get no supplement or shelf
            // entries.
            if (!ContentPackageHelper.isContentPackageHorsSerie(getActivity(), mContentPackage)) {
                for (ContentPackagePublication cp : publications) {
                    String supplementName = TWAppManager.isReplicaCategoryUppercase(getActivity()) ? cp.getPublicationName().toUpperCase() : cp.getPublicationName();
                    TWSection section = new TWSection(supplementName, cp.getDownloaded(), true, cp.getPublicationID());

                    sectionsList.add(section);
                }

                if (TWAppManager.alwaysShowMultiDaySupplements(getActivity())) {
                    List<TWNonExpiredShelfPublicationObject> nonExpiredShelfPublications = TWNonExpiredShelfPublicationsManager.getInstance(getActivity()).getNonExpiredShelfPublications();
                    // A shelf publication is skipped only when it exists locally and its ID is
                    // among this package's supplements. If no local publication exists, it is
                    // added with downloaded false.
                    for (TWNonExpiredShelfPublicationObject nonExpiredShelfPublication : nonExpiredShelfPublications) {
                        ContentPackagePublication currentPublication = PublicationHelper.publicationForPublicationId(nonExpiredShelfPublication.publicationId, getActivity());

                        boolean alreadyInList = false;
                        if (currentPublication != null) {
                            for (ContentPackagePublication cpp : publications) {
                                if (cpp.getPublicationID() == nonExpiredShelfPublication.publicationId) {
                                    alreadyInList = true;
                                    break;
                                }
                            }
                        }

                        if (!alreadyInList) {
                            TWSection section = new TWSection(nonExpiredShelfPublication.publicationName,
                                    currentPublication != null ? currentPublication.getDownloaded() : false, true, true, nonExpiredShelfPublication.publicationId, nonExpiredShelfPublication.contentPackageId);
                            sectionsList.add(section);
                        }
                    }
                }
            }

        } else {
            // A non-main publication with zero or one category is reduced to a single entry named
            // after the publication, or after its date when the name is blank.
            if (sectionsList.size() <= 1) {
                sectionsList.clear();

                String pName = ((TWHybridReaderFragment)getParentFragment()).getPublication().getPublicationName();
                if (pName == null || pName.equals(""))
                    pName = ContentPackageHelper.getFormattedPubicationDate(getActivity(), mContentPackage.getContentPackagePublicationDate(), false);

                sectionsList.add(new TWSection(pName));
            }

            // Find the main publication of this content package
            ContentPackagePublication mainPublication = ((SideMenuMainActivity)getActivity()).getPreviousOpenedMainPublication();
            if (mainPublication == null) {
                mainPublication = ContentPackageHelper.mainPublicationForContentPackage((int)mContentPackage.getContentPackageID(), TWDownloadHelper.DownloadMode.DownloadModePDF, getActivity());
            }

            // Add main publication link
            boolean shouldOpenInIsolatedReader = ((TWApplication)getActivity().getApplicationContext()).shouldOpenInIsolatedReader();
            // The main link is left out when the application opens publications in an isolated
            // reader.
            if (mainPublication != null && shouldOpenInIsolatedReader == false) {
                TWSection section = new TWSection(getString(R.string.reader_main), mainPublication.getDownloaded(), true, mainPublication.getPublicationID());

                sectionsList.add(section);
            }

        }

        //init spinner adapter
        new ArrayList<TWSpinnerMenuItem>();
        // mMoreCategories keeps the same indexes as sectionsList, and any entry past the recorded
        // page numbers gets "0".
        for (int i = 0; i < sectionsList.size(); i++) {
            TWSection section = sectionsList.get(i);
            mMoreCategories.add(new TWSpinnerMenuItem(section, sectionsPageNumbers.size() > i ? sectionsPageNumbers.get(i) : "0"));
        }

        // An empty list hides the spinner instead of showing an empty dropdown.
        if (mMoreCategories.size() > 0)
        {
            mSpinnerMore.setVisibility(View.VISIBLE);
            reloadSpinnerAdapter();
        } else {
            mSpinnerMore.setVisibility(View.GONE);
        }
    }

    /**
     * Linear, case-insensitive scan over sectionsList by section name.
     */
    private boolean listContainsCategory(String categoryName) {
        for (TWSection section : sectionsList) {
            if (section.getName().equalsIgnoreCase(categoryName))
                return true;
        }
        return false;

    }

    private void reloadSpinnerAdapter() {
        // Detaching the listener before swapping the adapter keeps the old listener from handling
        // the swap.
        mSpinnerMore.setOnItemSelectedListener(null);
        mSelectionWasByUser = false;

        if (mMoreCategories != null) {
            TWSpinnerWithIconDropdownAdapter adaper = new TWSpinnerWithIconDropdownAdapter(getActivity(), R.layout.spinner_item_with_icon, mMoreCategories, isMain);
            adaper.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpinnerMore.setAdapter(adaper);
        }

        mSpinnerMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSelectionWasByUser = true;
                // Returning false lets the spinner still handle the touch and open normally.
                return false;
            }
        });

        mSpinnerMore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Navigates only when the selection was not set by selectCategory, or when a touch
                // preceded it.
                if (!mSpinnerCategorySelected || mSelectionWasByUser) {

                    // Example: a non-main publication with exactly two entries, itself plus the
                    // main link, ignores position 0 (itself) and opens the main publication on
                    // position 1. For a main publication, every position is forwarded.
                    if (isMain || (mSpinnerMore.getAdapter().getCount() != 2 || position != 0)) {
                        TWSpinnerMenuItem spm = (TWSpinnerMenuItem) parent.getItemAtPosition(position);
                        ((TWHybridReaderFragment) getParentFragment()).categoryClicked(spm.getSection(), mSelectionWasByUser);
                    }
                }
                // Both flags are cleared after every callback, so one programmatic selection
                // suppresses only one callback.
                mSpinnerCategorySelected = false;
                mSelectionWasByUser = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void unSelectedAllCategories() {
        super.unSelectedAllCategories();

        // Rebuilding the adapter also clears mSelectionWasByUser and re-attaches both listeners.
        reloadSpinnerAdapter();

    }

    /**
     * Does nothing; this layout does not bind the progress views used by the base version.
     */
    @Override
    public void showDownloadProgress(boolean showProgress)
    {

    }

    @Override
    public void updateForOrientation(int newOrientation) {

    }

    /**
     * Matches spinner items by menu name instead of only restyling strip labels.
     */
    @Override
    public void selectCategory(String categoryName) {
        boolean foundCategoryInSpinner = false;
        mSelectionWasByUser = false;

        // "ad" is ignored case-insensitively and returns before the spinner or super is touched,
        // so mCurrentCategory stays unchanged.
        if (categoryName.equalsIgnoreCase("ad"))
            return;

        if(mMoreCategories != null && mMoreCategories.size() > 0)
        {
            // The loop does not break, so every matching item posts its own delayed selection. The
            // 300 ms delay lets the spinner settle, and the position check avoids re-selecting the
            // same index.
            for (TWSpinnerMenuItem item : mMoreCategories) {
                if (item.getMenuName().equalsIgnoreCase(categoryName)) {
                    mSpinnerCategorySelected = true;
                    final int index = mMoreCategories.indexOf(item);

                    mSpinnerMore.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpinnerMore.getSelectedItemPosition() != index) {
                                mSpinnerMore.setSelection(index);
                            }
                        }
                    }, 300);

                    foundCategoryInSpinner = true;
                }
            }
        }

        // When no item matches, the adapter is reloaded.
        if (!foundCategoryInSpinner) {
            reloadSpinnerAdapter();
        }

        // The base one-argument version calls the base two-argument version, which restyles
        // linLayout's children and stores mCurrentCategory.
        super.selectCategory(categoryName);
    }

    @Override
    public void showSwitchButton(boolean show)
    {
        if (show)
        {

        }
        else
        {

        }
    }

    @Override
    public void updateProgress(int value)
    {

    }

    @Override
    public void updatePageModeButton(int publicationTypeNumber)
    {
    }



}
