/*
 * Looks for the region list by tag in the activity's framework FragmentManager, adds one only when
 * none is found, and returns that fragment's view as this fragment's view.
 */
package com.ixtazo.twpublishing.ui.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.ui.preferences.TWPreferenceRegioFragment;

/**
 * The region list of TWTabletRegioActivity: the settings' region list (TWPreferenceRegioFragment, a
 * framework fragment) added to the activity without a container, its view shown here. After a
 * recreation the activity keeps the one it restored.
 */
public class TWPhoneRegioFragment extends Fragment {

    private static final String REGIO_FRAGMENT = "regio_list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
        android.app.Fragment regio = fragmentManager.findFragmentByTag(REGIO_FRAGMENT);
        // The tag lookup finds a list restored with the activity, so a second one is not added.
        if (regio == null) {
            regio = new TWPreferenceRegioFragment();
            // commitNow runs the add at once, so the fragment's view exists before getView is
            // called below.
            fragmentManager.beginTransaction().add(regio, REGIO_FRAGMENT).commitNow();
        }
        return regio.getView();
    }
}
