/*
 * Builds one category row: a title from the category label and, inside a horizontal scroll
 * container from the inflated layout, one element view per brand. setBrandProductCategory fills
 * the row, and a click on any element goes to the listener in mListener along with the category in
 * mBrandProductCategory. Both fields are read when a click happens, not when the element is built,
 * so either can be set or replaced after the row is filled.
 */
package com.ixtazo.twpublishing.view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWBrandProductBrand;
import com.ixtazo.twpublishing.api.model.TWBrandProductCategory;

/**
 * Section view showing the label of a {@link TWBrandProductCategory} and one
 * {@link TWBrandProductSectionElementView} per brand in a horizontal scroll content.
 * <br/>
 * A click on a brand is reported to the listener set with
 * {@link #setOnBrandProductClickListener(com.ixtazo.twpublishing.view.TWBrandProductSectionView.OnBrandProductClickListener)}
 * <br/>
 */
public class TWBrandProductSectionView extends RelativeLayout {

    private static final String TAG = "TWBrandProductSectionView";
    private TWBrandProductCategory mBrandProductCategory;
    private Activity mActivity;
    private OnBrandProductClickListener mListener;

    public interface OnBrandProductClickListener {
        void onBrandProductClicked(TWBrandProductCategory category, TWBrandProductBrand brand);
    }

    public TWBrandProductSectionView(Activity activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.layout_brandproduct_selection_sections, this, true);
    }

    public TWBrandProductSectionView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The two-argument inflate also attaches the layout to this view, as the other
        // constructors do, because the root is non-null.
        inflater.inflate(R.layout.layout_brandproduct_selection_sections,this);
    }

    public TWBrandProductSectionView(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.layout_brandproduct_selection_sections,this, true);
    }

    public void setOnBrandProductClickListener(OnBrandProductClickListener pListener) {
        mListener = pListener;
    }

    public void setBrandProductCategory(TWBrandProductCategory category) {
        mBrandProductCategory = category;
        TextView mTitle = (TextView) findViewById(R.id.brandproductselection_sectionview_title);
        AQuery aq = new AQuery(mActivity);
        // The category must be non-null, because its label is read here before the brand list is
        // checked.
        aq.id(mTitle).text(mBrandProductCategory.label);

        LinearLayout mHorizontalScrollViewContent = (LinearLayout) findViewById(R.id.brandproductselection_sectionview_horizontalScrollView_content);
        // Elements are appended without removing existing children, so calling this twice on one
        // view shows both sets of brands; a null or empty brand list leaves the row with only its
        // title.
        if (category.brands != null && category.brands.size() > 0) {

            for (final TWBrandProductBrand brand : category.brands) {
                TWBrandProductSectionElementView elementView = new TWBrandProductSectionElementView((mActivity));

                elementView.setKiosquePublication(brand);

                elementView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener set, clicks are dropped.
                        if(mListener != null) {
                            mListener.onBrandProductClicked(mBrandProductCategory, brand);
                        }
                    }
                });

                mHorizontalScrollViewContent.addView(elementView);
            }

        }
    }

    /**
     * Requires a RelativeLayout with id supplementLayout in the inflated layout; otherwise the
     * cast or the call fails.
     */
    public void setHidden() {
        RelativeLayout v = (RelativeLayout) findViewById(R.id.supplementLayout);
        v.setVisibility(View.GONE);
    }
}
