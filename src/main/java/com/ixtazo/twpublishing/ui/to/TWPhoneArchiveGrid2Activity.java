/*
 * Hosts the phone archive fragment and turns its callbacks into a result for the caller. Selecting
 * a content package finishes with result code 11 for a regular package or 13 for a special one,
 * with the id under "cp". Deleted ids are collected in a list that survives recreation through
 * saved state, and Up or Back returns them with code 12 under the same "cp" key. The title comes
 * from the "archive_title" extra when the intent has extras. The application's activity transition
 * timer is stopped while the activity is resumed and started again on pause.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWHorsSerieValidationEnum;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;

import java.util.ArrayList;

public class TWPhoneArchiveGrid2Activity extends AppCompatActivity {

    private static final String TAG = "TWPhoneArchiveGrid2Activity";
    /**
     * Ids are appended with duplicates kept and delivered only through finishAndSendResult, so
     * selecting a package (codes 11 or 13) drops them.
     */
    private ArrayList<Integer> mContentPackageIdsToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);
        // A first start, or a saved bundle without the key, gives an empty list.
        ArrayList<Integer> savedIds = savedInstanceState == null ? null : savedInstanceState.getIntegerArrayList("content_package_ids_to_delete");
        mContentPackageIdsToDelete = savedIds != null ? savedIds : new ArrayList<Integer>();

        // The archive fragment is added only on first creation; after recreation the fragment
        // manager restores the fragment and the listener is attached to it again.
        DSAArchivePhoneFragment restoredFragment = (DSAArchivePhoneFragment) getSupportFragmentManager().findFragmentByTag("article");
        // When state was saved but no "article" fragment was restored, this block is skipped and
        // the container stays empty.
        if (savedInstanceState == null || restoredFragment != null) {


            DSAArchivePhoneFragment mDSAArchiveFragment = restoredFragment != null ? restoredFragment : new DSAArchivePhoneFragment();
            if (restoredFragment == null) {
                // Intent extras become arguments only for a new fragment; a restored fragment
                // keeps its own arguments.
                mDSAArchiveFragment.setArguments(getIntent().getExtras());
            }
            // The listener is set again on every creation because it refers to this activity
            // instance.
            mDSAArchiveFragment.setArchiveDialogListener(new DSAArchivePhoneFragment.onArchiveListener() {
                @Override
                public void onContentPackageSelected(int contentPackageId, boolean isSpecial) {
                    Log.d(TAG, "onContentPackageSelected()");

                    ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, TWPhoneArchiveGrid2Activity.this);

                    // Special handling applies when isSpecial is true and validation is INAPP, or
                    // when it is BOTH and the format equals "Extra". Example: isSpecial true,
                    // BOTH, format "Regular" takes the else branch and returns code 11.
                    if (isSpecial && (TWAppManager.getHorsSerieValidation(getApplicationContext()) == TWHorsSerieValidationEnum.INAPP
                            || (TWAppManager.getHorsSerieValidation(getApplicationContext()) == TWHorsSerieValidationEnum.BOTH && cp.getContentPackageFormat() != null && cp.getContentPackageFormat().equals("Extra")))) {
                        onSpecialContentPackageClicked(contentPackageId);
                    } else {
                        TWPhoneArchiveGrid2Activity.this.onContentPackageSelected(contentPackageId);
                    }
                    finish();
                }

                @Override
                public void onContentPackageDeleted(int contentPackageId) {
                    Log.d(TAG, "onContentPackageDeleted()");
                    TWPhoneArchiveGrid2Activity.this.onContentPackageDeleted(contentPackageId);
                }

            });

            if (restoredFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mDSAArchiveFragment, "article").commit();
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = this.getResources().getString(R.string.archive);
        // When extras exist but lack "archive_title", Bundle.getString returns null and the title
        // becomes null.
        if(getIntent().getExtras()!=null){
            title = getIntent().getExtras().getString("archive_title");

        }
        getSupportActionBar().setTitle(title);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns the deletion list to the caller instead of navigating to a parent
                // activity.
                finishAndSendResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that deletions made before recreation are still reported with code 12.
        outState.putIntegerArrayList("content_package_ids_to_delete", mContentPackageIdsToDelete);
    }

    public void onContentPackageSelected(int contentPackageId) {
        Intent mIntent = new Intent();
        mIntent.putExtra("cp", contentPackageId);
        // The caller tells results apart by code: here "cp" holds a single int, while code 12 puts
        // an integer list under the same key.
        setResult(11, mIntent);
        finish();
    }

    public void onSpecialContentPackageClicked(int contentPackageId) {

        Intent mIntent = new Intent();
        mIntent.putExtra("cp", contentPackageId);
        setResult(13, mIntent);
        finish();
    }

    public void onContentPackageDeleted(int contentPackageId) {
        mContentPackageIdsToDelete.add(contentPackageId);
    }

    protected void finishAndSendResult() {
        Intent mIntent = new Intent();
        // The same "cp" key holds an ArrayList of ints here, so the caller must check the result
        // code before reading it.
        mIntent.putIntegerArrayListExtra("cp", mContentPackageIdsToDelete);
        setResult(12, mIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like Up, always finishing with code 12 and the deletion list instead of the
        // default result.
        finishAndSendResult();
    }
}
