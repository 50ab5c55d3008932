/*
 * Phone variant of the side-menu main activity. It locks the screen to portrait and, for archive
 * style 1, opens the archive as a separate activity instead of using the superclass behaviour.
 * That activity is started with ARCHIVE_REQUEST_CODE, and the result code it returns tells
 * onActivityResult whether to open a package, open a special package, or refresh after deletions.
 * Request code 10 returns a publication choice, which is either opened at once in the replica
 * reader or stored in fields. Other request codes, and other archive styles, go to the superclass.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;

import java.util.ArrayList;

public class SideMenuMainPhoneActivity extends SideMenuMainActivity {
    private static final String TAG = "SideMenuMainPhoneActivity";

    /**
     * These result codes are the ones the archive activity returns, and ARCHIVE_REQUEST_CODE is
     * the code it is started with; onActivityResult compares against these values.
     */
    private static int ARCHIVE_CP_OPEN = 11;

    private static int ARCHIVE_CP_DELETE = 12;

    private static int ARCHIVE_CP_OPEN_SPECIAL = 13;

    private static int ARCHIVE_REQUEST_CODE = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensor portrait allows both upright orientations but never landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void openArchive(int position) {
        Log.e(TAG, "openArchive " + position);
        // Only archive style 1 opens the separate archive activity; any other style leaves the
        // position to the superclass.
        if (TWAppManager.getArchiveStyle(SideMenuMainPhoneActivity.this) == 1) {

            // The archive is refused while the application reports a download in progress, and a
            // toast explains this instead.
            boolean archiveInvalidState = ((TWApplication) getApplicationContext()).isDownloading();
            Log.d(TAG, "openArchive " + archiveInvalidState);
            if (!archiveInvalidState) {//if no download in progress, showing archive

                toggle();

                Log.e(TAG, "open archive smartphone");
                final Intent intent = new Intent(SideMenuMainPhoneActivity.this, TWPhoneArchiveGrid2Activity.class);
                intent.putExtra(DSAArchiveDialogFragment.ARCHIVE_TITLE, getResources().getString(R.string.archive));
                // The stored download token travels as the DOWNLOAD_TOKEN extra, together with the
                // archive title under ARCHIVE_TITLE.
                intent.putExtra("DOWNLOAD_TOKEN", TWPreferencesHelper.getDownloadToken(SideMenuMainPhoneActivity.this));
                startActivityForResult(intent, ARCHIVE_REQUEST_CODE);

                // When this analytics is enabled and a publication is open, the last useful event
                // is re-sent tagged openArchive, labelled replicareader or nextgenreader depending
                // on whether the open publication is a replica.
                if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(SideMenuMainPhoneActivity.this) &&
                        mCurrentOpenedPublication != null) {
                    TWDreAnalyticsAsync.resendLastSentUsefulEventDataForResending(SideMenuMainPhoneActivity.this, "openArchive", TWDreAnalyticsAsync.isReplica(SideMenuMainPhoneActivity.this, mCurrentOpenedPublication) ? "replicareader" : "nextgenreader");
                }
            } else {
                TWToastUtil.showTWToast(SideMenuMainPhoneActivity.this, R.string.downloading_in_progress);
            }
        } else {
            super.openArchive(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + intent);
        if (requestCode == ARCHIVE_REQUEST_CODE) {
            if (resultCode == ARCHIVE_CP_OPEN) {
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    // For opening, the archive returns a single package id as an int under cp.
                    onCPSelected(b.getInt("cp"));
                }
            } else if (resultCode == ARCHIVE_CP_DELETE) {
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    // For deletion, cp holds a list of ids; each one goes through
                    // refreshAfterDeletion, and then the side menu is updated once with the latest
                    // package.
                    ArrayList<Integer> cps = b.getIntegerArrayList("cp");
                    for (int cp : cps) {
                        refreshAfterDeletion(cp);
                    }
                    updateSlideMenuWithLatestCP();
                }
            } else if (resultCode == ARCHIVE_CP_OPEN_SPECIAL) {
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    onSpecialCPSelected(b.getInt("cp"));
                }
            }
        } else if (requestCode == 10) {
            if (intent != null) {
                // The isolated-reader flag is read from any non-null result before the result code
                // is checked, and defaults to false.
                mSupplementPublicationIdToDownloadInIsolatedReader = intent.getBooleanExtra("OPEN_IN_ISOLATED_READER", false);
            }


            if (resultCode == 1) {

                // A missing SelectedPublication extra yields 0, and an id of 0 opens nothing.
                long publicationID = intent.getLongExtra("SelectedPublication", 0);
                Log.d(TAG, "publicationID " + publicationID);
                if (publicationID != 0) {
                    openReplicaReaderWithPublicationId(publicationID);
                }
            } else if (resultCode == 2) {

                // Result code 2 only records the choice: the flag and the id, narrowed from long
                // to int, are stored in fields and nothing is opened here.
                mReturningWithResult = true;

                mSupplementPublicationIdToDownload = (int) intent.getLongExtra("SelectedPublication", 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void onCPSelected(final int cp) {

        // Marks the open as coming from a user click before openOrDownloadContentPackage runs.
        mIsOpenPublicationFromClick = true;

        // The new thread posts the work back to the UI thread, so it runs after the current result
        // handling has returned rather than inside it.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        openOrDownloadContentPackage(cp, true);
                    }
                });
            }
        }.start();
    }

    private void onSpecialCPSelected(final int cp) {
        // Open contentpackage
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The package is looked up by id on the UI thread, and whatever the lookup
                        // returns is passed straight to onSpecialContentPackageClicked.
                        ContentPackage cpack = ContentPackageHelper.contentPackageForContentPackageId(cp, SideMenuMainPhoneActivity.this);
                        onSpecialContentPackageClicked(cpack, true);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void refreshAfterDeletion(int cp) {
        Log.e(TAG, "refreshAfterDeletion " + cp);
        // The cover is shown only when the deleted package is the one currently open; deleting any
        // other package changes nothing here.
        if (mCurrentContentPackageId == cp) {
            showCover();
        }
    }

    @Override
    protected void showCover(boolean showCover) {
        super.showCover(showCover);
        // On the phone, every showCover call also hides the home button, whatever value showCover
        // has.
        showHomeButton(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
