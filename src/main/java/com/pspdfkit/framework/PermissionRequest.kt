package com.pspdfkit.framework

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R

interface PermissionRequest {
    /**
     * Requests the permissions using the provided callback host and Fragment Manager. The `callback` is informed when the permission requests
     * are resolved and to what value they were resolved.
     */
    fun requestPermissions(
            context: Context,
            fragmentManager: FragmentManager,
            callbackHost: PermissionCallbackHost,
            callback: (Boolean) -> Unit
    )

    companion object {

        // The rationale string is the one shown when the audio permission has been denied
        // permanently.
        fun recordAudioPermissions(): PermissionRequest {
            return PermissionRequestImpl(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    R.string.pspdf__permission_rationale_record_audio_denied_permanently
            )
        }

        // Both read and write access are requested together and resolve through one callback with
        // a single result.
        fun localStoragePermissions(): PermissionRequest {
            return PermissionRequestImpl(
                    arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    R.string.pspdf__permission_rationale_local_access_denied_permanently
            )
        }
    }

}
