/*
 * Builds and shows a dialog in the NewDialog style whose content is a spinning ProgressBar. The
 * shorter show overloads fill in not-indeterminate, not-cancelable and no-listener defaults, then
 * pass everything to the six-argument version, which does all the work.
 */
package com.ixtazo.twpublishing.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixtazo.twpublishing.R;

public class TWProgressDialog extends Dialog {
    public static TWProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static TWProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static TWProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static TWProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        TWProgressDialog dialog = new TWProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar mProgress = new ProgressBar(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is added as wrap-content content, so the dialog sizes to the spinner.
        dialog.addContentView(mProgress, params);
        // The dialog is already showing when it is returned, so the caller only has to keep it to
        // dismiss it later.
        dialog.show();
        return dialog;
    }

    public TWProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }
}
