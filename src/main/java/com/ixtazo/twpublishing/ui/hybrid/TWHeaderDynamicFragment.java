/*
 * createCategories rebuilds the header from the parent TWHybridReaderFragment's page list, keeping
 * each category once, then appends "Bijlagen" when the package has supplements. Every label
 * forwards its text to the reader's categoryClickedWithText.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.view.View;
import android.widget.TextView;

import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.PublicationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Header bar whose section labels are the categories of the open publication's pages, in page
 * order and without the ads, plus "Bijlagen" when the edition has supplements. A tap on a label
 * opens its first page. Subclasses draw the labels' backgrounds in setupBackground.
 */
public class TWHeaderDynamicFragment extends TWHeaderBarFragment {

    @Override
    public void createCategories(TWDownloadHelper.DownloadMode downloadMode) {
        // Old labels are removed first, so calling this again does not duplicate them.
        linLayout.removeAllViews();

        // The parent fragment must be a TWHybridReaderFragment; any other parent fails on this
        // cast.
        TWHybridReaderFragment reader = (TWHybridReaderFragment) getParentFragment();
        List<String> categories = new ArrayList<>();
        for (PublicationPage page : reader.getPublicationPagesList()) {
            String category = page.getPageCategory();
            // The first spelling of a category is kept and "ad" pages are skipped in any case:
            // pages News, news, Ad, Sport give News and Sport.
            if (category != null && !category.equalsIgnoreCase("ad") && !containsIgnoreCase(categories, category)) {
                categories.add(category);
            }
        }
        // The flag passed to the lookup is true in every mode except PDF.
        ArrayList<ContentPackagePublication> supplements = PublicationHelper.supplementPublicationsForContentPackage(reader.getContentPackage(), downloadMode != TWDownloadHelper.DownloadMode.DownloadModePDF);
        if (supplements != null && supplements.size() > 0) {
            categories.add("Bijlagen");
        }

        // Each label gets its click listener and unselected background right after it is added.
        for (final String category : categories) {
            addTextViewWithText(category);
            // This relies on addTextViewWithText adding the new label as the last child of
            // linLayout.
            TextView label = (TextView) linLayout.getChildAt(linLayout.getChildCount() - 1);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TWHybridReaderFragment) getParentFragment()).categoryClickedWithText(category);
                }
            });
            setupBackground(label, false);
        }
    }

    /**
     * Case-insensitive linear scan over the names gathered so far.
     */
    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
