/*
 * Shows archive issues as list rows with a label, a downloaded or not-downloaded status line and
 * icon, and a cropped cover image. setData replaces the whole contents. Rows are bound without a
 * view holder, so each bind looks up its views again by id.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;

import java.util.List;

public class TWArchiveListAdapter extends ArrayAdapter<ContentPackage> {

    private final LayoutInflater mInflater;
    private final Context mContext;

    public TWArchiveListAdapter(final Context context) {
        // Rows come from archive_list_item, which getView inflates, because getView is overridden.
        super(context, R.layout.supplement_list_item);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears first, so a null list leaves the adapter empty. With ArrayAdapter's default
     * notify-on-change, each clear and add triggers a redraw.
     */
    public void setData(final List<ContentPackage> data) {
        clear();
        if (data != null) {
            for (ContentPackage contentPackage : data) {
                add(contentPackage);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params.
            convertView = mInflater.inflate(R.layout.archive_list_item, parent, false);
        }
        final ContentPackage contentPackage = getItem(position);
        if (TWAppManager.useNameAsLabel(mContext)) {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(contentPackage.getContentPackageName());
        } else {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                    ContentPackageHelper.getFormattedPubicationDate(mContext, contentPackage.getContentPackagePublicationDate(), false));
        }

        // Both branches set the text and the icon visibility, so a recycled row never keeps the
        // other issue's state.
        if (contentPackage.getContentPackageDownloaded()) {
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(R.string.archive_downloaded);
            ((ImageView) convertView.findViewById(R.id.imgDownloaded)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(R.string.archive_notdownloaded);
            ((ImageView) convertView.findViewById(R.id.imgDownloaded)).setVisibility(View.GONE);
        }
        // Set Image
        final int id = contentPackage.getThumbnailPublicationPageID();
        final String url = CoverDownloadService.getCoverDownloadUrl(mContext, (int) contentPackage.getContentPackageID(), id, false);
        // Built on the context, so the image view is addressed directly with id(img).
        AQuery aq = new AQuery(mContext);
        final ImageView img = (ImageView) convertView.findViewById(R.id.imgArchiveNewspaper);
        Log.d("Test", "img " + img);
        // Uses memory and file caching with no target width or fallback. The overridden callback
        // must set the image itself.
        aq.id(img).image(url, true, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // A null bitmap leaves the row's image as it was; running out of memory while
                // cropping only prints the trace.
                if (bm != null && bm != null) {
                    try {
                        // Keeps at most the top 100 pixels of the cover.
                        Bitmap cropped = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), Math.min(100, bm.getHeight()));
                        img.setImageBitmap(cropped);
                    } catch (OutOfMemoryError mem) {
                        mem.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }
}
