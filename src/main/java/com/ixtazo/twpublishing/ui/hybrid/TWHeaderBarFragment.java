/*
 * Builds the tablet header bar: it inflates the header layout, binds the shared views declared in
 * TWHeaderBaseFragment, and fills the category strip with one of four fixed label lists. The list
 * is chosen by the parent reader fragment's content package format ("weekend" or "daily") and by
 * whether the download mode is PDF. A "Bijlagen" label is added when the parent's content package
 * has supplement publications. Highlighting and progress display come from the base class, which
 * walks the text views this class adds. The fragment must be nested in a TWHybridReaderFragment,
 * because createCategories casts getParentFragment() to it.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.ArrayList;

public class TWHeaderBarFragment extends TWHeaderBaseFragment {

    private static final String TAG = "DSHeaderBarFragment";

    /**
     * Each array is shown left to right in array order. The PDF lists put "Regio" earlier, and the
     * weekend PDF list has only five entries.
     */
    String[] weekendCategories = {"Vooraan", "Nieuws", "Opinie", "Sport", "Economie", "Cultuur", "Regio"};
    String[] weekCategories = {"Vooraan", "Nieuws", "Opinie", "Sport", "Economie", "DS2", "Regio"};
    String[] weekPdfCategories = {"Vooraan", "Nieuws", "Opinie", "Regio", "Sport", "Economie", "DS2"};
    String[] weekendPdfCategories = {"Vooraan", "Nieuws", "Opinie", "Regio", "Sport"};

    /**
     * Sends an analytics event with category "Open-Menu", action "Click", the given label and
     * value 0. It dereferences getActivity(), so it must only be called while attached.
     */
    public void fireTrackerEvent(String aEvent)
    {
        Context appContext = getActivity().getApplicationContext() ;
        AnalyticsUtils.getInstance(appContext).trackEvent("Open-Menu", "Click", aEvent, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the root view's own layout_* attributes are ignored until the fragment
        // manager attaches the view.
        View view = inflater.inflate(R.layout.to_header_layout, null);

        // These fields belong to TWHeaderBaseFragment. Its selectCategory, showDownloadProgress
        // and updateProgress dereference them, so those methods need onCreateView to have run
        // first.
        linLayout = (LinearLayout) view.findViewById(R.id.catLayout);

        progressLayout = (LinearLayout) view.findViewById(R.id.layoutHeaderProgress);

        btnSwitchNewspaper = (ImageButton) view.findViewById(R.id.btnSwitchNewspaper);

        progressDownload = (ProgressBar) view.findViewById(R.id.headerProgressDownload);

        txtProgressDownload = (TextView) view.findViewById(R.id.txtHeaderProgress);

        // hide live news button if necessary
        if (!TWAppManager.isLiveNewsvailable(getActivity())) {
            final ImageButton btnLiveNews = (ImageButton) view.findViewById(R.id.btnLiveNews);
            btnLiveNews.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void createCategories(TWDownloadHelper.DownloadMode downloadMode) {

        // Clearing first lets this run again on a mode switch without duplicating labels.
        linLayout.removeAllViews();

        // The format is compared case-insensitively and must not be null. Any value other than
        // weekend or daily adds no fixed labels, so only "Bijlagen" can appear.
        String format = ((TWHybridReaderFragment) getParentFragment()).getContentpackageFormat();
        if(format.equalsIgnoreCase("weekend")) {
            // Example: weekend with PDF gives five labels ending in "Sport"; weekend in any other
            // mode gives seven labels, including "Cultuur".
            if(downloadMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                for(int i = 0; i < weekendPdfCategories.length; i ++) {
                    addTextViewWithText(weekendPdfCategories[i]);
                }

            } else {
                for(int i = 0; i < weekendCategories.length; i ++) {
                    addTextViewWithText(weekendCategories[i]);
                }

            }
        } else if(format.equalsIgnoreCase("daily")) {
            if(downloadMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                for(int i = 0; i < weekPdfCategories.length; i ++) {
                    addTextViewWithText(weekPdfCategories[i]);
                }

            } else {
                for(int i = 0; i < weekCategories.length; i ++) {
                    addTextViewWithText(weekCategories[i]);
                }

            }
        }

        // The boolean is true for every mode except PDF. A null or empty result adds nothing; any
        // non-empty result adds a single "Bijlagen" label, however many supplements there are.
        ArrayList<ContentPackagePublication> pubs = PublicationHelper.supplementPublicationsForContentPackage(((TWHybridReaderFragment)getParentFragment()).getContentPackage(), downloadMode != TWDownloadHelper.DownloadMode.DownloadModePDF);
        if (pubs != null && pubs.size() > 0)
            addTextViewWithText("Bijlagen");

    }


    /**
     * Adds one label to the strip. The base selectCategory matches labels by their text,
     * case-insensitively, so the text is also the category key.
     */
    protected void addTextViewWithText(String label)
    {
        final TextView txt = new TextView(getActivity());

        // The label's width wraps its text and its height fills the strip. setMargins takes raw
        // pixels, so the 10 px left gap is not scaled by density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 0, 0, 0);
        txt.setLayoutParams(lp);

        txt.setText(label);

        txt.setGravity(Gravity.CENTER_VERTICAL);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        txt.setTextAppearance(getActivity(), R.style.SectionTextviewStyle);
        // The typeface is applied after the style, so the style's typeface cannot replace the
        // custom font.
        txt.setTypeface(Typefaces.get(getActivity(), "fonts/EscrowCond-Roman.ttf"));

        linLayout.addView(txt);
    }

    @Override
    public void changeSwitchButtonImage(boolean pdf)
    {
        // true shows the switch-pdf drawable and false the switch-tablet one.
        if (pdf)
            btnSwitchNewspaper.setImageDrawable(getResources().getDrawable(R.drawable.button_switchpdf_background));
        else
            btnSwitchNewspaper.setImageDrawable(getResources().getDrawable(R.drawable.button_switchtablet_background));
    }

}
