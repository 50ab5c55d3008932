/*
 * Hosts the web view fragment declared in the layout and hands it the page address from the
 * launching intent's extras. The extras' title goes on the action bar, next to an up arrow that
 * closes the screen. While resumed it keeps the application's activity transition timer stopped,
 * and it restarts the timer when paused.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

public class TWWebviewActivity  extends AppCompatActivity {

    public static String WEB_URL = "url";
    public static String WEB_TITLE = "webtitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_fragment);

        // The "Web" page view is recorded here only when the newer analytics path is unavailable.
        if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
            AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Web");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = null;

        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString(WEB_URL);
            getSupportActionBar().setTitle(getIntent().getExtras().getString(WEB_TITLE));
        } else {
            getSupportActionBar().setTitle("");
        }
        // With no extras, or no url extra, nothing is loaded. loadUrl uses the fragment's WebView,
        // so this relies on the fragment's view already existing once setContentView has returned.
        if (url != null) {
            TWWebviewFragment twWebviewFragment = (TWWebviewFragment)getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
            twWebviewFragment.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TWApplication) this.getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TWApplication) this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just closes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
