/*
 * Builds a row of equal-width cells at the bottom of the hybrid reader, one per publication page
 * plus one extra for supplements when that style applies, and highlights the cell at the current
 * position. createViews reads the page list and content package from the parent fragment, so it
 * must run after onCreateView has set mBottomLayout and while the fragment is attached under a
 * TWHybridReaderFragment. updateSelectedPosition stores the position that getCurrentPosition
 * returns and repaints every cell's background. The download flag and bar listener are accepted
 * but do nothing.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.view.DSBottomBarView;

import java.util.ArrayList;
import java.util.List;

public class TWBottomBarFragment extends Fragment implements TWBottomBarInterface {

    private static final String TAG = "DSBottomBarFragment";

    // Fragment Variables.
    private List<PublicationPage> mPublicationPagesList;
    /**
     * Null until onCreateView runs; updateSelectedPosition checks for this, createViews does not.
     */
    private LinearLayout mBottomLayout;
    /**
     * Starts at 0 and holds whatever was last passed in, without any check against the number of
     * cells.
     */
    private int mCurrentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.to_bottom_layout, null);
        mBottomLayout = (LinearLayout) v.findViewById(R.id.bottomLayout);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setDownloadFinished(boolean downloadFinished) {
    }

    @Override
    public void createViews() {

        // Clearing first lets repeated calls rebuild the row; without it each call would append
        // another full set of cells.
        mBottomLayout.removeAllViews();

        // Throws ClassCastException if the parent is any other fragment type.
        mPublicationPagesList = ((TWHybridReaderFragment) getParentFragment()).getPublicationPagesList();
        boolean supplementsAvailable = PublicationHelper.
                supplementsAvailable((int) ((TWHybridReaderFragment) getParentFragment()).getContentPackage().
                        getContentPackageID(), getActivity());
        if (mPublicationPagesList != null) {
            int size = mPublicationPagesList.size();
            // need to add the page for supplements if is available.
            if (TWAppManager.getSupplementsStyle(getActivity()) == 2 && supplementsAvailable) {
                size++;
            }

            for (int i = 0; i < size; i++) {
                DSBottomBarView itemView = new DSBottomBarView(getActivity());
                // Weight 1 on every cell splits the row's width evenly among them.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
                        1f);
                itemView.setLayoutParams(params);
                AQuery aQuery = new AQuery(itemView);
                // Cells start with the unselected background; createViews never applies
                // mCurrentPosition, so updateSelectedPosition must be called again after a rebuild
                // to restore the highlight.
                aQuery.image(
                        getResources().getDrawable(
                                R.drawable.bottom_view_background));
                mBottomLayout.addView(itemView);
            }
            Log.e(TAG, "number of bottom views " + mBottomLayout.getChildCount());
        }

        // postInvalidate only queues a redraw, so it may also be called from a non-UI thread.
        mBottomLayout.postInvalidate();

    }

    /**
     * Counts pages whose category is exactly "Ad"; the indices gathered in the list are used only
     * for their count, and a null page list gives 0.
     */
    private int advertisesInSpread() {
        List<Integer> advPositions = new ArrayList<>();
        if (mPublicationPagesList != null) {
            for (int i = 0; i < mPublicationPagesList.size(); i++) {
                PublicationPage publicationPage = mPublicationPagesList.get(i);
                String pageCategory = publicationPage.getPageCategory();
                if (pageCategory.equals("Ad")) {
                    advPositions.add(i);
                }
            }
            return advPositions.size();
        }
        return 0;
    }

    @Override
    public void updateSelectedPosition(int position) {
        Log.d(TAG, "updateSelectedPosition " + position);
        // The position is kept even before the layout exists, so getCurrentPosition reflects it at
        // once.
        mCurrentPosition = position;
        if (mBottomLayout != null) {
            for (int i = 0; i < mBottomLayout.getChildCount(); i++) {
                // The cast relies on createViews having added only DSBottomBarView children.
                DSBottomBarView view = (DSBottomBarView) mBottomLayout.getChildAt(i);
                // A position outside the cell range highlights nothing: with 5 cells and position
                // 7, all five get the plain background.
                if (i == position) {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_view_background_selected));
                }
                else {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_view_background));
                }
            }
        }
    }

    @Override
    public void setBottomBarChangeListener(BottomBarSliderChangeListener bottomBarChangeListener) {
    }
}
