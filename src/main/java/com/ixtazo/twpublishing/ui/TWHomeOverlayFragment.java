/*
 * Supplies a fragment whose view is the startup overlay layout; newInstance only creates an empty
 * instance.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;

public class TWHomeOverlayFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the XML root's layout params are not resolved against the container.
        View view = inflater.inflate(R.layout.home_overlay_startup_layout, null);

        return view;
    }

    public static TWHomeOverlayFragment newInstance() {
        TWHomeOverlayFragment fragment = new TWHomeOverlayFragment();
        return fragment;
    }

}
