package com.pspdfkit.framework

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * A component that allows to check if user permission was granted or denied for a specific permission via the provided
 * application context.
 */
internal class ContextPermissionChecker(context: Context) : PermissionCallbackHost {
    /**
     * Keeping the application context instead of the one passed in stops this checker from holding
     * on to an activity.
     */
    private val context: Context = context.applicationContext

    override fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * A permission counts as declared only if the manifest requests it. A failed package lookup or
     * an empty request list yields false.
     */
    override fun declaresPermission(requiredPermission: String) = run {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // Check if the required permission is among the permissions requested by the app.
            val requestedPermissions = packageInfo.requestedPermissions ?: return@run false
            requestedPermissions.any { it == requiredPermission }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
