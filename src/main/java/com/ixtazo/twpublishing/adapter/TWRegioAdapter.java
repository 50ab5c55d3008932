/*
 * Shows regions as checked text rows with the region name. In settings mode, rows get black text
 * and a transparent background. Otherwise rows alternate between two background colours by
 * position. Drop-down rows also set the check mark when mCurrentRegion equals the region's
 * download token. setData replaces the contents, and a null list leaves the adapter empty.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWRegio;

import java.util.List;

public class TWRegioAdapter extends ArrayAdapter<TWRegio> {

    private final LayoutInflater mInflater;
    private final boolean mShowForSettings;
    /**
     * Stored by the constructor but not read in this class.
     */
    private ListView mListView;
    private String mCurrentRegion;

    public TWRegioAdapter(final Context context, final boolean showForSettings, final ListView listView) {
        super(context, R.layout.supplement_list_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mShowForSettings = showForSettings;
        mListView = listView;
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

        // Inflated with no parent, so the row is not attached here and is recycled by position
        // like any other.
        if (row == null) {
            row = mInflater.inflate(R.layout.regio_checked_row_layout, null, false);
        }

        final TWRegio region = getItem(position);
        CheckedTextView ctv = (CheckedTextView) row.findViewById(R.id.checkedText);
        ctv.setText(region.getName());
        // Text colour is set only in settings mode; other rows keep the colour from the layout.
        if (mShowForSettings) {
            ctv.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        if (mShowForSettings) {
            ctv.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        } else {
            // Even positions get the first colour and odd ones the second, so positions 0, 1, 2
            // alternate as colour 1, 2, 1.
            if (position % 2 == 0) {
                ctv.setBackgroundColor(getContext().getResources().getColor(R.color.regio_listitem_backgorund_color_1));
            } else {
                ctv.setBackgroundColor(getContext().getResources().getColor(R.color.regio_listitem_backgorund_color_2));
            }
        }
        return row;
    }

    /**
     * Drop-down rows show the region name and also the check mark.
     */
    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = mInflater.inflate(R.layout.regio_checked_row_layout, null, false);
        }

        final TWRegio region = getItem(position);
        CheckedTextView ctv = (CheckedTextView) row.findViewById(R.id.checkedText);
        ctv.setText(region.getName());
        if (mShowForSettings) {
            ctv.setTextColor(getContext().getResources().getColor(R.color.black));
        }
        // Matching is by download token, not by name; while mCurrentRegion is null every row is
        // unchecked. Both branches set the state, so recycled rows never keep a stale check.
        if (mCurrentRegion != null && mCurrentRegion.equals(region.getDownloadToken())) {
            ctv.setChecked(true);
        } else {
            ctv.setChecked(false);
        }
        if (mShowForSettings) {
            ctv.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        } else {
            if (position % 2 == 0) {
                ctv.setBackgroundColor(getContext().getResources().getColor(R.color.regio_listitem_backgorund_color_1));
            } else {
                ctv.setBackgroundColor(getContext().getResources().getColor(R.color.regio_listitem_backgorund_color_2));
            }
        }
        return row;
    }
}
