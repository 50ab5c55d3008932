/*
 * Shows region names in a spinner, using regio_dropdown_row_layout for both the closed view and
 * the drop-down rows. Only the closed view sets its text size to 20, so drop-down rows keep the
 * size from the layout. setData clears the adapter and then adds each region, and a null list
 * leaves it empty. mShowForSettings is stored but not read in this class.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWRegio;

import java.util.List;

public class TWRegioDropdownAdapter extends ArrayAdapter<TWRegio> {

    private final LayoutInflater mInflater;
    private final boolean mShowForSettings;

    public TWRegioDropdownAdapter(final Context context, final boolean showForSettings) {
        super(context, R.layout.supplement_list_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShowForSettings = showForSettings;
    }

    public void setData(final List<TWRegio> data) {
        clear();
        if (data != null) {
            for (final TWRegio regio : data) {
                add(regio);
            }
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = mInflater.inflate(R.layout.regio_dropdown_row_layout, null, false);
        }

        final TWRegio region = getItem(position);
        TextView ctv = (TextView) row.findViewById(R.id.checkedText);
        ctv.setText(region.getName());
        ((TextView) row.findViewById(R.id.checkedText)).setTextSize(20);

        return row;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = mInflater.inflate(R.layout.regio_dropdown_row_layout, null, false);
        }

        final TWRegio region = getItem(position);
        TextView ctv = (TextView) row.findViewById(R.id.checkedText);
        ctv.setText(region.getName());

        return row;
    }
}
