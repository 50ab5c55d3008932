/*
 * Copies each edit of a text field into its DocumentInfoItem through setValue, so keyword values
 * are normalized as the user types.
 */
package com.pspdfkit.framework.ui.documentinfo;

import android.text.Editable;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.SimpleTextWatcher;

class DocumentInfoTextWatcher extends SimpleTextWatcher {
    final DocumentInfoItem item;

    DocumentInfoTextWatcher(DocumentInfoAdapter owner, @NonNull DocumentInfoItem item) {
        this.item = item;
    }

    @Override
    public void afterTextChanged(Editable s) {
        item.setValue(s.toString());
    }

}
