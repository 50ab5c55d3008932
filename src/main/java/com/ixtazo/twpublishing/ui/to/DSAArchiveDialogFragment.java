/*
 * Shows the archive as a dialog whose pager holds one or two grid pages. The first page lists
 * every content package for the download token taken from the arguments; a second page lists
 * additional publications, but only when there are some. onCreateView reads the token and the
 * title from the arguments and sets the dialog title. onActivityCreated then loads the packages,
 * builds the grid fragments and wires the pager to the tab strip. The ArchiveActionInterface
 * methods pass selection and deletion on to the listener set with setArchiveDialogListener, and do
 * nothing while no listener is set.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.ui.TWArchiveGridFragment;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single Content packages archive
 */
public class DSAArchiveDialogFragment extends DialogFragment implements ArchiveActionInterface {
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
     * Pager with one TWArchiveGridFragment per page; it is found in onCreateView and gets its
     * adapter in onActivityCreated.
     */
    private ViewPager awesomePager;
    private PagerAdapter pm;

    /**
     * Receives forwarded selection and deletion events; it stays null until
     * setArchiveDialogListener is called, and until then both callbacks have no effect.
     */
    private onArchiveListener mListener;

    /**
     * Tracks an event with category Archive, action Click, the given labels and value 0; the
     * fragment must be attached, because the application context comes from getActivity().
     */
    public void fireTrackerEvent(String labels) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", labels, 0);
    }

    public void setArchiveDialogListener(onArchiveListener cpl) {
        mListener = cpl;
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
    public void onContentPackageSelected(int contentPackageID, boolean isDownloaded) {
        if (mListener != null) {
            mListener.onContentPackageSelected(contentPackageID, isDownloaded);
            // The download-click analytics event is logged only when a listener actually received
            // the selection.
            FirebaseManager.getInstance().logTelClickEvent("journal | archives", "telechargement");
        }
    }

    @Override
    public void onContentPackageDeleted(int contentPackageID) {
        if (mListener != null) {
            mListener.onContentPackageDeleted(contentPackageID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // Set theme
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);

        // Analytics
        FirebaseManager.getInstance().logStaticScreen("Archives");
        TWAnalyticsXiti.getInstance().sendScreenView("Archives");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_archive_dialog, container);
        awesomePager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // Default title, used only when the fragment has no arguments; when arguments exist, the
        // title is replaced by the ARCHIVE_TITLE argument.
        String title = getResources().getString(R.string.archive);
        if (this.getArguments() != null) {
            mDownloadToken = getArguments().getString("DOWNLOAD_TOKEN");
            title = getArguments().getString(ARCHIVE_TITLE);
        }

        getDialog().setTitle(title);
        // Finds the platform's own title divider by its resource name at runtime; if the theme has
        // none, the lookup finds no view and the recolouring is skipped.
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.dialog_title_color));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The token comes from the arguments in onCreateView, so this must run after the view is
        // created.
        List<ContentPackage> contentPackages = ContentPackageHelper.getAllContentPackagesForDownloadToken(getActivity(), mDownloadToken);
        // The first page always holds the download-token packages with the flag false; the
        // extra-publication page gets true.
        List<TWArchiveGridFragment> mFragments = new ArrayList<>();
        mFragments.add(new TWArchiveGridFragment(contentPackages, false, getActivity()));

        // Which query supplies the extra publications depends on whether the supported-product
        // logic is enabled for extra publications.
        List<ContentPackage> horsSeries = TWAppManager.isSupportedProductLogicEnabledForExtraPublications(getActivity()) ? ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(getActivity())
                : ContentPackageHelper.getAdditionalDownloadedOrNotExpiredContentPackages(getActivity());

        // With no extra publications the pager has a single page, so the tab strip is hidden,
        // although it is still bound to the pager below.
        if (horsSeries != null && horsSeries.size() > 0) {
            mFragments.add(new TWArchiveGridFragment(horsSeries, true, getActivity()));
        } else {
            mIndicator.setVisibility(View.GONE);
        }
        // The child fragment manager is used because the grid pages are nested inside this
        // fragment.
        pm = new PagerAdapter(getChildFragmentManager(), mFragments);

        awesomePager.setAdapter(pm);
        mIndicator.setViewPager(awesomePager);
        mIndicator.setIndicatorColorResource(R.color.download_button_color);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.e(TAG, "on cancel");
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        //return the tab title
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from CONTENT by position, so page 0 is the normal publication tab
            // and page 1 the extra tab, matching the order in which onActivityCreated adds the
            // fragments; getCount never exceeds two, so CONTENT is never indexed past its two
            // entries.
            return getString(CONTENT[position]);
        }

        /**
         * Filled once in onActivityCreated and never changed afterwards, so getCount and getItem
         * always agree.
         */
        private List<TWArchiveGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<TWArchiveGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onActivityCreated for this position instead of
            // creating a new one.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
