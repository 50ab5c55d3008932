/*
 * Pairs a live news package display name with an image name from FTTileCategoryMapper. It resolves
 * that image name at runtime to a drawable resource named "ft_tile_" plus the lowercased image
 * name.
 */
package com.ixtazo.twpublishing.api.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.ixtazo.twpublishing.ui.flanderstoday.FTTileCategoryMapper;

public class FTLiveNewsPackage {
    private static final String TAG = "FTLiveNewsPackage";

    private String packageName;
    private String imageName;

    private final Context mContext;

    public FTLiveNewsPackage(Context context, String packageName) {
        this.packageName = packageName;
        // The image name is derived once here; setPackageName later does not recompute it.
        this.imageName = FTTileCategoryMapper.getIdentiferForDisplayName(packageName);

        mContext = context;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Looks the drawable up by name, so the resource file name must match. For example, imageName
     * "Politics" looks up ft_tile_politics. getIdentifier returns 0 when no such drawable exists,
     * and the method then returns null.
     */
    public Drawable getImageForTile() {
        String blockName = "ft_tile_" + imageName.toLowerCase();
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(blockName, "drawable", mContext.getPackageName());
        Drawable drawable = null;
        if (resId != 0) {
            drawable = res.getDrawable(resId);
        }
        return drawable;
    }
}
