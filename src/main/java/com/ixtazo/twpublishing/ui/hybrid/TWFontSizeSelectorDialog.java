/*
 * Shows a font size picker as a single-choice list of the pref_lettergrootte_entries array, with
 * the choice that FontSizeManager reports preselected. Picking an item stores and broadcasts that
 * index at once and leaves the dialog open; the cancel button only closes it.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.FontSizeManager;

public class TWFontSizeSelectorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_fontsize_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled, do nothing
                    }
                });
        // "which" is the item's position in the entries array, and FontSizeManager receives it
        // directly. The array's order must therefore line up with the indices FontSizeManager
        // uses.
        builder.setSingleChoiceItems(R.array.pref_lettergrootte_entries, FontSizeManager.getSelectedFontIndex(getActivity()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FontSizeManager.setAndBroadcastFont(getActivity(), which);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
