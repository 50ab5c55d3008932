/*
 * Phone screen that shows the archive of one download token inside a fragment container and
 * reports the user's choice back to the screen that started it. The intent's extras are passed
 * unchanged to the fragment as its arguments. The fragment calls back through onArchiveListener,
 * and the activity turns each callback into an activity result. Pause and resume are paired with
 * the application's transition timer.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;

/**
 * Phone archive of one download token (extras "DOWNLOAD_TOKEN" and "archive_title"), hosting
 * TWPhoneArchiveGridFragment. It answers through activity result codes with the package id as
 * int extra "cp": 11 opens a package, 12 reports a deleted one.
 */
public class TWPhoneArchiveGridActivity extends AppCompatActivity implements TWPhoneArchiveGridFragment.onArchiveListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // On re-creation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            TWPhoneArchiveGridFragment fragment = new TWPhoneArchiveGridFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "archive").commit();
        }

        // Up simply finishes this screen (see onOptionsItemSelected), so a result set earlier is
        // delivered.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("archive_title");
        // With no "archive_title" extra, the generic archive string is used.
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.archive));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TWApplication) getApplication()).stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TWApplication) getApplication()).startActivityTransitionTimer();
    }

    @Override
    public void onContentPackageSelected(int contentPackageID) {
        Intent intent = new Intent();
        intent.putExtra("cp", contentPackageID);
        // Code 11 with "cp"; finishing right away returns it to the caller.
        setResult(11, intent);
        finish();
    }

    @Override
    public void onContentPackageDeleted(int contentPackageID) {
        Intent intent = new Intent();
        intent.putExtra("cp", contentPackageID);
        // Sets code 12 but stays open. A later selection overwrites it with 11; otherwise the last
        // deleted id is what the caller receives when the user leaves.
        setResult(12, intent);
    }
}
