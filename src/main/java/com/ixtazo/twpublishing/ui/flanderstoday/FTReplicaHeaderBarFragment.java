/*
 * Styles a header tab for the replica reader. The tab's text is uppercased, mapped to a category
 * identifier and used to pick the header_<identifier> and header_<identifier>_active drawables by
 * resource name. If the inactive drawable is missing, both fall back to the categoryunknown pair.
 * The tab is then resized to fit its text, overriding setupBackground from
 * TWHeaderDynamicFragment.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtazo.twpublishing.ui.hybrid.TWHeaderDynamicFragment;
import com.ixtazo.twpublishing.utils.TWUtils;

public class FTReplicaHeaderBarFragment extends TWHeaderDynamicFragment {
    private static final String TAG =  "FTReplicaHeaderBarFragment";

    public FTReplicaHeaderBarFragment() {
    }

    @Override
    protected void setupBackground(TextView textView, boolean isSelected) {
        // Empty tabs keep their current background and size.
        if(textView.getText().length() == 0) {
            return;
        }

        String displayName = textView.getText().toString();
        textView.setText(displayName.toUpperCase());
        // The mapper compares ignoring case, so the pre-uppercase text still matches. For example,
        // "Art & Living" gives "artLiving", and the drawables become header_artliving and
        // header_artliving_active.
        String identifier = FTTileCategoryMapper.getIdentiferForDisplayName(displayName);
        if(identifier == null) {
            // Unmapped names are used as they are, so "Sports" would look up header_sports.
            identifier = displayName;
        }
        
        String activeDrawable = "header_" + identifier.toLowerCase() + "_active";
        String inactiveDrawable = "header_" + identifier.toLowerCase();

        // getIdentifier returns 0 when no drawable has that name.
        int active = getResources().getIdentifier(activeDrawable, "drawable", getActivity().getPackageName());
        int inactive = getResources().getIdentifier(inactiveDrawable, "drawable", getActivity().getPackageName());

        // Both IDs are replaced together, and only the inactive lookup decides whether to fall
        // back.
        if(inactive == 0) {
            active = getResources().getIdentifier("header_categoryunknown_active", "drawable", getActivity().getPackageName());
            inactive = getResources().getIdentifier("header_categoryunknown", "drawable", getActivity().getPackageName());
        }

        // setBackground exists only from API 16, so older devices take the setBackgroundDrawable
        // branch.
        if(TWUtils.hasJellyBean()) {
            if(isSelected) {
                textView.setBackground(getResources().getDrawable(active));
            } else {
                textView.setBackground(getResources().getDrawable(inactive));
            }
        } else {
            if(isSelected) {
                textView.setBackgroundDrawable(getResources().getDrawable(active));
            } else {
                textView.setBackgroundDrawable(getResources().getDrawable(inactive));
            }
        }

        Paint paint = textView.getPaint();
        float width = paint.measureText(textView.getText().toString());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // The width is the measured text plus 20 pixels, so text measuring 83.6 px gives 103. The
        // height is kept. These new params drop any weight or margins the old ones had, and the
        // cast requires LinearLayout params.
        textView.setLayoutParams(new LinearLayout.LayoutParams((int) width + 20, params.height));
        textView.setPadding(0, 0, 0, 5);
    }



}
