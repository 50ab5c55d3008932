/*
 * Runs the app's startup sequence, then hands over to a home screen chosen by home style and
 * device type. onCreate fixes the orientation and waits on ConsentManager. Once no consent is
 * needed, checkForAppUpgrade clears the cache on a version increase and continues through
 * initStartup and startup, which open a server session when online or fall back to a stored
 * content package when offline. startupIsFinished then routes to region or brand selection, a
 * content package list download, or showAdvertise, which calls openMain either after a splash
 * delay or at once. openDSAMain, openNB3Main and openNB3MainPhone do nothing while
 * mStartupCancelled is true.
 */
package com.ixtazo.twpublishing.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWGuaranteedHttpRequest;
import com.ixtazo.twpublishing.api.TWHomeScreenCoverTypeEnum;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.model.GtmTag;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.flanderstoday.FTHomeActivity;
import com.ixtazo.twpublishing.ui.to.DSAMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.RemoveCacheUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.consent.ConsentManager;

import java.io.File;

public class TWStartupActivity extends AppCompatActivity {

	protected static final String TAG = "TWStartupActivity";

	/**
	 * Bundle key under which onSaveInstanceState stores mStartingUp.
	 */
	private static final String STARTING_UP = "STARTING_UP";

	/**
	 * Set to true by initStartup before any session or navigation step starts; saved into the
	 * instance state.
	 */
	private boolean mStartingUp;
	/**
	 * When true, openDSAMain, openNB3Main and openNB3MainPhone return without launching anything
	 * or finishing. It is protected so subclasses can set it.
	 */
	protected boolean mStartupCancelled;

