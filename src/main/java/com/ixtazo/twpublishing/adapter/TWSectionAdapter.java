/*
 * Shows section names in a list or spinner, binding the closed view and drop-down rows the same
 * way from layout_section_row. setData clears the adapter and then adds each section, and a null
 * list leaves it empty. Recycled rows are reused as they are, and only their name text is
 * replaced.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWSection;

import java.util.List;

public class TWSectionAdapter extends ArrayAdapter<TWSection> {

    private final LayoutInflater mInflater;

    public TWSectionAdapter(final Context context) {
        super(context, R.layout.supplement_list_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(final List<TWSection> data) {
        clear();
        if (data != null) {
            for (final TWSection item : data) {
                add(item);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params.
            convertView = mInflater.inflate(R.layout.layout_section_row, parent, false);
        }

        final TWSection item = getItem(position);

        ((TextView) convertView.findViewById(R.id.txtSection)).setText(item.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_section_row, parent, false);
        }

        final TWSection item = getItem(position);

        ((TextView) convertView.findViewById(R.id.txtSection)).setText(item.getName());

        return convertView;
    }
}
