/*
 * Shows a help screen as a tabbed ViewPager with one or two pages, the second only when navigation
 * tips are available. Page 0 is a WebView that loads the FAQ redirector URL when a network
 * connection exists and the URL is non-empty, and the bundled faq.html otherwise; links carrying a
 * marker string open in TWWebviewActivity. Any other page inflates an image layout. On resume and
 * pause the activity stops and starts the application's activity transition timer.
 */
package com.ixtazo.twpublishing.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.RedirectorManager;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;

public class TWHelpDialogActivity extends AppCompatActivity {
	
	private final static String TAG = "TWHelpDialogActivity";
	HelpAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.web_dialog_layout);
        // The page view is tracked here only when analytics V2 is not available.
        if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
    	    AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Help");
        }

        // Honeycomb tablets lock to sensor landscape unless the home style is 2; for example a
        // tablet with style 2, or any phone, follows the sensor freely.
        if (TWUtils.isHoneycombTablet(this) && TWAppManager.getHomeStyle(this)!=2) {
           	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);        	
        } else {           	
           	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
	    mAdapter = new HelpAdapter(getSupportFragmentManager());
	
	    mPager = (ViewPager)findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
	
	    // The indicator builds its tabs from the adapter's count and getPageTitle.
	    mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
	    mIndicator.setViewPager(mPager);
	    
        // Only non-tablet layouts get the action bar title and up arrow; the up item is handled in
        // onOptionsItemSelected.
        if (!TWUtils.isHoneycombTablet(this)) {
    		ActionBar ab = getSupportActionBar();
    		ab.setDisplayHomeAsUpEnabled(true);
    		ab.setTitle("Help");
    	}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
           // The up arrow simply finishes this activity.
           case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onResume() {
		// Stopping the timer on resume and starting it on pause brackets the time this activity is
		// not in front.
		super.onResume();
		((TWApplication)getApplication()).stopActivityTransitionTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		((TWApplication)getApplication()).startActivityTransitionTimer();
	}

	/**
	 * Creates each page fragment on demand from its position through HelpFragment.newInstance.
	 */
	class HelpAdapter extends FragmentStatePagerAdapter {
	    public HelpAdapter(FragmentManager fm) {
            super(fm);
        }
	
        @Override
        public Fragment getItem(int position) {
            return HelpFragment.newInstance(position);
        }
	
        @Override
	    public int getCount() {
	       // Read on each call, so the page count follows the current navigation tips setting: 2
	       // when available, 1 otherwise.
	       if (TWAppManager.isNavigationTipsAvailable(TWHelpDialogActivity.this)) {
	    	   return 2;
	       } else {
	    	   return 1;
	       }
	    }
	
        @Override
	    public CharSequence getPageTitle(int position) {
	    	// Position 0 is titled as help; every other position uses the navigation tips title.
	    	if (position==0) {
	    		return getResources().getString(R.string.help);
	    	} else {
	    		return getResources().getString(R.string.navigationtips);
	    	}
	    }        
    }

	public static class HelpFragment extends Fragment {

		private WebView helpWebview;
		/**
		 * The position goes into the arguments bundle so it is kept when the fragment is
		 * recreated.
		 */
		public static HelpFragment newInstance(int position) {
			HelpFragment f = new HelpFragment();

	        // Supply position input as an argument.
	        Bundle args = new Bundle();
	        args.putInt("position", position);
	        f.setArguments(args);

	        return f;
		}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		
		}
	
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		    // Without arguments the fragment falls back to position 0, the help page.
		    int position = 0;
			if (getArguments()!=null) {
				position = (Integer) getArguments().getSerializable("position");
	        }
			if (position == 0) {
	            LinearLayout newView = (LinearLayout) inflater.inflate(R.layout.help_webview, container, false);
			    helpWebview = (WebView) newView.findViewById(R.id.helpWebview);
			    String helpUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.FAQ, null, getActivity());
			    // Remote content needs both a connection and a non-empty URL; for example offline,
			    // or with an empty URL, the bundled faq.html is shown.
			    if (TWUtils.haveNetworkConnection(getActivity()) && helpUrl.length()>0) {
			    	helpWebview.loadUrl(helpUrl);
			    } else {
			    	loadLocalHtml();
    	        }
				// No-cache mode makes the WebView fetch the page from the network instead of its
				// cache.
				helpWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				helpWebview.getSettings().setAllowFileAccess(true);
			    helpWebview.setWebViewClient(new WebViewClient(){
			
                   public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                	   // URLs containing the marker open in TWWebviewActivity and return true so
                	   // this WebView does not load them; returning false lets the WebView load
                	   // all other URLs itself.
                	   if (url.contains("twipeexternalurl")){
	    				  	Intent intent = new Intent(getActivity(), TWWebviewActivity.class);
	    	               	intent.putExtra(TWWebviewActivity.WEB_URL, url);
	    	               	startActivity(intent);
	    				  	return true;
			    	   	}
			    	   	return false;
                   }
                });
			    return newView;
			} else {
	            // Every position other than 0 shows the image layout inside a scroll view.
	            ScrollView newView = (ScrollView) inflater.inflate(R.layout.help_imageview, container, false);
	            ImageView helpImageview = (ImageView) newView.findViewById(R.id.helpImageview);
   	            return newView;
			}
	    }
	
	    private void loadLocalHtml(){
		   // When reading faq.html throws IOException, the stack trace is printed and the WebView
		   // is left without content.
		   String result = "";
		   try {
			   result = TWUtils.loadFile("faq.html", false, getActivity());
		      // The asset base URL lets relative links inside faq.html resolve against the app's
		      // bundled assets.
		      helpWebview.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
		   } catch (IOException e) {
		     e.printStackTrace();
		   }
	     }
	
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	    }
	}
}
