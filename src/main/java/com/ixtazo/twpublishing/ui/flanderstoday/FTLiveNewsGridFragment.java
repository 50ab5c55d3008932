/*
 * Shows the six live news categories as a grid and reports taps to the hosting activity. The
 * activity must implement OnLiveNewsGridListener, which onAttach enforces. onCreateView keeps the
 * GridView, and onActivityCreated then calls update. update builds the category list, binds it
 * through FTLiveNewsAdapter together with the latest live news package ID, and routes clicks to
 * openLiveNewsCategory. update is public, so an owner such as FTPhoneHomeFragment can rebuild the
 * grid later with the same steps.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.adapter.FTLiveNewsAdapter;
import com.ixtazo.twpublishing.api.model.FTLiveNewsPackage;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;

import java.util.ArrayList;

public class FTLiveNewsGridFragment extends Fragment {

    protected static final String TAG = "FTLiveNewsGridFragment";
    /**
     * Set in onAttach and used only by the click listener, so taps always go to the activity this
     * fragment was last attached to.
     */
    OnLiveNewsGridListener mListener;

    private GridView mGridView;

    public interface OnLiveNewsGridListener {
        public void openLiveNewsCategory(FTLiveNewsPackage liveNewsPackage);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast doubles as the contract check: a host without the interface fails at attach
            // time with a named message instead of failing on the first tap.
            mListener = (OnLiveNewsGridListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLiveNewsGridListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_livenews_layout, null);
        // mGridView stays null until this runs, so update must not be called before onCreateView.
        mGridView = (GridView)view.findViewById(R.id.gridview);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        update();
    }

    public void update() {
        Log.d(TAG, "update live news grid");
        // The list is rebuilt on each call. Click handling indexes this same list by grid
        // position, so the adapter must show items in this order: a tap at position 2 opens
        // Current Affairs.
        ArrayList<FTLiveNewsPackage> liveNewsPackages = new ArrayList<FTLiveNewsPackage>();
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(),"Politics"));
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(),"Business"));
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(),"Current Affairs"));
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(), "Art & living"));
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(),"Innovation"));
        liveNewsPackages.add(new FTLiveNewsPackage(getActivity(),"Education"));


        ContentPackage latestLiveNewsPackage = ContentPackageHelper.latestLiveNewsContentPackage(getActivity());

        FTLiveNewsAdapter adapter = new FTLiveNewsAdapter(getActivity());
        // The long package ID is narrowed to int before it reaches the adapter.
        adapter.setSource(liveNewsPackages, (int) latestLiveNewsPackage.getContentPackageID());
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener captures this call's list, so every update rebinds both the adapter
                // and the click mapping to the fresh list.
                mListener.openLiveNewsCategory(liveNewsPackages.get(position));
            }
        });
    }
}
