/*
 * Once the document has been prepared for sharing, builds an e-mail share intent for the PDF from
 * the JavaScript mail parameters. It then opens a chooser limited to the matching mail activities,
 * or reports that no app was found. The to, cc and bcc fields are split on semicolons, so
 * "a@x;b@y" becomes two recipients. A null field becomes an empty array, and a null subject or
 * message becomes an empty string.
 */
package com.pspdfkit.framework

import android.content.Context
import android.net.Uri

import androidx.core.app.ShareCompat

import com.pspdfkit.document.sharing.DefaultDocumentSharingController
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper
import com.pspdfkit.framework.utilities.ViewUtils

internal class MailDocumentSharingController(
    context: Context,
    private val mailParams: JsMailParams
) : DefaultDocumentSharingController(context) {

    override fun onDocumentPrepared(shareUri: Uri) {
        // If the controller no longer has a context, nothing is shared and nothing is reported.
        context?.let { context ->
            val intentBuilder = ShareCompat.IntentBuilder.from(ViewUtils.findActivity(context))
                .setType("application/pdf")
                .addStream(shareUri)
                .addEmailTo(mailParams.to?.split(";")?.toTypedArray() ?: arrayOf<String>())
                .addEmailBcc(mailParams.bcc?.split(";")?.toTypedArray() ?: arrayOf<String>())
                .addEmailCc(mailParams.cc?.split(";")?.toTypedArray() ?: arrayOf<String>())
                .setSubject(mailParams.subject ?: "")
                .setText(mailParams.message ?: "")

            val chooser =
                DocumentSharingIntentHelper.createChooser(
                    DocumentSharingIntentHelper.queryMailToActivities(
                        context,
                        intentBuilder.intent
                    ), null
                )
            // A null chooser is reported through notifyNoApplicationFoundForSharing instead of
            // starting an activity.
            if (chooser == null) {
                notifyNoApplicationFoundForSharing()
            } else {
                context.startActivity(chooser)
            }
        }
    }
}
