/*
 * Shows the subscription sign-in screen by hosting a TWSubscriptionFragment that receives this
 * activity's intent extras as its arguments. On creation it also logs several screen and settings
 * events to both analytics singletons. The application's transition timer is stopped in onResume
 * and started again in onPause, and the action bar's up arrow closes the screen.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;

public class TWSubscriptionActivity extends AppCompatActivity {

    public static String WEB_URL = "url";
    public static String WEB_TITLE = "webtitle";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The fragment is added only on a fresh start; after a configuration change the fragment
		// manager restores the existing one, so adding again would stack a second copy in the
		// container.
		if(savedInstanceState==null) {
			TWSubscriptionFragment f = new TWSubscriptionFragment();
			// The extras become the fragment's arguments, which is where it reads the "aboType"
			// value that picks its description text.
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f,"article").commit();
		}

        FirebaseManager.getInstance().logStaticScreen("Paywall");
        TWAnalyticsXiti.getInstance().sendScreenView("Connexion");

        FirebaseManager.getInstance().logScreenSettings("Abonnement", "Connexion");
        FirebaseManager.getInstance().logOpenedSettingsSubscription();

        TWAnalyticsXiti.getInstance().sendScreenView("Restaurez votre abonnement");
	}
	
	@Override
	public void onResume () {
		super.onResume();
        ((TWApplication)getApplication()).stopActivityTransitionTimer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
        ((TWApplication)getApplication()).startActivityTransitionTimer();
	}
    /**
     * The up arrow (android.R.id.home) just finishes this activity; every other item goes to the
     * default handling.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
      
            switch (item.getItemId()) { 
            case android.R.id.home: 
                finish(); 
                return true; 
         }
            return super.onOptionsItemSelected(item); 
    }
}
