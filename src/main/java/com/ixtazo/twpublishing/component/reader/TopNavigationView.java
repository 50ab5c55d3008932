/*
 * A black top bar for the reader that shows or hides a supplements area with a count badge and
 * highlights one label among the category text views. selectCategory compares each label's text
 * with the category to decide which one is selected, and unSelectedAllCategories resets every
 * label to the unselected look.
 */
package com.ixtazo.twpublishing.component.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.utils.Typefaces;

public class TopNavigationView extends FrameLayout {

    private static final String TAG = TopNavigationView.class.getSimpleName();

    private String mCurrentCategory;

    private RelativeLayout mSupplementsLayout;
    private Button mSupplementButton;
    private TextView mBadgeText;
    private LinearLayout mCategoriesLayout;

    public TopNavigationView(Context context) {
        this(context, null);
    }

    public TopNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.color.black);
    }

    public void showSwitchButton(boolean show){
    }

    /**
     * The badge text is set even when hidden; only a negative badge hides it, so a count of 0 is
     * still shown.
     */
    public void updateSupplements(boolean show, int badge) {
        mSupplementsLayout.setVisibility(show ? VISIBLE : GONE);

        mBadgeText.setText(String.valueOf(badge));

        mBadgeText.setVisibility(badge < 0 ? GONE : VISIBLE);
    }

    /**
     * Every child of the categories layout must be a TextView. Matching uses the displayed text
     * ignoring case, so all labels with the same text become selected.
     */
    public void selectCategory(String cat) {
        Log.d(TAG, "selectCategory " + cat);
        mCurrentCategory = cat;
        TextView categoryTextView;
        for (int i = 0; i < mCategoriesLayout.getChildCount(); i++) {
            categoryTextView = (TextView) mCategoriesLayout.getChildAt(i);
            boolean selected = categoryTextView.getText().toString().equalsIgnoreCase(cat);
            categoryTextView.setTypeface(Typefaces.get(getContext(), getContext()
                    .getString(selected ? R.string.category_selected_font : R.string.category_unselected_font)));
            categoryTextView.setTextAppearance(getContext(),
                    selected ? R.style.CategorySelectedTextViewStyle : R.style.SectionTextviewStyle);
            categoryTextView.setSelected(selected);
        }
    }

    public void updateForOrientation(int orientation) {
    }

    public void createCategories(TWDownloadHelper.DownloadMode timeMode){
    }

    private void reloadSpinnerAdapter() {
    }

    /**
     * Applies the same unselected style, font and state that selectCategory uses, leaves
     * mCurrentCategory unchanged, then calls reloadSpinnerAdapter.
     */
    public void unSelectedAllCategories() {
        Log.e(TAG, "unSelectedAllCategories()");
        TextView categoryTextView;
        for (int i = 0; i < mCategoriesLayout.getChildCount(); i++) {
            categoryTextView = (TextView)mCategoriesLayout.getChildAt(i);

                categoryTextView.setTextAppearance(getContext(), R.style.SectionTextviewStyle);
                categoryTextView.setTypeface(Typefaces.get(getContext(), getContext()
                    .getString(R.string.category_unselected_font)));
                categoryTextView.setSelected(false);
        }
        reloadSpinnerAdapter();
    }


    public void updatePageModeButton(int pageMode) {
    }
}
