/*
 * Lets the user choose a brand from a list fetched from the master API, then switches the app to
 * that brand. When the STARTUP_MODE extra is true, it opens a new session before loading the list.
 * Otherwise it shows a back button and loads the list straight away. downloadBrands fetches a JSON
 * array, unescapes the first element's Value and parses it with Gson, and reloadLists builds one
 * section view per category. Clicking a brand stores its API URL and prefix, resets the stored
 * user, session and download IDs, opens a new session and starts TWRegioActivity.
 */
package com.ixtazo.twpublishing.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.model.TWBrandProductBrand;
import com.ixtazo.twpublishing.api.model.TWBrandProductCallResponse;
import com.ixtazo.twpublishing.api.model.TWBrandProductCategory;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.view.TWBrandProductSectionView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TWBrandProductSelectionActivity extends Activity implements TWBrandProductSectionView.OnBrandProductClickListener {

    /**
     * Boolean intent extra key; true selects startup mode, in which a session is opened before the
     * brand list loads.
     */
    public static final String STARTUP_MODE = "TWBrandProductSelectionActivity.STARTUP_MODE";
    private static final String TAG = "TWBrandProductSelectionActivity";

    private LinearLayout mScrollViewContentList;
    private ImageView mBackButton;

    /**
     * Kept across calls to parseBundleData: an intent without the extra leaves the previous value
     * in place.
     */
    private boolean mIsStartupMode;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int layoutId = R.layout.activity_layout_brandproduct_selection;
		setContentView(layoutId);
		
		mScrollViewContentList = (LinearLayout)findViewById(R.id.brandproductselection_scrollView_content_list);
		mBackButton = (ImageView)findViewById(R.id.brandproductselection_imgBackButton);

		TextView tv = (TextView) findViewById(R.id.brandproductselection_title);
		// The font is loaded from an asset whose path comes from a string resource.
		Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.brandproductselection_title_font));
		tv.setTypeface(typeface);

        parseBundleData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

		// onNewIntent does not call setIntent, so parseBundleData still reads getIntent(), which
		// is the intent that first started the activity, not the new one.
		parseBundleData();
	}

    private void parseBundleData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundleData = getIntent().getExtras();
            if (bundleData.containsKey(STARTUP_MODE)) {
                mIsStartupMode = bundleData.getBoolean(STARTUP_MODE);
            }
        }

        Log.d(TAG, "startup mode:" + mIsStartupMode);

        // Outside startup mode, the back button is made visible and closing the activity is its
        // only action.
        if (!mIsStartupMode) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

        // onResume runs each time the activity comes to the front, so in startup mode a new
        // session is opened on every resume before the list reloads.
        if (mIsStartupMode) {
            // We need to open a new session
            TWSessionHelper sessionHelper = new TWSessionHelper(this);
            sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
                @Override
                public void onOpenNewSessionFinished() {
                    Log.d(TAG, "open new session finished");
                    reloadUI();
                }

                @Override
                public void onApiException(TWApiException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }

                    // In case of exception fall back to normal UI without call to the MasterApi
                    finish();
                }
            });
            sessionHelper.openNewSession();
        } else {
            reloadUI();
        }
	}

    protected void reloadUI() {
        downloadBrands();
    }

	public void downloadBrands() {
		try {
			// The fixed path has no leading separator, so the master API base must end with one
			// for the URL to join correctly.
			final String brandProductSelectUrl = TWAppManager.getBrandProductMasterApi(this) + "Data/DataService.svc/GetProfileValues/Brands";
            final RecurrentAndroidQuery.RecurrentQueryListener listener =
                    new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {
                        @Override
                        public void onQuerySuccess(final JSONArray json) {
                            // A null or empty array leaves the current list as it is.
                            if (json != null && json.length() > 0) {
                                try {
                                    // Only the first element is used; its Value field holds JSON
                                    // encoded as a string.
                                    String jsonString = json.getJSONObject(0).getString("Value");

                                    // Replace the escape chars \" by "
                                    jsonString = jsonString.replace("\\", "");

                                    // Parse the json with the gson library
                                    Gson gson = new Gson();
                                    TWBrandProductCallResponse callResponse = gson.fromJson(jsonString, TWBrandProductCallResponse.class);

                                    // reloadLists is called only with a non-null category list.
                                    if (callResponse != null && callResponse.categories != null) {
                                        reloadLists(callResponse.categories);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onQueryFailure() {
                            // A failed query shows the same API error toast as an exception thrown
                            // while setting up the request.
                            TWToastUtil.showTWToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.api_exception));
                        }
                    };
            final TWApiClient twApiClient = new TWApiClient(this.getApplicationContext());
            twApiClient.executeAsync(brandProductSelectUrl, JSONArray.class, listener);

		} catch (TWApiException e) {
			TWToastUtil.showTWToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.api_exception));
		}
	}
	
	protected void reloadLists(ArrayList<TWBrandProductCategory> categories) {
		if (mScrollViewContentList != null) {
            // Existing sections are removed first, so a reload replaces the list instead of adding
            // to it; an empty category list leaves the container empty.
            mScrollViewContentList.removeAllViews();

            if (categories != null && categories.size() > 0) {
                for (TWBrandProductCategory brandProductCategory : categories) {
                    TWBrandProductSectionView sectionView = new TWBrandProductSectionView(this);
                    sectionView.setBrandProductCategory(brandProductCategory);
                    // The activity is the click listener for every section, so all brand clicks
                    // arrive in onBrandProductClicked.
                    sectionView.setOnBrandProductClickListener(this);
                    mScrollViewContentList.addView(sectionView);
                }
            }
		}
	}

    @Override
    public void onBrandProductClicked(TWBrandProductCategory category, TWBrandProductBrand brandProduct) {
        Log.d(TAG, "onBrandProductClicked: " + category.label + ", " + brandProduct.label);

        // The chosen brand's API URL and prefix are stored for later API calls, and the
        // subscription ID is reset to 0.
        TWPreferencesHelper.saveStringValue(getApplicationContext(), brandProduct.url, "UD_APIURL");
        TWPreferencesHelper.saveStringValue(getApplicationContext(), brandProduct.brandPrefix, "UD_BRANDPREFIX");
        TWPreferencesHelper.saveIntValue(getApplicationContext(), 0, "SubscriptionID");

        final String subscrType = TWLoginHelper.getSubscriptionType(getApplicationContext());
        // Only a GOOGLE subscription type, matched case-insensitively, clears the stored type and
        // the logged-in flag; other types keep the user logged in.
        if ("GOOGLE".equalsIgnoreCase(subscrType)) {
            // We need to log-out when we switch between brands with different payment methods
            TWPreferencesHelper.saveStringValue(getApplicationContext(), null, "SubscriptionType");
            TWPreferencesHelper.saveBooleanValue(getApplicationContext(), false, "LoggedIn");
        }

        // User, session and download IDs are reset to 0 before the new session is opened for the
        // chosen brand.
        TWPreferencesHelper.saveIntValue(getApplicationContext(), 0, "UD_USER_ID");
        TWPreferencesHelper.saveIntValue(getApplicationContext(), 0, "UD_SESSION_ID");
        TWPreferencesHelper.saveIntValue(getApplicationContext(), 0, "DD_DOWNLOAD_ID");

        TWSessionHelper sessionHelper = new TWSessionHelper(this);
        sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                Log.d(TAG, "open new session finished");

                // Jump to the next activity
                Intent intent = new Intent(TWBrandProductSelectionActivity.this, TWRegioActivity.class);
                startActivity(intent);
                // Passing zero for both animations starts TWRegioActivity with no transition.
                overridePendingTransition(0,0);
            }

            @Override
            public void onApiException(TWApiException e) {
                if (e != null) {
                    e.printStackTrace();
                }

                // In case of exception fall back to normal UI without call to the MasterApi
                finish();
            }
        });
        sessionHelper.openNewSession();
    }
}
