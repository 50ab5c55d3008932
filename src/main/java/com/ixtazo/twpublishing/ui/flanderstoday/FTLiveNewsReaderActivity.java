/*
 * Full-screen reader for the newest live news content package, optionally opened on one category.
 * onCreate reads an optional "category" extra, then setupReaderFragment places an HtmlFragment
 * configured for that package into the layout's container. The activity is the HtmlFragment's
 * callback target, but only goBack and shareArticle do anything; every other callback has an empty
 * body. onResume and onPause stop and start the application's activity transition timer.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.model.HtmlLinks;
import com.ixtazo.twpublishing.ui.to.HtmlFragment;
import com.ixtazo.twpublishing.ui.to.TWShareObject;

import java.util.ArrayList;

public class FTLiveNewsReaderActivity extends FragmentActivity implements HtmlFragment.onHtmlFragmentListener {
    private final static String TAG = "FTLiveNewsReaderActivity";

    /**
     * This is null when the intent has no extras or no "category" string. In that case no category
     * is passed to the fragment.
     */
    private String mCategoryToOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if(getIntent().getExtras() != null) {
            mCategoryToOpen = getIntent().getExtras().getString("category");
        }
        // This runs on every onCreate, including recreation with saved state, so a fresh
        // HtmlFragment replaces any restored one.
        setupReaderFragment();
    }

    @Override
    public void onResume() {
        // The application-wide timer started in onPause is stopped here on every resume.
        super.onResume();
        ((TWApplication)getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TWApplication)this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    public void categoryChanged(String identifier) {
    }

    @Override
    public void startDownload() {
    }

    @Override
    public void goBack() {
        // The activity holds only the reader fragment, so going back from the reader closes the
        // whole activity.
        finish();
    }

    @Override
    public void openSettings() {

    }

    @Override
    public void openArchive(int year) {

    }

    @Override
    public void openOrDownloadContentPackage(int contentPackageId, boolean isDownloaded) {

    }

    @Override
    public void openSupplements() {

    }

    @Override
    public void showSupplementWithPrefix(String prefix) {

    }


    @Override
    public void getSupplementsNotOpenedValue() {

    }

    @Override
    public void openReplicaReader() {

    }

    @Override
    public void openNextGenReader() {

    }


    public void setupReaderFragment() {
        // The long package ID is narrowed to int, keeping its low 32 bits.
        final int contentPackageId = (int) ContentPackageHelper.latestLiveNewsContentPackage(this).getContentPackageID();
        final int publicationId = PublicationHelper.getTabletOptimizedPublicationIdForContentPackage(this,contentPackageId);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showCover", false);
        bundle.putInt("contentPackageId", contentPackageId);
        bundle.putInt("publicationId", publicationId);
        bundle.putBoolean("showDownloadButton", false);

        // The key is set only when an extra was given; otherwise the bundle has no "category"
        // entry at all.
        if(mCategoryToOpen != null) {
            bundle.putString("category", mCategoryToOpen);
        }

        FragmentTransaction fragmentTransaction
                = getSupportFragmentManager().beginTransaction();
        HtmlFragment f = new HtmlFragment();
        f.setArguments(bundle);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The fragment is replaced rather than added, so running setup again still leaves one
        // reader in the container, tagged "test".
        fragmentTransaction.replace(R.id.fragment_container, f, "test");
        fragmentTransaction.commit();
    }

    @Override
    public void openImageViewer(ArrayList<TWContentItem> twContentItems, int firstImageIndex) {

    }


    @Override
    public void onCoverReady() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void sendLinksToClient(HtmlLinks htmlLinks) {

    }

    @Override
    public void shareArticle(TWShareObject shareObject) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the title, a comma and space, then the URL. A null title or URL
        // appears as the word null through string concatenation.
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareObject.getTitle() + ", " + shareObject.getUrl());
        sendIntent.setType("text/plain");
        // createChooser shows the app picker every time instead of reusing a default share target.
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    @Override
    public void openUrl(String url) {

    }
}
