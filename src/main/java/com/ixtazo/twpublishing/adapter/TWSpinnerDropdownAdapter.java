/*
 * Adapts a list of menu items to a spinner. The collapsed view shows one item's name, and each
 * drop-down row shows the name plus a page-number label. Both views read the list passed to the
 * constructor rather than ArrayAdapter's own storage. Each reuses a recycled row when one is given
 * and restyles it on every call from resources and app-wide settings.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.ArrayList;

public class TWSpinnerDropdownAdapter extends ArrayAdapter<TWSpinnerMenuItem> {


    public TWSpinnerDropdownAdapter(Context context, int textViewResourceId, ArrayList<TWSpinnerMenuItem> mMenuItems) {
        // The list is not handed to the superclass, so ArrayAdapter's internal array stays empty;
        // getItem and getCount below are what expose the items.
        super(context, textViewResourceId);
        this.mMenuItems = mMenuItems;
    }

    /**
     * Held by reference, so the spinner shows whatever the caller's list holds when it next asks
     * for the count or a row.
     */
    private final ArrayList<TWSpinnerMenuItem> mMenuItems;

    @Override
    public TWSpinnerMenuItem getItem(int i) {
        // Indexes straight into the list, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mMenuItems.get(i);
    }


    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled row already has the layout, so only a missing row is inflated. Every
        // attribute below must therefore be set again on each call.
        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(
                    R.layout.spinner_item, parent, false);
        }

        TWSpinnerMenuItem item = mMenuItems.get(position);

        // A null entry returns the row as inflated or recycled, still showing whatever text it
        // last had.
        if (item != null) { // Parse the data from each object and set them.
            TextView tv1 = (TextView) row.findViewById(R.id.text1);
            tv1.setText(item.getMenuName());

            Typeface tf = Typefaces.get(getContext(), getContext().getString(R.string.category_unselected_font));
            // The text appearance is applied before the typeface because an appearance can carry
            // its own typeface, which would otherwise replace the font chosen here.
            tv1.setTextAppearance(getContext(), R.style.SectionTextviewStyle);

            // The fixed width is applied only when both the custom header width setting and the
            // tablet check are true; otherwise the row keeps the layout's width.
            if (TWAppManager.customHeaderCategoryWidth(getContext()) && TWUtils.isTablet(getContext())) {

                tv1.setWidth(TWAppManager.getHeaderCategoryWidth(getContext()));
            }

            tv1.setTypeface(tf, R.style.SectionTextviewStyle);

            // With the italic flag set, the font is applied exactly as Typefaces.get returned it;
            // otherwise it is applied again with Typeface.NORMAL requested.
            if (TWAppManager.showItalicMoreCategoryInTopNav((getContext()))) {
                tv1.setTypeface(tf);
            } else {
                tv1.setTypeface(tf, Typeface.NORMAL);
            }
            tv1.setTextColor(getContext().getResources().getColor(R.color.selection_category_color));

        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        View row = convertView;

        // Drop-down rows use their own layout, which carries the extra page-number label; a
        // recycled drop-down row is reused as is.
        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(
                    R.layout.spinner_dropdown_item, parent, false);
        }

        TWSpinnerMenuItem item = mMenuItems.get(position);

        if (item != null) { // Parse the data from each object and set them.
            TextView tv1 = (TextView) row.findViewById(R.id.text1);
            tv1.setText(item.getMenuName());

            TextView tv2 = (TextView) row.findViewById(R.id.pageNumber1);
            tv2.setText(item.getPageNumber());

            Typeface tf = Typefaces.get(getContext(), getContext().getString(R.string.category_unselected_font));
            tv1.setTextAppearance(getContext(), R.style.SectionTextviewStyle);
            tv1.setTypeface(tf, R.style.SectionTextviewStyle);
            tv2.setTextAppearance(getContext(), R.style.SectionTextviewStyle);
            tv2.setTypeface(tf, R.style.SectionTextviewStyle);

            if (TWAppManager.showItalicMoreCategoryInTopNav((getContext()))) {
                tv1.setTypeface(tf);
                tv2.setTypeface(tf);
            } else {
                tv1.setTypeface(tf, Typeface.NORMAL);
                tv2.setTypeface(tf, Typeface.NORMAL);
            }

            // Both labels share one color, taken from the tablet color resource or the phone color
            // resource.
            if (TWUtils.isTablet(getContext())) {
                tv1.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color));
                tv2.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color));
            } else {
                tv1.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color_phone));
                tv2.setTextColor(getContext().getResources().getColor(R.color.disabled_category_color_phone));
            }

            Resources res = getContext().getResources();
            if (res.getBoolean(R.bool.showTopNavCategoriesPageNumber)) {
                tv2.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE alone still reserves the label's space, so its width is also set to
                // zero to keep the row from holding an empty gap.
                tv2.setWidth(0);
                tv2.setVisibility(View.INVISIBLE);
            }


        }

        return row;
    }


}
