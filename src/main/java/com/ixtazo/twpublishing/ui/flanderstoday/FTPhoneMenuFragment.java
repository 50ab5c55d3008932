/*
 * Dark-themed phone menu listing home, the six live news categories and three buttons, each routed
 * to the hosting activity. The activity must implement OnMenuSelectedListener, which onAttach
 * enforces. onActivityCreated fills FTMenuAdapter in a fixed order. The list's own item clicks and
 * the adapter's position callback both go through onMenuItemClicked. That method logs an analytics
 * event and calls the listener method that matches the position.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.adapter.FTMenuAdapter;
import com.ixtazo.twpublishing.api.model.FTLiveNewsPackage;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

public class FTPhoneMenuFragment extends ListFragment {

    private static final String TAG = "FTPhoneMenuFragment";

    OnMenuSelectedListener mListener;

    public interface OnMenuSelectedListener {
        public void openReplicaReader();
        public void openLiveNewsCategory(FTLiveNewsPackage liveNewsPackage);
        public void openLiveNewsHomeFragment();
        public void openArchive();
        public void openSettings();
    }

    public void fireTrackerEvent(String articleName) {
        // The event is logged with category "PhoneMenu", action "Click", the item name as label
        // and value 0.
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent(
                "PhoneMenu",
                "Click",
                articleName, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast doubles as the contract check, so a host without the interface fails at
            // attach with a named message.
            mListener = (OnMenuSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMenuSelectedListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies the dark theme to this menu's
        // views only, leaving the activity theme unchanged.
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_TWPublishing_Dark)).inflate(R.layout.list, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FTMenuAdapter adapter = new FTMenuAdapter(getActivity());
        // Rows that handle their own clicks report positions here, so they reach the same dispatch
        // as ordinary list clicks.
        adapter.setOnMenuAdapterListener(new FTMenuAdapter.OnMenuAdapterListener() {
            @Override
            public void onPositionClicked(int position) {
                onMenuItemClicked(position);
            }
        });


        // Counting one row per call, this order fixes the positions onMenuItemClicked tests: 0
        // home, 1 divider, 2 to 7 categories, 8 divider, 9 newspaper, 10 archive, 11 settings, 12
        // footer. Adding or moving a row here means changing those numbers too.
        adapter.addHomeItem();
        adapter.addDividerItem();
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"POLITICS"));
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"BUSINESS"));
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"CURRENT AFFAIRS"));
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"ART & LIVING"));
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"INNOVATION"));
        adapter.addCategoryItem(new FTLiveNewsPackage(getActivity(),"EDUCATION"));
        adapter.addDividerItem();
        adapter.addButtonItem("NEWSPAPER");
        adapter.addButtonItem("ARCHIVE");
        adapter.addButtonItem("SETTINGS");
        adapter.addEmptyFooter();

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        onMenuItemClicked(position);
    }

    private void onMenuItemClicked(int position) {
        Log.e(TAG,"list click " + position);
        // Dividers at 1 and 8, the footer at 12 and any other position fall through with no event
        // and no callback.
        if(position == 0) {
            fireTrackerEvent("Home");
            mListener.openLiveNewsHomeFragment();
        }
        else if(position >= 2 && position <= 7) {
            // The category is read back from the adapter, so this relies on the adapter mapping
            // positions 2 to 7 to the categories added in that order.
            FTLiveNewsPackage liveNewsPackage = ((FTMenuAdapter)getListAdapter()).getCategoryForPosition(position);
            fireTrackerEvent(liveNewsPackage.getPackageName());
            mListener.openLiveNewsCategory(liveNewsPackage);
        }
        else if(position == 9) {
            fireTrackerEvent("Newspaper");
            mListener.openReplicaReader();
        }
        else if(position == 10) {
            fireTrackerEvent("Archive");
            mListener.openArchive();
        }
        else if(position == 11) {
            fireTrackerEvent("Settings");
            mListener.openSettings();
        }

    }
}
