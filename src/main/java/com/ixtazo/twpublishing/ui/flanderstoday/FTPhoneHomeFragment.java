/*
 * Phone home screen whose layout embeds the live news grid fragment. The inflated view is kept in
 * a static field and reused. Before inflating, any earlier copy is detached from its parent, and
 * if inflation throws InflateException, the earlier view is returned unchanged. update forwards to
 * the embedded grid fragment when the lookup found one.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

public class FTPhoneHomeFragment extends Fragment {
    private FTLiveNewsGridFragment mLiveNewsGridFragment;

    private final static String TAG = "FTPhoneHomeFragment";

    /**
     * This field is shared by all instances, so a recreated fragment can fall back to the view
     * inflated by an earlier one.
     */
    private static View view;

    public FTPhoneHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The old view is detached first so it can be returned again under a new parent without an
        // already-has-a-parent error.
        if (FTPhoneHomeFragment.view != null) {
            ViewGroup parent = (ViewGroup) FTPhoneHomeFragment.view.getParent();
            if (parent != null)
                parent.removeView(FTPhoneHomeFragment.view);
        }

        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("PhoneHome");

        try {
            // If inflation throws InflateException, the static view from an earlier call is
            // returned and mLiveNewsGridFragment is not refreshed. If the first ever inflation
            // throws, null is returned.
            view = inflater.inflate(R.layout.ft_phone_home_layout, container, false);
            FTPhoneHomeFragment.view = view;
            mLiveNewsGridFragment = (FTLiveNewsGridFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.ftLiveNewsFragment);
        } catch (InflateException e) {
            /* view is already there, just return it as it is */
        }

        return FTPhoneHomeFragment.view;

    }

    public void update() {
        Log.d(TAG, "home fragment update " + mLiveNewsGridFragment);
        // This is null when the lookup found no fragment with that ID or inflation never
        // succeeded.
        if(mLiveNewsGridFragment != null) {
            mLiveNewsGridFragment.update();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
