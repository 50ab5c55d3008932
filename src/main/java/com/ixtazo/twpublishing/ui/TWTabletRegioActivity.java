/*
 * Shows the region choice screen by hosting TWPhoneRegioFragment. The activity sets the
 * orientation, logs the screen view and closes through the up button. Like the startup screen, it
 * starts the application's transition timer on pause and stops it on resume.
 */
package com.ixtazo.twpublishing.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.ui.phone.TWPhoneRegioFragment;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWTabletRegioActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TWUtils.isTablet(getApplicationContext())
				&& TWAppManager.appRotationIsEnabled(getApplicationContext())) {
			// orientatie is vrij
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_fragment_container);
		FirebaseManager.getInstance().logStaticScreen("Choix de l'édition");
		TWAnalyticsXiti.getInstance().sendScreenView("Choix de l'édition");
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so adding it again would create a duplicate.
		if (savedInstanceState == null) {
			TWPhoneRegioFragment fragment = new TWPhoneRegioFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment, "regio")
					.commit();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.region_title);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The up button closes this screen with no animation.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The cast requires the Application to be a TWApplication; any other class throws
		// ClassCastException here and in onResume.
		super.onPause();
		((TWApplication) getApplication()).startActivityTransitionTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		((TWApplication) getApplication()).stopActivityTransitionTimer();
	}

}
