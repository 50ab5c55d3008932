/*
 * Shows archive issues as grid cells, each with a cropped cover, a name or date label, and one
 * button that downloads or opens the issue. One issue at a time can be tracked as downloading,
 * along with its progress and maximum. Callers are expected to call downloadContentPackageStart,
 * then updateProgress or setCurrentProgress, then downloadFinishedForContentpackageId. Each of
 * these calls notifyDataSetChanged, so getView redraws the visible cells from that shared state.
 * Button clicks are passed, with the cell's item and position, to the listener registered through
 * setArchiveAdapterListener.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.view.CheckableCellLayout;

import java.util.List;

public class TWArchiveGridAdapter extends BaseAdapter {

    /**
     * Child views of one cell, looked up once when the cell is created and stored as the cell's
     * tag.
     */
    private class ViewHolder {
        ImageView imageview;
        ProgressBar progress;
        TextView txtDate;
        ProgressBar progressDownload;
        Button btnDownload;

    }

    /**
     * Gets the issue and adapter position of the cell whose button was tapped; the receiver
     * decides whether to download or open.
     */
    public interface onArchiveListener {
        public void downloadOrOpenContentPackage(final ContentPackage contentPackage, final int pos);
    }

    private static final String TAG = "DSArchiveAdapter";
    private final Context mContext;
    private final List<ContentPackage> mContentPackages;

    public void setArchiveAdapterListener(final onArchiveListener listener) {
        this.listener = listener;
    }

    private onArchiveListener listener;
    /**
     * Progress values are shared by all cells, but only the cell whose issue id equals
     * mContentPackageDownloading shows them. That id holds 0 until downloadContentPackageStart is
     * called.
     */
    private int mDownloadProgress;
    private int mDownloadMaxProgress;
    private int mContentPackageDownloading;

    public TWArchiveGridAdapter(final Context context, final List<ContentPackage> contentPackages) {
        mContext = context;
        mContentPackages = contentPackages;
    }

    @Override
    public int getCount() {
        return mContentPackages.size();
    }

    public void enableEditModus() {
        notifyDataSetChanged();
    }

    @Override
    public ContentPackage getItem(final int position) {
        return mContentPackages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Sets both the progress and the maximum, where setCurrentProgress keeps the earlier maximum.
     */
    public void updateProgress(final int currentProgress, final int maxProgress) {
        mDownloadProgress = currentProgress;
        mDownloadMaxProgress = maxProgress;
        notifyDataSetChanged();
    }

    /**
     * Sets the tracked id to -1, so no cell shows progress after the redraw.
     */
    public void downloadFinishedForContentpackageId(int contentPackageDownloadID) {
        mContentPackageDownloading = -1;
        notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so "this." is needed. Progress restarts at 0 for the new
     * issue.
     */
    public void downloadContentPackageStart(int mContentPackageDownloading) {
        this.mContentPackageDownloading = mContentPackageDownloading;
        this.mDownloadProgress = 0;
        notifyDataSetChanged();
    }

    public void setCurrentProgress(int currentProgress) {
        mDownloadProgress = currentProgress;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;

        // A recycled convertView is expected to be a CheckableCellLayout made here, with a
        // ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            final CheckableCellLayout checkableLayout = new CheckableCellLayout(mContext);
            holder.imageview = (ImageView) checkableLayout.findViewById(R.id.imgPublication);
            holder.progress = (ProgressBar) checkableLayout.findViewById(R.id.progressArchivePublication);
            holder.txtDate = (TextView) checkableLayout.findViewById(R.id.txtDate);
            holder.btnDownload = (Button) checkableLayout.findViewById(R.id.btnDownload);
            holder.progressDownload = (ProgressBar) checkableLayout.findViewById(R.id.progressDownload);
            checkableLayout.setTag(holder);
            view = checkableLayout;

        } else {
            view = convertView;
            CheckableCellLayout layout = (CheckableCellLayout) view;
            holder = (ViewHolder) layout.getTag();
        }
        // Built on the cell view; the image call below is addressed
        // through holder.imageview.
        final AQuery aq = new AQuery(view);
        final ContentPackage contentPackage = getItem(position);

        final String url = CoverDownloadService.getCoverDownloadUrl(mContext, (int) contentPackage.getContentPackageID(),
                contentPackage.getThumbnailPublicationPageID(), false);

        // The listener is set again on every bind, so a recycled button reports the item now shown
        // in it, not the one it first held.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.downloadOrOpenContentPackage(contentPackage, position);
                }
            }
        });
        // Both checks must hold. The id must match, and the application must report a download in
        // progress, so a stale id alone shows no bar.
        if (contentPackage.getContentPackageID() == mContentPackageDownloading && ((TWApplication) mContext.getApplicationContext()).isDownloading()) {
            // Show progress
            holder.progressDownload.setVisibility(View.VISIBLE);
            holder.btnDownload.setVisibility(View.GONE);
            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current max. With an old max of 100 and a new one of 500, setting 300 first would be
            // stored as 100.
            holder.progressDownload.setMax(mDownloadMaxProgress);
            holder.progressDownload.setProgress(mDownloadProgress);
        } else {
            // Hide progress
            holder.progressDownload.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.VISIBLE);
        }
        // Both branches set text and background, so a recycled button never keeps the other
        // state's look.
        if (contentPackage.getContentPackageDownloaded()) {
            holder.btnDownload.setText(R.string.open);
            // setBackground exists only from API 16; older versions take the deprecated
            // setBackgroundDrawable.
            if (TWUtils.hasJellyBean()) {
                holder.btnDownload.setBackground(mContext.getResources().getDrawable(R.drawable.button_open_archive));
            } else {
                holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_open_archive));
            }

        } else {
            holder.btnDownload.setText(R.string.download);
            if (TWUtils.hasJellyBean()) {
                holder.btnDownload.setBackground(mContext.getResources().getDrawable(R.drawable.button_download_archive));
            } else {
                holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_download_archive));
            }

        }
        // A final copy is needed because holder is reassigned above and the anonymous callback
        // must capture it.
        final ViewHolder fViewHolder = holder;
        // Arguments are memory cache on, file cache on, target width 0 and fallback resource 0.
        // The progress bar shows while loading. Because callback is overridden, the loaded bitmap
        // is not set on its own; the callback sets the cropped one.
        aq.id(holder.imageview).progress(holder.progress).image(url, true, true, 0, 0, new BitmapAjaxCallback() {

            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // A null bitmap, as from a failed load, leaves the image view unchanged.
                if (bm != null && bm != null) {
                    try {
                        // Keeps only the top 160 pixels of the cover; a bitmap shorter than 160
                        // is kept at its full height.
                        Bitmap cropped = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), Math.min(bm.getHeight(), 160));
                        fViewHolder.imageview.setImageBitmap(cropped);
                    } catch (OutOfMemoryError mem) {
                        mem.printStackTrace();
                    }
                }
            }
        });

        // An app-wide setting decides whether the label is the issue name or its formatted
        // publication date.
        if (TWAppManager.useNameAsLabel(mContext)) {
            holder.txtDate.setText(contentPackage.getContentPackageName());
        } else {
            holder.txtDate.setText(
                    ContentPackageHelper.getFormattedPubicationDate(mContext, contentPackage.getContentPackagePublicationDate(), false));
        }

        return view;
    }
}
