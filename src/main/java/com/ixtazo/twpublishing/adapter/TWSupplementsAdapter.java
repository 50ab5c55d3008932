/*
 * Lists supplement publications, one row each. A row shows the publication name and a downloaded
 * or not-downloaded status taken from the item's downloaded flag.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;

import java.util.List;

/**
 * Adapter used to show supplements
 */
public class TWSupplementsAdapter extends ArrayAdapter<ContentPackagePublication> {

    /**
     * Obtained once in the constructor and reused for every row that has to be inflated.
     */
    private final LayoutInflater mInflater;

    public TWSupplementsAdapter(Context context) {
        super(context, R.layout.supplement_list_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<ContentPackagePublication> supplements) {
        // Clearing first makes repeated calls replace the contents rather than append to them. A
        // null list leaves the adapter empty.
        clear();
        if (supplements != null) {
            for (ContentPackagePublication supplement : supplements) {
                add(supplement);
            }
        }
    }

    /**
     * Populate new items in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Only a missing row is inflated; a recycled row has both of its texts overwritten below.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.supplement_list_item, parent, false);
        } else {
            view = convertView;
        }

        ContentPackagePublication item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getPublicationName());

        // The status text reflects the item's downloaded flag at the moment the row is bound.
        if (item.getDownloaded())
            ((TextView) view.findViewById(android.R.id.text2)).setText("Gedownload");
        else
            ((TextView) view.findViewById(android.R.id.text2)).setText("Niet gedownload");

        return view;
    }
}
