/*
 * Checks the page-range dialog on every text change. It parses the typed range against the
 * dialog's page count and stores the result in the dialog state. The field is tinted with the
 * error color when the parse gives no ranges and with the valid color otherwise, and then the
 * dialog refreshes its range state.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.framework.utilities.ViewUtils;

class PageRangeTextWatcher extends SimpleTextWatcher {
    final PageRangeDialog dialog;

    PageRangeTextWatcher(PageRangeDialog pageRangeDialog) {
        this.dialog = pageRangeDialog;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.dialog.dialogState.pageRanges = SharingOptions.parsePageRange(charSequence.toString(), this.dialog.pageCount);
        ViewUtils.applyColor(this.dialog.pageRangeField, this.dialog.dialogState.pageRanges.isEmpty() ? this.dialog.errorColor : this.dialog.validColor);
        this.dialog.updatePageRangeState();
    }
}
