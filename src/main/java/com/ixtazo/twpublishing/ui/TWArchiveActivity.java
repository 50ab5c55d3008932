/*
 * Hosts the archive screen: it sets the layout and screen orientation, gives the action bar an up
 * button and a title, and adds the archive fragment under the tag "archive". Activity results are
 * passed on to a fragment tagged "login" when one is attached. On resume it sends a refresh
 * broadcast if the application reports it was in the background, and it then stops an
 * application-level transition timer that onPause starts again.
 */
package com.ixtazo.twpublishing.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWArchiveActivity extends TWBaseFragmentActivity {

    private static final String TAG = "TWArchiveActivity";

    public void fireTrackerEvent(String event) {
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("Archive", "Click", event, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Honeycomb tablets are held to landscape, flipping between its two directions by sensor;
        // other devices rotate freely with the sensor.
        if (TWUtils.isHoneycombTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Legacy analytics code
        if (!TWAppManager.analyticsV2Available(this.getApplicationContext())){
            AnalyticsUtils.getInstance(this.getApplicationContext()).trackPageView("Archive");
        }

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.archive_title);

        // A non-null bundle means the fragment manager restores the existing archive fragment, so
        // adding one again would stack a duplicate in the container.
        if(savedInstanceState == null) {
            final TWArchiveFragment fragment = new TWArchiveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "archive").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"ACTIVITY RESULT!!");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login");
        Log.e(TAG,"fragment "+ fragment);
        // The cast assumes that any fragment tagged "login" is a TWLoginDialogFragment.
        if (fragment != null) {
            ((TWLoginDialogFragment)fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        super.onResume();

        TWApplication application = (TWApplication) getApplication();
        // Only a return from background triggers the refresh broadcast; its action string comes
        // from TWUtils for this context.
        if (application.wasInBackground)
        {
            Log.d(TAG, "APP WAS IN BACKGROUND!!");
            Intent intent = new Intent();
            intent.setAction(TWUtils.actionRefreshFilter(getApplicationContext()));
            sendBroadcast(intent);
        }
        application.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TWApplication) this.getApplication()).startActivityTransitionTimer();
    }
}
