/*
 * Lists a content item's enrichments, each row showing its byline and an image and icon chosen by
 * content type. Types are matched without regard to case, and the first match wins. Web links and
 * videos get fixed bundled backgrounds with a globe or play icon. Image URLs are loaded from the
 * network, image enrichments from a local file, and both get no icon. Rows are recycled through a
 * ViewHolder stored as the row's tag.
 */
package com.ixtazo.twpublishing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.helper.ContentHelper;

import java.io.File;
import java.util.List;

public class TWEnrichmentsAdapter extends BaseAdapter {
    private static final String TAG = "TWEnrichmentsAdapter";
    Context ctx = null;
    List<ContentItem> listarray = null;
    private LayoutInflater mInflater = null;

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        TextView txtEnrichment;
        ImageView imgEnrichment;
        ImageView imgEnrichmentIcon;
    }

    public TWEnrichmentsAdapter(final Activity activity, final List<ContentItem> list) {
        super();
        ctx = activity;
        mInflater = activity.getLayoutInflater();
        listarray = list;
    }

    @Override
    public int getCount() {
        return listarray.size();
    }

    @Override
    public Object getItem(final int position) {
        return listarray.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_enrichment_row, null);
            holder.txtEnrichment = (TextView) view.findViewById(R.id.txtEnrichment);
            holder.imgEnrichment = (ImageView) view.findViewById(R.id.imgEnrichment);
            holder.imgEnrichmentIcon = (ImageView) view.findViewById(R.id.imgEnrichmentIcon);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final ContentItem item = listarray.get(position);
        final String byline = item.getByline();
        final String contentType = item.getContentType();
        // A null or empty byline sets empty text, so a recycled row does not show the previous
        // item's byline.
        if (byline != null && byline.length() > 0) {
            holder.txtEnrichment.setText(byline);
        } else {
            holder.txtEnrichment.setText("");
        }

        // Only these four types change the images; any other type only clears the icon.
        if (contentType.equalsIgnoreCase("ad/url")) {
            Picasso.with(ctx).load(R.drawable.enrichment_website_background).into(holder.imgEnrichment);
            holder.imgEnrichmentIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.enrichment_globe));
        } else if (item.getContentType().equalsIgnoreCase("video/url")) {
            Picasso.with(ctx).load(R.drawable.enrichment_video_background).into(holder.imgEnrichment);
            holder.imgEnrichmentIcon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.enrichment_play));
        } else if (contentType.equalsIgnoreCase("image/url") && item.getContentItemUrl() != null) {
            // Picasso scales the download to 150 by 100 pixels before showing it.
            Picasso.with(ctx).load(item.getContentItemUrl()).resize(150, 100).into(holder.imgEnrichment);
            holder.imgEnrichmentIcon.setImageDrawable(null);
        } else if (contentType.equalsIgnoreCase("ContentItemImageEnrichment")) {
            // The local path comes from the publication id of the item's content plus the item id.
            // The image is loaded only if that file exists.
            final int contentItemId = (int) item.getContentItemId();
            File file = ContentHelper.filePathForContentItemId(
                    ContentHelper.getContentForContentID(item.getContentID().intValue(), ctx).getPublicationID(), contentItemId, ctx);
            String absPath = file.getAbsolutePath();
            file = new File(absPath);
            if (file.exists()) {
                Picasso.with(ctx).load(file).resize(150, 100).into(holder.imgEnrichment);
            }
            holder.imgEnrichmentIcon.setImageDrawable(null);
        } else {
            // Only the icon is cleared here; the background image view is left as it was.
            holder.imgEnrichmentIcon.setImageDrawable(null);
        }
        return view;
    }

}
