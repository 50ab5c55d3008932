/*
 * Reuses the parent adapter's row building and only sets the icon afterwards, so the layout passed
 * as resource must contain an ImageView with id spinnerIcon.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;

import java.util.ArrayList;

/**
 * TWSpinnerDropdownAdapter whose chosen item is shown after an icon: the sections icon in a main
 * publication, the supplement icon in another one.
 */
public class TWSpinnerWithIconDropdownAdapter extends TWSpinnerDropdownAdapter {

    private final int mResource;
    private final boolean mIsMain;

    public TWSpinnerWithIconDropdownAdapter(Context context, int resource, ArrayList<TWSpinnerMenuItem> menuItems, boolean isMain) {
        super(context, resource, menuItems);
        mResource = resource;
        mIsMain = isMain;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated from the same resource given to the parent, then handed to the parent as
            // the recycled row.
            row = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        // The view the parent returns is the one that gets the icon and is returned.
        row = super.getView(position, row, parent);
        ((ImageView) row.findViewById(R.id.spinnerIcon)).setImageResource(mIsMain ? R.drawable.spinner_icon_sections : R.drawable.spinner_icon_supplement);
        return row;
    }
}