	@Override
	public void onResume() {
		// Stops the application's transition timer while this screen is visible; onPause restarts
		// it. The instanceof check lets the activity run under any other Application class.
		super.onResume();
		if (getApplication() instanceof TWApplication) {
			((TWApplication) getApplication()).stopActivityTransitionTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getApplication() instanceof TWApplication) {
			((TWApplication) getApplication()).startActivityTransitionTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash collection is switched on before the layout or any startup work, so failures in
		// the steps below are reported.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		setContentView(R.layout.startup_layout);
		Log.e(TAG, "onCreate startup!");

		// Home style 2: a honeycomb tablet, or a tablet with rotation enabled, may rotate freely;
		// anything else is locked to portrait.
		if (TWAppManager.getHomeStyle(this) == 2) {
			if (TWUtils.isHoneycombTablet(this)) {
				// orientatie is vrij
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else if (TWUtils.isTablet(getApplicationContext())
					&& TWAppManager.appRotationIsEnabled(getApplicationContext())) {
				// orientatie is vrij
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// Style 2 is neither 3 nor 4, so for style 2 the else branch below also runs, and its
		// request is the last one made.
		if (TWAppManager.getHomeStyle(this) == 3
				|| TWAppManager.getHomeStyle(this) == 4) {
			// Despite its name, this is true only for a LANDSCAPE cover on a tablet, and that case
			// locks the screen to sensor landscape.
			boolean portrait = false;

			// If either call throws, the trace is printed and portrait stays false, so the phone
			// and tablet checks below decide instead.
			try {
				portrait = TWAppManager.getHomeScreenCoverType(this) == TWHomeScreenCoverTypeEnum.LANDSCAPE
						&& TWUtils.isTablet(this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (portrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else if (!TWUtils.isTablet(getApplicationContext())) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (!TWAppManager.useOFRHomeScreen(getApplicationContext())
					&& TWAppManager.appRotationIsEnabled(getApplicationContext())) {
				// orientatie is vrij
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		else {
			// Every home style other than 3 and 4 ends here: honeycomb tablets get sensor
			// landscape and rotating tablets get free rotation.
			if (TWUtils.isHoneycombTablet(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else {
				if (TWUtils.isTablet(getApplicationContext())
						&& TWAppManager.appRotationIsEnabled(getApplicationContext())) {

					// orientatie is vrij
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		// Startup only moves on when the observer reports that no consent is needed. The observer
		// is then cleared with null so a later report cannot run checkForAppUpgrade a second time.
		// While consent is still needed, only the consent UI is shown.
		ConsentManager.getInstance().observeShouldConsentBeCollected(showConsentDialog -> {
			if (!showConsentDialog) {
				checkForAppUpgrade();
				ConsentManager.getInstance().observeShouldConsentBeCollected(null);
			} else {
				ConsentManager.getInstance().showConsentUI(this, true);
			}
		});
	}

	public void setupViews() {

	}

	private void initStartup() {
		// Page-view tracking goes through AnalyticsUtils only when analytics V2 is unavailable. A
		// honeycomb tablet with home style 0 and no region prompt skips the session entirely and
		// opens the home screen at once.
		Log.d(TAG, "initStartup!!");
		// Send data to Google Analytics
		// bool is analyticsv2 beschikbaar?
		if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
			AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Startup");
		}
		mStartingUp = true;
		if (TWUtils.isHoneycombTablet(this)) {
			if (!TWAppManager.showRegionAfterFirstStartup(this)
					&& TWAppManager.getHomeStyle(this) == 0) {
				openMain();
			}
			else {
				startup();
			}
		}
		else {
			startup();
		}
	}

	/**
	 * Defaults are written only when both the download token and the region name are missing; if
	 * only one is missing, neither is changed. The list download follows in every case.
	 */
	private void setupDefaultDownloadTokenAndDownloadContentPackageList() {
		// default instellen!!
		if ((TWPreferencesHelper.getDownloadToken(this) == null)
				&& (TWPreferencesHelper.getRegioName(this) == null)) {
			TWPreferencesHelper.setRegioName(this,
					getResources().getString(R.string.default_regio_name));
			TWPreferencesHelper.setDownloadToken(this,
					getResources().getString(R.string.download_token));
		}
		downloadContentPackageList();
	}

	private void startup() {
		// When online, the session is opened and push registration starts right after it, without
		// waiting for the session. When offline, startup can go on only if a content package was
		// stored earlier; otherwise the user gets a Dutch toast and the activity closes.
		if (TWUtils.haveNetworkConnection(getApplicationContext())) {
			openNewSession();
			TWUtils.registerForPushNotifications(this);
		}
		else {
			// er is geen toestel! geen internet connection maar we hebben wel
			// al een contentpackage binnen
			if (ContentPackageHelper.latestContentPackage(this) != null) {
				openMain();
			}
			else {
				Toast.makeText(
						this,
						"Niet mogelijk om de applicatie te openen. Controleer uw internetverbinding!",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save our own state now
		outState.putBoolean(STARTING_UP, mStartingUp);
	}

	private void openNewSession() {
		// Opens a session through TWSessionHelper. On success the flow continues in
		// startupIsFinished; on an API error the activity finishes.
		Log.e(TAG, "STARTUP - open session");
		TWSessionHelper sessionHelper = new TWSessionHelper(this);
		sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
			@Override
			public void onOpenNewSessionFinished() {
				Log.d(TAG, "open new session finished");
				// Navigation starts before the analytics calls below, so those calls run while the
				// next screen is being launched.
				startupIsFinished();
				if (TWLoginHelper.isLoggedIn(getApplicationContext())) {
					String json = TWPreferencesHelper.getStringValue(getApplicationContext(), "GtmTag");
					GtmTag.from(json);
					FirebaseManager.getInstance().logLogin("Arrivée connectée", json, TWLoginHelper.getSubscriptionReference(getApplicationContext()));
				}
				FirebaseManager.getInstance().logTelUserInfo(TWLoginHelper.getSubscriptionReference(getApplicationContext()));
				// The stored user id is an int and is turned into a string for Crashlytics.
				int userId = TWPreferencesHelper.getIntvalue(getApplicationContext(), "UD_USER_ID");
				FirebaseCrashlytics.getInstance().setUserId(userId + "");
			}

			@Override
			public void onApiException(TWApiException e) {
				// The exception may be null; either way, startup ends by finishing the activity.
				if (e != null) {
					e.printStackTrace();
				}
				finish();
			}

		});
		sessionHelper.openNewSession();
	}

	private void startupIsFinished() {
		// Routes by device, then by home style. On a honeycomb tablet, styles 0, 1 and 2 ask for a
		// region or brand when there is no download token and the region prompt is enabled. Styles
		// 3 and 4 defer to doNextStepAfterCopyResources and style 5 downloads the list. Any other
		// style starts nothing. Example: a tablet on style 2 with no token and no region prompt
		// fails the first test and the second, so
		// setupDefaultDownloadTokenAndDownloadContentPackageList runs.
		Log.e(TAG, "STARTUP - finished");

		if (TWUtils.isHoneycombTablet(this)) {
			if (TWAppManager.getHomeStyle(this) == 0) {
				// bij english en helemaal aan de start heeft niemand nog een
				// download token
				if ((TWPreferencesHelper.getDownloadToken(this) == null)
						&& TWAppManager.showRegionAfterFirstStartup(this)) {
					// kies een regio!
					// home wordt geopend na kiezen regio!
					if (TWAppManager.isMultipleBrandProductApp(this)) {
						showBrandProductActivity();
					}
					else {
						showRegioActivity();
					}

				}
				else {
					// na de open new session loopt er waarschijnlijk al een
					// contentpackage binnen!
					showAdvertise();
				}
			}
			else if (TWAppManager.getHomeStyle(this) == 1) {
				if (TWUtils.isHoneycombTablet(this)) {
					TWSessionHelper sessionHelper = new TWSessionHelper(this);
					// Home publications are inserted before the region decision, so this happens
					// even when a region screen follows.
					sessionHelper.insertToHomePublications();
					if ((TWPreferencesHelper.getDownloadToken(this) == null)
							&& TWAppManager.showRegionAfterFirstStartup(this)
							&& TWUtils.isHoneycombTablet(this)) {
						// kies een regio!
						// home wordt geopend na kiezen regio!
						if (TWAppManager.isMultipleBrandProductApp(this)) {
							showBrandProductActivity();
						}
						else {
							showRegioActivity();
						}
					}
					else {
						// na de open new session loopt er waarschijnlijk al
						// een contentpackage binnen!
						showAdvertise();
					}

				}
				else {
					// op phone wordt er werkelijk getoond wat er uit gedownload
					// wordt in methode "downloadContentPackageList"
					if ((TWPreferencesHelper.getDownloadToken(this) != null)
							&& (TWPreferencesHelper.getRegioName(this) != null)) {
						downloadContentPackageList();
					}
					else if (!TWAppManager.showRegionAfterFirstStartup(this)) {
						downloadContentPackageList();
					}
					else {
						setupDefaultDownloadTokenAndDownloadContentPackageList();
					}
				}
			}
			else if (TWAppManager.getHomeStyle(this) == 2) {
				// bij english en helemaal aan de start heeft niemand nog een
				// download token
				if ((TWPreferencesHelper.getDownloadToken(this) == null)
						&& TWAppManager.showRegionAfterFirstStartup(this)
						&& TWUtils.isHoneycombTablet(this)) {
					// kies een regio!
					// home wordt geopend na kiezen regio!
					if (TWAppManager.isMultipleBrandProductApp(this)) {
						showBrandProductActivity();
					}
					else {
						showRegioActivity();
					}

				}
				else if ((TWPreferencesHelper.getDownloadToken(this) != null)
						&& (TWPreferencesHelper.getRegioName(this) != null)) {
					downloadContentPackageList();
				}
				else {
					setupDefaultDownloadTokenAndDownloadContentPackageList();
				}
			}
			else if (TWAppManager.getHomeStyle(this) == 3) {
				doNextStepAfterCopyResources();
			}
			else if (TWAppManager.getHomeStyle(this) == 4) {
				doNextStepAfterCopyResources();
			}
			else if (TWAppManager.getHomeStyle(this) == 5) {
				downloadContentPackageList();
			}
		}
		else {
			// On phones, style 3 always goes through doNextStepAfterCopyResources. Other styles
			// download the list when a token and region exist or when the region prompt is off,
			// and otherwise ask for a brand or a region.
			if (TWAppManager.getHomeStyle(this) == 3) {
				// op een phone wordt de DSA altijd getoond!
				doNextStepAfterCopyResources();
			}
			else {
				// op phone wordt er werkelijk getoond wat er uit gedownload
				// wordt in methode "downloadContentPackageList"
				if ((TWPreferencesHelper.getDownloadToken(this) != null)
						&& (TWPreferencesHelper.getRegioName(this) != null)) {
					downloadContentPackageList();
				}
				else if (!TWAppManager.showRegionAfterFirstStartup(this)) {
					downloadContentPackageList();
				}
				else if (TWAppManager.isMultipleBrandProductApp(this)) {
					showBrandProductActivity();
				}
				else {
					showRegioActivity();
				}
			}
		}
	}

	private void showRegioActivity() {
		// The region screen opens without an animation and this activity is not finished, so it
		// stays below the new screen.
		Intent intent = new Intent(this, TWRegioActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void showBrandProductActivity() {
		// laat toe een kiezen uit huidige brand!
		Intent intent = new Intent(this, TWBrandProductSelectionActivity.class);
		// Boolean extra that tells the brand selection screen it was opened during startup.
		intent.putExtra("TWBrandProductSelectionActivity.STARTUP_MODE", true);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void downloadContentPackageList() {
		// Without a network connection this returns before any listener is set, so no further step
		// follows from here.
		Log.e(TAG, "STARTUP - download contentpackage list");
		if (!TWUtils.haveNetworkConnection(this)) {
			return;
		}

		TWContentPackageDownloaderHelper contentPackageDownloaderHelper = new TWContentPackageDownloaderHelper(
				this);
		contentPackageDownloaderHelper
				.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
					@Override
					public void onContentPackageListFinished() {
						doNextStepAfterContentPackageList();
					}

					// If the list request fails, startup still goes on when a content package is
					// stored, and otherwise the activity finishes.
					@Override
					public void onApiException(TWApiException e) {
						// On a list failure, startup goes on with the stored content package if
						// there is one, and otherwise ends.
						e.printStackTrace();
						if (ContentPackageHelper.latestContentPackage(TWStartupActivity.this) != null) {
							doNextStepAfterContentPackageList();
						}
						else {
							finish();
						}
					}

				});

		contentPackageDownloaderHelper.downloadContentPackageList();
	}

	/**
	 * Hook run after the list is ready; by default it goes straight to showAdvertise.
	 */
	protected void doNextStepAfterContentPackageList() {
		showAdvertise();
	}

	protected void showAdvertise() {
		// When a splash image file exists, the logo layout is hidden and the image is shown, and
		// openMain is delayed. Without the file, openMain runs at once.
		File splashFile = FileLocationHelper.splashAdvertiseImage(this);
		Log.d(TAG, "showAdvertise");
		if (splashFile.exists()) {
			Log.d(TAG, "advertise exists");
			// show splashAdvertise
			// verberg logo
			((RelativeLayout) findViewById(R.id.layoutStartup)).setVisibility(View.GONE);
			// toon layout advertise met een imageview
			((RelativeLayout) findViewById(R.id.layoutAdvertise)).setVisibility(View.VISIBLE);
			// splash toevoegen in de imageview
			ImageView img = (ImageView) findViewById(R.id.imgAdvertise);
			AQuery aq = new AQuery(this);
			aq.id(img).image(splashFile, 0);
			String advertiseBackgroundColor = TWPreferencesHelper.getStringValue(this,
					"splashBackgroundColor");
			if (advertiseBackgroundColor != null) {
				// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
				img.setBackgroundColor(Color.parseColor(advertiseBackgroundColor));
			}

			Handler handler = new android.os.Handler();
			// The duration is stored in seconds and converted to milliseconds; for example, 3
			// gives a 3000 ms delay before mUpdateTimeTask calls openMain.
			int duration = TWPreferencesHelper.getIntvalue(this, "splashAdvertiseDuration");
			handler.postDelayed(mUpdateTimeTask, duration * 1000);

			// toon zo lang de splash!
			// dan open home
			// tracking!
			String tracker = TWPreferencesHelper.getStringValue(this, "splashAdvertiseTrackerUrl");
			String van = TWPreferencesHelper.getStringValue(this, "splashAdvertiseTrackingUrl");

			// Each tracking URL that is present is sent through TWGuaranteedHttpRequest while the
			// splash is on screen.
			TWGuaranteedHttpRequest request = new TWGuaranteedHttpRequest(this);
			if (tracker != null) {
				request.trackAdvertiseUrl(tracker);

			}
			if (van != null) {
				request.trackAdvertiseUrl(van);
			}
		}
		else {
			Log.d(TAG, "no advertise at " + splashFile);
			openMain();
		}
	}

	private void doNextStepAfterCopyResources() {
		// Style 3 asks for a region or brand only when the region prompt is on and there is no
		// token, and otherwise shows the advertise. Style 4 asks only on honeycomb tablets.
		// Otherwise style 4 sets up defaults when the app does not use the default token and the
		// token or the region is missing, and else downloads the list. Any other style shows the
		// advertise.
		if (TWAppManager.getHomeStyle(this) == 3) {
			if (TWAppManager.showRegionAfterFirstStartup(this)
					&& (TWPreferencesHelper.getDownloadToken(this) == null)) {
				if (TWAppManager.isMultipleBrandProductApp(this)) {
					showBrandProductActivity();
				}
				else {
					showRegioActivity();
				}
			}
			else {
				showAdvertise();
			}
		}
		else if (TWAppManager.getHomeStyle(this) == 4) {
			if ((TWPreferencesHelper.getDownloadToken(this) == null)
					&& TWAppManager.showRegionAfterFirstStartup(this)
					&& TWUtils.isHoneycombTablet(this)) {
				// kies een regio!
				// home wordt geopend na kiezen regio!
				if (TWAppManager.isMultipleBrandProductApp(this)) {
					showBrandProductActivity();
				}
				else {
					showRegioActivity();
				}

			}
			else if (!TWAppManager.getUseDefaultDownloadToken(getApplicationContext()) &&
					((TWPreferencesHelper.getDownloadToken(this) == null) ||
							(TWPreferencesHelper.getRegioName(this) == null))) {
				setupDefaultDownloadTokenAndDownloadContentPackageList();
			}
			else {
				downloadContentPackageList();
			}
		}
		else {
			showAdvertise();
		}
	}

	private void checkForAppUpgrade() {
		Log.d(TAG, "checkForAppUpgrade - start");
		// A stored version of -1 marks a first launch. Example: stored 41 and installed 42 means
		// the cache is cleared, onApplicationUpgrade(41) runs, and 42 is stored afterwards.
		// Because the whole startup chain runs inside this try, any exception thrown synchronously
		// along it also ends in finish.
		try {
			// Get preferred version from storage
			int lastStartedVersion = TWPreferencesHelper.getLastStartedVersion(this);
			// Retrieve current version number
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersion = pInfo.versionCode;
			// Compare the two for upgrades
			if (lastStartedVersion != -1) {
				Log.d(TAG, "checkForAppUpgrade - not first start");
				// not the first time
				// the second or following times the app started

				if (currentVersion > lastStartedVersion) {
					Log.d(TAG, "checkForAppUpgrade - performing upgrade from " + lastStartedVersion
							+ " to " + currentVersion);
					// app update available
					RemoveCacheUtils.removeCacheFolderFiles(getApplicationContext());
					onApplicationUpgrade(lastStartedVersion);
					TWPreferencesHelper.setLastStartedVersion(this, currentVersion);
				}
				else {
					// no app upgrading
					Log.d(TAG, "checkForAppUpgrade - regual startup");
					continueAfterUpdate();
				}
			}
			else {
				// first time the app launches
				TWPreferencesHelper.setLastStartedVersion(this, currentVersion);
				// On a first launch with a stored user id other than 0, startup is treated as an
				// upgrade from version 0.
				if (TWPreferencesHelper.getIntvalue(this, "UD_USER_ID") != 0) {
					// a user is already known, so treat this as an upgrade
					Log.d(TAG, "checkForAppUpgrade - first start in updated application");
					onApplicationUpgrade(0);
				}
				else {
					Log.d(TAG, "checkForAppUpgrade - first start");
					continueAfterUpdate();
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "checkForAppUpgrade - unable to get current version");
			finish();
		}
	}

	/**
	 * Upgrade hook. An override that does not call super never reaches initStartup, since
	 * continueAfterUpdate is private.
	 */
	protected void onApplicationUpgrade(int previousVersion) {
		// override this method to prepare your app for an update
		continueAfterUpdate();
	}

	private void continueAfterUpdate() {
		initStartup();
	}

	private void openDSAMain() {
		// Starts the DSA main screen with no animation and closes the startup screen, unless
		// startup was cancelled.
		Log.d(TAG, "mStartupCancelled " + mStartupCancelled);
		if (mStartupCancelled) {
			return;
		}

		Log.e(TAG, "openDSAMain");
		Intent mainIntent = new Intent(this, DSAMainActivity.class);
		startActivity(mainIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	protected void openNB3Main() {
		Log.d(TAG, "mStartupCancelled " + mStartupCancelled);
		if (mStartupCancelled) {
			return;
		}
		Log.e(TAG, "openDSAMain");
			// With the OFR home screen enabled, the target is named by a class string inside the
			// app's own package, so it is resolved only at run time. startActivity throws
			// ActivityNotFoundException if no such activity is declared.
			if (TWAppManager.useOFRHomeScreen(getApplicationContext())) {
				Intent intent = new Intent();
				String className = "com.ixtazo.twpublishing.activity.HomeScreenActivity";
				String packageName = getApplicationContext().getPackageName();
				intent.setComponent(new ComponentName(packageName, className));
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
			else {
				Intent mainIntent = new Intent(this, SideMenuMainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(0, 0);
				finish();
			}
	}

	protected void openNB3MainPhone() {
		// Phone version of openNB3Main, with the same cancel check and phone-specific targets.
		Log.d(TAG, "mStartupCancelled " + mStartupCancelled);
		if (mStartupCancelled) {
			return;
		}
		Log.e(TAG, "openDSAMain");
			if (TWAppManager.useOFRHomeScreen(getApplicationContext())) {
				Intent intent = new Intent();
				String className = "com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity";
				String packageName = getApplicationContext().getPackageName();
				intent.setComponent(new ComponentName(packageName, className));
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
			else {
				Intent mainIntent = new Intent(this, SideMenuMainPhoneActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(0, 0);
				finish();
			}
	}

	private void openMain() {
		Log.e(TAG, "openMain");

		// On honeycomb tablets each home style from 0 to 5 maps to its own home activity, and any
		// other style launches nothing. On phones, if mobile nextgen is unavailable and the style
		// is not 4, only style 3 can open, as DSA; every other style shows an error and finishes.
		// Example: a phone on style 1 with nextgen available goes to openNB3MainPhone.
		if (TWUtils.isHoneycombTablet(this)) {
			if (TWAppManager.getHomeStyle(this) == 0) {
				Intent intent = new Intent(this, TWHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
			else if (TWAppManager.getHomeStyle(this) == 1) {// list
				Intent intent = new Intent(this, TWHomeNewsPaperActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
			else if (TWAppManager.getHomeStyle(this) == 2) {
				Intent intent = new Intent(this, TWHomeArchiveSplitActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
			else if (TWAppManager.getHomeStyle(this) == 3) {
				openDSAMain();
			}
			else if (TWAppManager.getHomeStyle(this) == 4) {
				openNB3Main();
			}
			else if (TWAppManager.getHomeStyle(this) == 5) {
				Intent intent = new Intent(this, FTHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}
		else {
			if (!TWAppManager.isMobileNextgenAvailable(this) &&
					TWAppManager.getHomeStyle(this) != 4) {
				if (TWAppManager.getHomeStyle(this) == 3) {
					openDSAMain();
				}
				else {
					Toast.makeText(this, R.string.startup_error_no_contentpackage, Toast.LENGTH_LONG)
							.show();
					finish();
				}
			}
			else {
				openNB3MainPhone();
			}
		}
	}

	/**
	 * Posted by showAdvertise so that openMain runs once the splash duration has passed.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			openMain();
		}
	};

}
