/*
 * Hosts a reader for the newest live news content package. Its own view is only a container. Once
 * the activity exists, it looks up that package and its tablet-optimized publication and swaps a
 * configured HtmlFragment into the container.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.ui.to.HtmlFragment;

public class FTLiveNewsCategoryFragment extends Fragment {
    public FTLiveNewsCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_container, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreateView because it needs getActivity() and its
        // support fragment manager, and the container inflated above must already exist for the
        // replace.
        setupReaderFragment();
    }

    public void setupReaderFragment() {
        // The long content package ID is cast to int, so only its low 32 bits reach the bundle and
        // the publication lookup.
        final int contentPackageId = (int) ContentPackageHelper.latestLiveNewsContentPackage(getActivity()).getContentPackageID();
        final int publicationId = PublicationHelper.getTabletOptimizedPublicationIdForContentPackage(getActivity(), contentPackageId);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showCover", false);
        bundle.putInt("contentPackageId", contentPackageId);
        bundle.putInt("publicationId", publicationId);
        bundle.putBoolean("showDownloadButton", false);

        FragmentTransaction fragmentTransaction
                = getActivity().getSupportFragmentManager().beginTransaction();
        HtmlFragment f = new HtmlFragment();
        f.setArguments(bundle);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The fragment is replaced through the activity's fragment manager, not a child manager.
        // The tag "test" is what findFragmentByTag would need to find it again.
        fragmentTransaction.replace(R.id.fragment_container, f, "test");
        fragmentTransaction.commit();
    }
}
