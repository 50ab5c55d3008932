/*
 * Shows the archive as an embedded fragment that uses the same paging layout as the dialog
 * version. It holds a grid of the download token's content packages and, when allowed, a second
 * grid of extra publications. onCreateView reads the token from the arguments, and
 * onActivityCreated builds the grids only when a token was supplied; with no token the pager never
 * gets an adapter. The second page needs extra publications to exist and
 * isHorsSeriesEnabledOnPhone to be true; otherwise the tab strip is hidden. Selection and deletion
 * calls are passed to the listener set with setArchiveDialogListener, and no analytics are logged.
 */
package com.ixtazo.twpublishing.ui.to;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.ui.TWArchiveGridFragment;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class DSAArchivePhoneFragment extends Fragment implements ArchiveActionInterface {
    /**
     * Log tag
     */
    protected static final String TAG = "DSAArchiveDialogFragment";
    /**
     * Archive title key
     */
    public final static String ARCHIVE_TITLE = "archive_title";
    /**
     * Content
     */
    protected static final int[] CONTENT = new int[]{R.string.archive_section_normal_publication,
            R.string.archive_section_hors_series};
    private GridView gridview;
    /**
     * Download token previously entered
     */
    private String mDownloadToken;
    /**
     * ViewPager Indicator
     */
    public PagerSlidingTabStrip mIndicator;
    /**
     * Pager whose adapter is set only when a download token is present.
     */
    private ViewPager awesomePager;
    private PagerAdapter pm;

    /**
     * Stays null until setArchiveDialogListener is called; while it is null, both forwarding
     * callbacks do nothing.
     */
    private onArchiveListener mListener;

    /**
     * Tracks an Archive/Click event with the given labels and value 0; it needs an attached
     * activity for the context.
     */
    public void fireTrackerEvent(String labels) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", labels, 0);
    }

    public void setArchiveDialogListener(onArchiveListener cpl) {
        mListener = cpl;
    }

    @Override
    public void onContentPackageSelected(int contentPackageID, boolean isDownloaded) {
        if (mListener != null) {
            mListener.onContentPackageSelected(contentPackageID, isDownloaded);
        }
    }

    @Override
    public void onContentPackageDeleted(int contentPackageID) {
        if (mListener != null) {
            mListener.onContentPackageDeleted(contentPackageID);
        }
    }

    /**
     * Listener to alert
     * main activity feedback
     * from archive
     */
    public interface onArchiveListener {
        /**
         * Content package selected callback
         *
         * @param contentPackageID Selected content package id
         * @param isDownloaded     If content package is already downloaded
         */
        void onContentPackageSelected(int contentPackageID, boolean isDownloaded);

        /**
         * Content package deleted
         *
         * @param contentPackageID
         */
        void onContentPackageDeleted(int contentPackageID);
    }


    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because, for a regular fragment, the fragment manager
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.layout_archive_dialog, container, false);
        awesomePager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        String title = getResources().getString(R.string.archive);
        // Without arguments the token stays null, which makes onActivityCreated skip building the
        // pages.
        if (this.getArguments() != null) {
            mDownloadToken = getArguments().getString("DOWNLOAD_TOKEN");
            title = getArguments().getString(ARCHIVE_TITLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null token skips every step below, so no packages are loaded and the pager is left
        // without an adapter.
        if (mDownloadToken != null) {
            List<ContentPackage> contentPackages = ContentPackageHelper.getAllContentPackagesForDownloadToken(getActivity(), mDownloadToken);
            List<TWArchiveGridFragment> mFragments = new ArrayList<>();
            mFragments.add(new TWArchiveGridFragment(contentPackages, false, getActivity()));

            List<ContentPackage> horsSeries = TWAppManager.isSupportedProductLogicEnabledForExtraPublications(getActivity()) ? ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(getActivity())
                    : ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackages(getActivity());

            // Unlike the dialog, this also requires isHorsSeriesEnabledOnPhone; if any of the
            // three checks fails, only the token page is shown and the tabs are hidden.
            if (horsSeries != null && horsSeries.size() > 0 && TWAppManager.isHorsSeriesEnabledOnPhone(getActivity())) {
                mFragments.add(new TWArchiveGridFragment(horsSeries, true, getActivity()));
            } else {
                mIndicator.setVisibility(View.GONE);
            }
            // The child fragment manager owns the nested grid pages.
            pm = new PagerAdapter(getChildFragmentManager(), mFragments);

            awesomePager.setAdapter(pm);
            mIndicator.setViewPager(awesomePager);
            mIndicator.setIndicatorColorResource(R.color.download_button_color);
        }
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        //return the tab title
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 maps to the normal publication title and position 1 to the extra one,
            // matching the order in which the fragments are added; there are never more than two
            // pages.
            return getString(CONTENT[position]);
        }

        private List<TWArchiveGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<TWArchiveGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
