/*
 * Listens to the sharing dialog for a DocumentSharingController. Both accepting and dismissing
 * clear the controller's sharingDialogShown flag, and accepting also starts sharing with the
 * chosen options.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;

class SharingDialogCallback implements DocumentSharingDialog.SharingDialogListener {
   final DocumentSharingController controller;

   SharingDialogCallback(DocumentSharingController controller) {
      this.controller = controller;
   }

   @Override
   public void onAccept(SharingOptions options) {
      // The flag is cleared before sharing starts, so the dialog counts as closed even if sharing
      // fails.
      this.controller.sharingDialogShown = false;
      DocumentSharingController.shareDocument(this.controller, options);
   }

   @Override
   public void onDismiss() {
      this.controller.sharingDialogShown = false;
   }
}
