/*
 * Shows an update dialog that links to the app's store page. Callers configure one instance with
 * the chained setters and then call checkVersion once. The dialog's button opens the store app,
 * falls back to the web page, and closes the activity when the update is forced. A level, if
 * given, limits the dialog to installed versions below it.
 */
package com.ixtazo.twpublishing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtazo.twpublishing.R;

/**
 * Asks the user to update the app and sends them to its page in the store. Built as
 * {@code new PlayMarketService(activity).level(0).force(true).checkVersion()}: a forced update
 * can't be put off and closes the screen, a suggested one can.
 */
public class PlayMarketService {

    private final Activity mActivity;
    /**
     * 0 by default, which means no level check.
     */
    private int mLevel;
    private boolean mForce;
    private boolean mSuggest;

    public PlayMarketService(Activity activity) {
        mActivity = activity;
    }

    /**
     * The lowest version code still accepted; 0 when the server's flags alone decide.
     */
    public PlayMarketService level(int level) {
        mLevel = level;
        return this;
    }

    public PlayMarketService force(boolean force) {
        mForce = force;
        return this;
    }

    public PlayMarketService suggest(boolean suggest) {
        mSuggest = suggest;
        return this;
    }

    /**
     * Shows the update dialog when an update is forced or suggested and this version is below the
     * level (if one is set).
     */
    public void checkVersion() {
        // Returns when neither flag is set, when the installed version already meets a positive
        // level, or when the activity is finishing. Example: level 120 with installed code 118
        // shows the dialog, and installed 120 returns. When both flags are set, force decides the
        // message and behaviour.
        if ((!mForce && !mSuggest) || (mLevel > 0 && versionCode() >= mLevel) || mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.update_title)
                .setMessage(mForce ? R.string.update_force_message : R.string.update_suggest_message)
                .setCancelable(!mForce)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                        if (mForce) {
                            // After the store is opened, a forced update closes the screen, so the
                            // user can't keep using this version.
                            mActivity.finish();
                        }
                    }
                });
        if (!mForce) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }

    private void openStore() {
        String packageName = mActivity.getPackageName();
        try {
            // Tries the store app's market scheme first; when no app handles it, the https store
            // page is opened instead.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private int versionCode() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0, which is below any positive level, so the
            // dialog still shows.
            return 0;
        }
    }
}
