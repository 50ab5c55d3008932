/*
 * Handles cancellation of the note editor dialog by calling NoteEditorDialog.setCancellable on the
 * owning dialog with false.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final NoteEditorDialog owner;

    DialogCancelListener(NoteEditorDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        NoteEditorDialog.setCancellable(owner, false);
    }
}
