/*
 * Base header fragment that holds the view references and selection state shared by the header
 * variants. Subclasses bind linLayout, progressLayout, btnSwitchNewspaper, txtProgressDownload and
 * progressDownload in onCreateView and override hooks such as createCategories,
 * changeSwitchButtonImage and setupBackground. Selection walks the children of linLayout, treats
 * each one as a TextView whose text is the category name, restyles it as selected or unselected,
 * and records the requested name. The progress area and the switch button are shown alternately.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.utils.Typefaces;

public class TWHeaderBaseFragment extends Fragment {

    private static final String TAG = "TWHeaderBaseFragment";

    public static final String ACTION_UPDATE_SUPPLEMENTS_BUTTON_BADGE = "udpate_supplements_button_badge";

    protected LinearLayout linLayout;
    protected LinearLayout progressLayout;
    protected ImageButton btnSwitchNewspaper;
    protected TextView txtProgressDownload;
    protected ProgressBar progressDownload;

    /**
     * This holds the name last passed to selectCategory, even when no label matched it.
     * getCurrentCategory can therefore return a name that is not shown in the strip.
     */
    private String mCurrentCategory;

    /**
     * Get Current category, returns null if none
     */
    public String getCurrentCategory() {
        return mCurrentCategory;
    }

    public void updateForOrientation(int newOrientation) {
    }

    /**
     * Fixing the maximum at 100 makes the values passed to updateProgress read as percentages.
     * Showing progress hides the switch button, and hiding progress brings it back.
     */
    public void showDownloadProgress(boolean showProgress)
    {
        if (showProgress) {
            progressLayout.setVisibility(View.VISIBLE);
            progressDownload.setMax(100);

            btnSwitchNewspaper.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);

            btnSwitchNewspaper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every update hides the switch button, even if showDownloadProgress(true) was never called.
     * The label is the integer followed by a percent sign; for example, 42 becomes "42%".
     */
    public void updateProgress(int progress)
    {
        btnSwitchNewspaper.setVisibility(View.GONE);

        progressDownload.setProgress(progress);
        txtProgressDownload.setText(progress + "%");
    }

    public void updatePageModeButton(int downloadFormat)
    {
    }

    public void createCategories(TWDownloadHelper.DownloadMode downloadMode)
    {
        // to override
    }


    /**
     * Treats the selection as not made by the user.
     */
    public void selectCategory(String categoryName)
    {
        selectCategory(categoryName,false);
    }

    public void selectCategory(String categoryName, boolean byUser)
    {

        Log.d(TAG, "selectCategory " + categoryName);

        // The name is stored before the loop, so it is recorded whether or not a label matches.
        mCurrentCategory = categoryName;
        boolean foundOneCategory = false;

        // Every child of linLayout must be a TextView, or the cast throws ClassCastException. The
        // match ignores case, so "NIEUWS" selects "Nieuws".
        for (int i = 0 ; i < linLayout.getChildCount() ; i ++) {
            TextView categoryTextView = (TextView) linLayout.getChildAt(i);
            String catName = categoryTextView.getText().toString();
            if (catName.equalsIgnoreCase(categoryName)) {
                // Only select one category maximum
                if (!foundOneCategory) {
                    categoryTextView.setTextAppearance(getActivity(), R.style.CategorySelectedTextViewStyle);
                    // The font path comes from a string resource, so the selected and unselected
                    // fonts can be changed without touching code.
                    categoryTextView.setTypeface(Typefaces.get(getActivity(), getActivity().getString(R.string.category_selected_font)));

                    setupBackground(categoryTextView, true);
                    foundOneCategory = true;
                }
            } else  {
                categoryTextView.setTextAppearance(getActivity(), R.style.SectionTextviewStyle);
                categoryTextView.setTypeface(Typefaces.get(getActivity(), getActivity().getString(R.string.category_unselected_font)));
                // Only non-matching labels have their View selected state cleared here.
                categoryTextView.setSelected(false);

                setupBackground(categoryTextView, false);
            }
        }
    }

    /**
     * Hook called with active true for the matched label and false for the others. The base
     * version does nothing.
     */
    protected void setupBackground(TextView textView, boolean active) {
    }

    public void showSwitchButton(boolean show)
    {
        if (show)
            btnSwitchNewspaper.setVisibility(View.VISIBLE);
        else
            btnSwitchNewspaper.setVisibility(View.GONE);

        // Requests a redraw after the visibility change.
        btnSwitchNewspaper.invalidate();
    }

    public void changeSwitchButtonImage(boolean pdf)
    {
        // to override
    }

    /**
     * Resets every label to the unselected style. It leaves mCurrentCategory unchanged and does
     * not call setupBackground.
     */
    public void unSelectedAllCategories() {
        Log.e(TAG, "UNSELECT ALL CATEGORIES!!");
        for (int i = 0 ; i < linLayout.getChildCount() ; i ++) {
            TextView categoryTextView = (TextView) linLayout.getChildAt(i);
            categoryTextView.setTextAppearance(getActivity(), R.style.SectionTextviewStyle);
            categoryTextView.setTypeface(Typefaces.get(getActivity(), getActivity().getString(R.string.category_unselected_font)));
            categoryTextView.setSelected(false);
        }

    }
}
