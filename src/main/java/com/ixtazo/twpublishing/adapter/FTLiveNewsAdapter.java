/*
 * Grid adapter for six live-news tiles. setSource stores the package list and parses the teaser
 * list JSON of one content package. getView then binds each tile's upper-cased package name and
 * its tile drawable. Where a teaser page has the same category as the tile, it also binds that
 * page's article thumbnail, decoded from disk. setSource must run before the grid is bound,
 * because getItem reads the stored list.
 */
package com.ixtazo.twpublishing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.FTLiveNewsPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserList;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserPage;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.io.File;
import java.util.ArrayList;

public class FTLiveNewsAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Set by setSource and null until then.
     */
    private ArrayList<FTLiveNewsPackage> mLiveNewsPackages;

    /**
     * Parsed from the content package's teaser list file; getView skips the thumbnail lookup while
     * it is null.
     */
    private TeaserList mTeaserList;

    public FTLiveNewsAdapter(final Context pContext) {
        mContext = pContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSource(ArrayList<FTLiveNewsPackage> dataSource, int contentPackageID) {
        mLiveNewsPackages = dataSource;

        //Get TeaserList
        File teaserListFile = ContentPackageHelper.teaserListFileForContentPackageId(contentPackageID, mContext);
        String teaserListString = TWUtils.contentsFromFile(teaserListFile);
        Gson gson = new Gson();
        // Parsed with Gson into a TeaserList, replacing any list from an earlier call.
        mTeaserList = gson.fromJson(teaserListString, TeaserList.class);
    }

    @Override
    public int getCount() {
        // Always six cells
        return 6;
    }

    @Override
    public Object getItem(final int pPosition) {
        return mLiveNewsPackages.get(pPosition);
    }

    @Override
    public long getItemId(final int pPosition) {
        return 0;
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        final View v;
        final ViewHolder holder;

        if (pConvertView == null) {
            holder = new ViewHolder();

            // Inflate view
            v = mInflater.inflate(R.layout.ft_livenews_cell, null);

            // Get views
            holder.txtLivenewsCategory = (TextView) v.findViewById(R.id.txtLivenewsCategory);
            holder.imgLiveNewsCategory = (ImageView) v.findViewById(R.id.imgLiveNewsCategory);
            holder.imgCellBackground = (RelativeLayout) v.findViewById(R.id.imgCellBackground);

            holder.imgArticle = (ImageView) v.findViewById(R.id.imgArticle);

            v.setTag(holder);
        } else {
            v = pConvertView;
            holder = (ViewHolder) v.getTag();
        }

        //Make cell background square
        if (!TWUtils.isHoneycombTablet(mContext)) {
            //Get screenwidth - 2 cells lenght
            int length = (TWUtils.getScreenWidth(mContext) / 2) - 10;
            holder.imgCellBackground.setLayoutParams(new RelativeLayout.LayoutParams(length, length));
        }

        FTLiveNewsPackage item = (FTLiveNewsPackage) getItem(pPosition);

        Typeface typeAzoSubhead = Typefaces.get(mContext, "fonts/Trade_Gothic_Condensed_No_18.otf");

        holder.txtLivenewsCategory.setTypeface(typeAzoSubhead);
        holder.txtLivenewsCategory.setText(item.getPackageName().toUpperCase());

        holder.imgLiveNewsCategory.setImageDrawable(item.getImageForTile());


        //Get Image for category
        if (mTeaserList != null) {
            String category = item.getPackageName();

            for (TeaserPage teaserPage : mTeaserList.getTeaserPages()) {
                // Categories match case-insensitively. If several pages match, the last one's
                // image is the one shown; if none match, imgArticle is left as it was.
                if (teaserPage.getCategory().equalsIgnoreCase(category)) {
                    //Get correct image for the page
                    //Get Image
                    File filePath = TWDownloadFileManager.getTeaserListThumbnailPathWithID(teaserPage.getArticleImageID().intValue(), mContext);
                    // The thumbnail file is looked up by the page's article image ID, narrowed to
                    // int.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                    holder.imgArticle.setImageBitmap(bitmap);
                }

            }

        }


        return v;
    }

    private static final class ViewHolder {
        private TextView txtLivenewsCategory;
        private ImageView imgLiveNewsCategory;
        private ImageView imgArticle;

        private RelativeLayout imgCellBackground;
    }
}
