/*
 * Phone home screen activity on the phone side-menu base class. It supplies HomeScreenFragment as
 * the default cover and OFRHybridReaderFragment as the default reader. It also adds two
 * View-taking handlers: one calls the inherited openRegioSettings, the other starts
 * TWSubscriptionActivity.
 */
package com.ixtazo.twpublishing.activity;

import android.content.Intent;
import android.view.View;

import com.ixtazo.twpublishing.fragment.HomeScreenFragment;
import com.ixtazo.twpublishing.fragment.OFRHybridReaderFragment;
import com.ixtazo.twpublishing.ui.hybrid.TWHybridReaderFragment;
import com.ixtazo.twpublishing.ui.preferences.TWSubscriptionActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.ui.to.TWAbstractCoverFragment;

public class HomeScreenPhoneActivity extends SideMenuMainPhoneActivity {

    @Override
    public TWAbstractCoverFragment getDefaultCoverFragment() {
        return HomeScreenFragment.newInstance();
    }

    @Override
    public TWHybridReaderFragment getDefaultReaderFragment(long contentPackageID, long issueId, int articleId) {
        // The three IDs are passed on unchanged to the reader fragment factory.
        return OFRHybridReaderFragment.newInstance(contentPackageID, issueId, articleId);
    }

    public void changeRegion(View view) {
        openRegioSettings();
    }

    public void openAbonnementScreen(View view) {
        final Intent intent = new Intent(HomeScreenPhoneActivity.this, TWSubscriptionActivity.class);
        // The started activity receives the string extra "all" under the key "aboType".
        intent.putExtra("aboType", "all");
        startActivity(intent);
    }

}
