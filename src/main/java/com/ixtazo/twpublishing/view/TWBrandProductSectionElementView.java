/*
 * A clickable, centred text tile, styled from resources, that shows the label of one brand.
 */
package com.ixtazo.twpublishing.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWBrandProductBrand;

/**
 * One brand of a {@link TWBrandProductSectionView}: a tile showing the brand's label.
 */
public class TWBrandProductSectionElementView extends TextView {

    public TWBrandProductSectionElementView(Activity activity) {
        super(activity);
        setBackgroundResource(R.drawable.brandproductselection_element_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.brandproductselection_element_padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.black));
        // Being clickable lets the tile take clicks and show its pressed state.
        setClickable(true);
    }

    /**
     * Only the label is read; a null brand throws NullPointerException.
     */
    public void setKiosquePublication(TWBrandProductBrand brand) {
        setText(brand.label);
    }
}
