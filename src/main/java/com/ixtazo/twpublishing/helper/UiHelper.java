/*
 * Provides a one-shot service alert dialog and enlarged touch areas for small views. The alert
 * text is HTML stored in preferences under opensession_service_alert; it is shown with clickable
 * links and then removed from preferences. The static dialog reference stops a second alert from
 * opening while one is showing. The touch helpers post their work to the parent view's queue
 * rather than running at once, then read the child's hit rectangle.
 */
package com.ixtazo.twpublishing.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

public class UiHelper {
    private static final String TAG = "UiHelper";

    /**
     * Last dialog shown, shared by every caller of showServiceAlert.
     */
    private static AlertDialog mServiceAlertDialog;


    public static void showServiceAlert(Context context) {
        Log.d(TAG, "showServiceAlert()");

        if (mServiceAlertDialog != null && mServiceAlertDialog.isShowing()) {
            return;
        }

        // A null value means no alert is pending, and the method then does nothing.
        String serviceAlert = TWPreferencesHelper.getStringValue(context, "opensession_service_alert");

        if (serviceAlert != null) {
            TextView tv = new TextView(context);

            // translate 20 device independent pixels into pixels
            float scale = context.getResources().getDisplayMetrics().density;
            // For example, a density of 2.0 gives 40 px of padding on each side.
            int pixels = (int) (scale * 20);
            tv.setPadding(pixels, pixels, pixels, pixels);

            tv.setText(Html.fromHtml(serviceAlert));
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(tv);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mServiceAlertDialog != null) {
                        mServiceAlertDialog.dismiss();
                    }
                }
            });

            mServiceAlertDialog = builder.create();
            mServiceAlertDialog.show();
            // Removing the preference after showing means each stored alert is displayed only
            // once.
            TWPreferencesHelper.removePreference(context, "opensession_service_alert");
        }
    }

    /**
     * Widens the small view's tap target to the right by additionalTouchArea pixels, in the
     * parent's coordinates: a hit rect of (10,10,50,50) with 20 becomes (10,10,70,50). A View
     * holds one TouchDelegate, so this replaces any delegate already set on the parent.
     */
    public static void extendTouchAreaToRight(final View parentView, final View smallView, final int additionalTouchArea) {

        parentView.post(new Runnable() {
            public void run() {

                Rect delegateArea = new Rect();
                smallView.getHitRect(delegateArea);
                delegateArea.right += additionalTouchArea;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, smallView);
                parentView.setTouchDelegate(expandedArea);
            }
        });
    }

    /**
     * Grows the hit rect by additionalTouchArea on all four sides: (10,10,50,50) with 20 becomes
     * (-10,-10,70,70). As above, it replaces any delegate already set on the parent.
     */
    public static void extendTouchAreaAround(final View parentView, final View smallView, final int additionalTouchArea) {

        parentView.post(new Runnable() {
            public void run() {

                Rect delegateArea = new Rect();
                smallView.getHitRect(delegateArea);
                delegateArea.right += additionalTouchArea;
                delegateArea.left -= additionalTouchArea;
                delegateArea.bottom += additionalTouchArea;
                delegateArea.top -= additionalTouchArea;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, smallView);
                parentView.setTouchDelegate(expandedArea);
            }
        });
    }
}
