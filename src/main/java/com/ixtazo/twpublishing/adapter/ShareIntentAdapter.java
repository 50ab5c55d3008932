/*
 * List adapter over share intents. For each intent it shows the label and icon of the app named by
 * the intent's package, with padding scaled to screen density.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ShareIntentAdapter extends ArrayAdapter<Intent> {

    PackageManager mPm;
    int mTextViewResourceId;
    /**
     * The same list handed to the ArrayAdapter, read by position in getView.
     */
    List<Intent> mPackages;

    public ShareIntentAdapter(Context context, int resource, int textViewResourceId, List<Intent> packages) {
        super(context, resource, textViewResourceId, packages);

        mPm = context.getPackageManager();
        mTextViewResourceId = textViewResourceId;
        mPackages = packages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and fills the text view with the intent's
        // string form, which the code below overwrites.
        View view = super.getView(position, convertView, parent);

        try {
            final Resources res = view.getContext().getResources();
            // Converts 15 dp to pixels with rounding; for example, density 2.0 gives 15*2+0.5 =
            // 30.5, which is cast to 30.
            final int padding = (int) (15 * res.getDisplayMetrics().density + 0.5f);

            final Intent intent = mPackages.get(position);
            // The lookup uses the intent's package. If no installed app has that package,
            // NameNotFoundException is caught and the row keeps the base-class text.
            final ApplicationInfo info = mPm.getApplicationInfo(intent.getPackage(), 0);
            final CharSequence label = mPm.getApplicationLabel(info);
            final Drawable drawable = mPm.getApplicationIcon(intent.getPackage());

            TextView textView = (TextView) view.findViewById(mTextViewResourceId);
            textView.setText(label);
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Sets 24 dp between icon and label, which is 48 px at density 2.0.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getContext().getResources().getDisplayMetrics()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

}
