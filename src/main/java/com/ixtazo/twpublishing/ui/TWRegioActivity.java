/*
 * Fetches the list of regional editions, shows it as a single-choice list and lets the user
 * confirm one. The confirmed edition is sent in a user-profile update, and its name and token are
 * stored before the app moves on to a home screen. onCreate locks the orientation, wires the
 * continue button and starts downloadRegios. The download callback fills the list and puts a
 * preselected entry into mSelectedRegio. Pressing continue runs saveSelectedRegio, and on success
 * finishRegio picks one of the open methods from the home-style setting. onResume and onPause stop
 * and start a timer held by the application object.
 */
package com.ixtazo.twpublishing.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWRegioAdapter;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWHomeScreenCoverTypeEnum;
import com.ixtazo.twpublishing.api.TWRegioHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.ui.to.DSAMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.List;

public class TWRegioActivity extends Activity {
    private ListView regioListView;
    private static final String TAG = "TWRegioActivity";

    private Button mButtonContinue;
    /**
     * Holds the entry that continue will save; it stays null until a list has loaded, and each row
     * tap replaces it.
     */
    private TWRegio mSelectedRegio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the content view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regio_layout);

        // Log screen view in Firebase and XiTi
        FirebaseManager.getInstance().logStaticScreen("Choix de l'\u00e9dition");
        TWAnalyticsXiti.getInstance().sendScreenView("Choix de l'\u00e9dition");

        // Lock the orientation according to the home screen cover type, the device type and the rotation setting.
        if ((TWAppManager.getHomeScreenCoverType(this) == TWHomeScreenCoverTypeEnum.LANDSCAPE) && TWUtils.isTablet(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (TWUtils.isTablet(getApplicationContext()) && TWAppManager.appRotationIsEnabled(getApplicationContext()))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        regioListView = (ListView) findViewById(R.id.regioList);
        // Single-choice mode is what lets setItemChecked and getCheckedItemPosition in the
        // download callback track exactly one checked row.
        regioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        //Track the page view
        if (TWAppManager.analyticsV2Available(getApplicationContext()) == false)
        {
        	// This page view goes to the legacy tracker only when analytics v2 is unavailable, so
        	// the two trackers don't both count it.
        	String pageName = "Regio";
        	
        	AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(pageName);
        }

        mButtonContinue = (Button)findViewById(R.id.btnRegioContinue);
        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection yet, because the fetch failed or hasn't finished, the button
                // fetches the list again instead of saving.
                if(mSelectedRegio != null)
                    saveSelectedRegio(mSelectedRegio);
                else
                    downloadRegios();
            }
        });

    	// The list is fetched as soon as the screen is created; the continue button can call this
    	// again after a failure.
    	downloadRegios();
    }

    /**
     * Results arrive through the listener; on an API error only a toast is shown, and the list and
     * mSelectedRegio are left as they were.
     */
    private void downloadRegios(){
        TWRegioHelper regioHelper = new TWRegioHelper(this);
        regioHelper.setOnRegioHelperListener(new TWRegioHelper.onRegioHelperListener(){
            @Override
            public void onApiException(TWApiException e) {
                Toast.makeText(getApplicationContext(), R.string.startup_error_no_contentpackage,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCompleted(List<TWRegio> regions){
                // Each successful fetch builds a new adapter, replaces the previous one and
                // registers the item click listener again.
                TWRegioAdapter regioAdapter = new TWRegioAdapter(TWRegioActivity.this, false, regioListView);
                regioAdapter.setData(regions);
                regioListView.setAdapter(regioAdapter);
                regioListView.setItemsCanFocus(true);
                regioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        // A tap only changes the pending selection; nothing is saved until
                        // continue is pressed.
                        TWRegio regio = (TWRegio) regioListView.getItemAtPosition(position);
                        mSelectedRegio = regio;
                    }
                });

                //mark the current button as checked
                for (TWRegio r : regions) {
                    // The stored download token is matched case-insensitively, and a matching
                    // entry is checked so the user's current edition shows as chosen.
                    if(r.getDownloadToken().equalsIgnoreCase(TWPreferencesHelper.getDownloadToken(TWRegioActivity.this))){
                        regioListView.setItemChecked(regions.indexOf(r), true);
                    }
                }

                //set the checked item, or else the first item, as the selected one initially
                int checkedPosition = regioListView.getCheckedItemPosition();
                // If no entry matched, getCheckedItemPosition returns INVALID_POSITION and row 0
                // is preselected. For example, with a stored token matching the third entry,
                // position 2 is used.
                final TWRegio selectedRegio = (com.ixtazo.twpublishing.api.model.TWRegio) regioListView.getItemAtPosition(
                        checkedPosition != ListView.INVALID_POSITION ? checkedPosition : 0);
                mSelectedRegio = selectedRegio;
            }
        });

        regioHelper.downloadRegios();
    }

    /**
     * The stored token and name and the navigation happen only in onCompleted; on an API error
     * nothing happens and the user stays on this screen.
     */
    private void saveSelectedRegio(final TWRegio selectedRegio){
        TWUserValidationHelper userValidationHelper = new TWUserValidationHelper(this);
        userValidationHelper.setOnUserValidationHelperListener(new TWUserValidationHelper.onUserValidationHelperListener() {
            @Override
            public void onApiException(TWApiException e) {
                //fail to submit!
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "complete!!");
                // The download token is overwritten only when the app is not set to use its
                // default token, while the edition name is saved in every success case.
                if(!TWAppManager.getUseDefaultDownloadToken(TWRegioActivity.this))
                    TWPreferencesHelper.setDownloadToken(TWRegioActivity.this, selectedRegio.getDownloadToken());
                TWPreferencesHelper.setRegioName(TWRegioActivity.this, selectedRegio.getName());

                finishRegio();

            }
        });
        // The name is stored under "UD_REGIO_NAME" before the profile update is sent, so it is
        // kept even if validation fails.
        TWPreferencesHelper.saveStringValue(getApplicationContext(), selectedRegio.getName(), "UD_REGIO_NAME");
        userValidationHelper.updateUserProfileWithRegio(selectedRegio);
    }

    /**
     * The home-style value picks the destination: 0 opens the classic home, and 1 adds home
     * publications and then opens the newspaper home. Values 2 and 4 archive content packages
     * first, 3 opens the DSA home, and any other value starts no activity.
     */
    private void finishRegio(){
        if(TWAppManager.getHomeStyle(TWRegioActivity.this) == 0) {
            openMain();
        } else if(TWAppManager.getHomeStyle(TWRegioActivity.this) == 1){
            TWSessionHelper sessionHelper = new TWSessionHelper(this);
            sessionHelper.insertToHomePublications();
            openNewspaperMain();
        } else if(TWAppManager.getHomeStyle(TWRegioActivity.this) == 2
                || TWAppManager.getHomeStyle(TWRegioActivity.this) == 4) {
            System.out.println("__DOWNLOAD");
            downloadContentPackageList();
        } else if(TWAppManager.getHomeStyle(TWRegioActivity.this) == 3) {
            openDSAMain();
        }
    }

    private void openNewspaperMain(){
        Intent i = new Intent(TWRegioActivity.this, TWHomeNewsPaperActivity.class);
        TWRegioActivity.this.startActivity(i);
        TWRegioActivity.this.overridePendingTransition(0, 0);
    }

    private void openMain(){
        Intent i = new Intent(TWRegioActivity.this, TWHomeActivity.class);
        TWRegioActivity.this.startActivity(i);
        TWRegioActivity.this.overridePendingTransition(0, 0);
    }

    /**
     * Tablet home: when the OFR home screen is enabled it starts HomeScreenActivity by class name
     * in this package. Otherwise it starts the side menu with CLEAR_TASK and NEW_TASK, which
     * clears the existing task including this screen.
     */
    private void openNB3Main(){
        if(TWAppManager.useOFRHomeScreen(getApplicationContext())){
            Intent i = new Intent();
            String packageName = getApplicationContext().getPackageName();
            // The class is named by a string, so renaming it is not caught when compiling.
            ComponentName componentName = new ComponentName(packageName,"com.ixtazo.twpublishing.activity.HomeScreenActivity");
            i.setComponent(componentName);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(TWRegioActivity.this, SideMenuMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Phone version of openNB3Main, with the same choice between the OFR home screen and the
     * side-menu home.
     */
    private void openNB3MainPhone(){
        if(TWAppManager.useOFRHomeScreen(getApplicationContext())){
            Intent i = new Intent();
            String packageName = getApplicationContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName,"com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity");
            i.setComponent(componentName);
            startActivity(i);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(TWRegioActivity.this, SideMenuMainPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Only this side-menu branch calls finish; the OFR branch leaves this screen on the
            // back stack.
            finish();
        }
    }

    private void openDSAMain(){
        Intent i = new Intent(TWRegioActivity.this, DSAMainActivity.class);
        TWRegioActivity.this.startActivity(i);
        TWRegioActivity.this.overridePendingTransition(0, 0);
    }

    private void openSplitMain(){
        Intent i = new Intent(TWRegioActivity.this, TWHomeArchiveSplitActivity.class);
        TWRegioActivity.this.startActivity(i);
        TWRegioActivity.this.overridePendingTransition(0, 0);

    }

    /**
     * Swaps the edition list for the progress layout. Without a network connection it returns with
     * the progress layout still showing and no screen opened.
     */
    private void downloadContentPackageList(){
        Log.e(TAG, "STARTUP - download contentpackage list");

        RelativeLayout layoutProgressFailGlobal = (RelativeLayout) findViewById(R.id.layoutProgressRegio);
        layoutProgressFailGlobal.setVisibility(View.VISIBLE);
        RelativeLayout layoutRegioEditions = (RelativeLayout) findViewById(R.id.layoutRegioEditions);
        layoutRegioEditions.setVisibility(View.GONE);
        if (TWUtils.haveNetworkConnection(this)) {
            ArchiveHelper archiveHelper = new ArchiveHelper(this);
            // Archiving is started before navigating. Style 4 then opens the side-menu home for a
            // Honeycomb tablet or for a phone, and style 2 opens the split archive home.
            archiveHelper.archiveAllContentPackages();
            if(TWAppManager.getHomeStyle(TWRegioActivity.this) == 4) {
                if(TWUtils.isHoneycombTablet(this)){
                    openNB3Main();
                } else {
                    openNB3MainPhone();
                }
            } else {
                openSplitMain();
            }
        }else {
            return;
        }
    }

    /**
     * Closes this screen without saving or sending any selection.
     */
    public void onClickButtonBackRegion(View v) {
        finish();
    }

    @Override
    public void onResume() {
        // The application timer is stopped each time this screen comes back to the front and
        // started again in onPause.
        super.onResume();
        ((TWApplication) getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starting the timer here pairs with stopping it in onResume, so it runs only while this
        // screen is paused.
        Log.e(TAG, "HOME ON PAUSE");
        ((TWApplication) this.getApplication()).startActivityTransitionTimer();
    }
}
