/*
 * Shows or hides a page range dialog's custom range inputs whenever its selector changes.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.AdapterView;

class SelectionVisibilityListener implements AdapterView.OnItemSelectedListener {
    final PageRangeDialog dialog;

    SelectionVisibilityListener(PageRangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The dialog's range selection is updated first. The container is then faded in and
        // enabled only when a custom range is chosen.
        PageRangeDialog.updateRangeSelection(this.dialog);
        if (this.dialog.isCustomRangeSelected()) {
            this.dialog.rangeContainer.setVisibility(0);
            this.dialog.rangeContainer.setEnabled(true);
            this.dialog.rangeContainer.animate().alpha(1.0f);
            return;
        }
        // Otherwise the container is disabled and faded to transparent, while its visibility
        // setting stays unchanged.
        this.dialog.rangeContainer.setEnabled(false);
        this.dialog.rangeContainer.animate().alpha(0.0f);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
