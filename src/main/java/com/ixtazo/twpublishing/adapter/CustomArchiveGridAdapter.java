/*
 * Grid adapter that renders a list of content packages as archive cells. Each cell shows a small
 * cover thumbnail loaded from a file path, a download badge for packages not yet downloaded, and a
 * label. The label is either the package name or its formatted publication date. Label source,
 * casing and font come from TWAppManager settings that are read again on every bind. Cells are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.utils.Typefaces;
import com.ixtazo.twpublishing.view.CustomGridCellLayout;

import java.io.File;
import java.util.List;

public class CustomArchiveGridAdapter extends BaseAdapter {

    private static final String TAG = CustomArchiveGridAdapter.class.getSimpleName();

    /**
     * Holds the caller's list by reference, so getCount and getItem always read the caller's
     * current contents.
     */
    private final List<ContentPackage> mContentPackages;
    private final Context mContext;

    public CustomArchiveGridAdapter(final Context pContext, final List<ContentPackage> pContentPackages) {
        mContext = pContext;
        mContentPackages = pContentPackages;
    }

    @Override
    public int getCount() {
        return mContentPackages.size();
    }

    /**
     * Only triggers a rebind of the visible cells; it stores no mode state itself.
     */
    public void enableEditModus() {
        notifyDataSetChanged();
    }

    @Override
    public ContentPackage getItem(final int pPosition) {
        return mContentPackages.get(pPosition);
    }

    @Override
    public long getItemId(final int pI) {
        // Every position reports ID 0, so item IDs cannot tell packages apart.
        return 0;
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final CustomGridCellLayout v;
        final ViewHolder holder;

        // A new cell has its child views looked up once; a recycled cell reuses the holder kept in
        // its tag.
        if (pConvertView == null) {
            v = new CustomGridCellLayout(mContext);

            holder = new ViewHolder();
            holder.imageview = (ImageView) v.findViewById(R.id.imgPublication);
            holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
            holder.imgDownloadBadge = (ImageView) v.findViewById(R.id.imgDownloadBadge);

            v.setTag(holder);
        } else {
            v = (CustomGridCellLayout) pConvertView;
            holder = (ViewHolder) v.getTag();
        }

        // Built on the cell view, which is never null.
        final AQuery aq = new AQuery(v);
        final ContentPackage contentPackage = getItem(pPosition);
        // The long package ID is cast to int for the thumbnail path lookup.
        final File coverPath = TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID((int) contentPackage.getContentPackageID(), mContext);

        aq.id(holder.imageview).image(coverPath, 0);

        // Both branches set visibility because a recycled cell may still carry the badge state of
        // another package.
        if (contentPackage.getContentPackageDownloaded()) {
            holder.imgDownloadBadge.setVisibility(View.GONE);
        } else {
            holder.imgDownloadBadge.setVisibility(View.VISIBLE);
        }

        String dateString;
        if (TWAppManager.useNameAsLabel(mContext)) {
            dateString = contentPackage.getContentPackageName();
        } else {
            dateString = ContentPackageHelper.getFormattedPubicationDate(mContext, contentPackage.getContentPackagePublicationDate(), false);
        }

        // Make date uppercase depending on config
        if(TWAppManager.isArchiveDateUppercase(mContext)){
            dateString = dateString.toUpperCase();
        }

        // Custom font
        String dateFont = TWAppManager.getArchiveDateFont(mContext);
        // The font is applied only when a non-empty font name is configured; otherwise the
        // TextView keeps its current typeface.
        if(dateFont != null && !dateFont.isEmpty()){
            Typeface font = Typefaces.get(mContext, TWAppManager.getArchiveDateFont(mContext));
            holder.txtDate.setTypeface(font);
        }

        holder.txtDate.setText(dateString);

        return v;
    }

    private class ViewHolder {
        ImageView imageview;
        TextView txtDate;
        ImageView imgDownloadBadge;
    }
}
