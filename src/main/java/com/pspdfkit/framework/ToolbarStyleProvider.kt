package com.pspdfkit.framework

import android.content.Context

/**
 * Helper class which provides themed styles for the Toolbar elements.
 */
internal class ToolbarStyleProvider(val context: Context) {

    /**
     * Built on first access, then cached for the lifetime of this provider.
     */
    val mainToolbarStyle: MainToolbarStyle by lazy {
        MainToolbarStyle(context)
    }

    val contextualToolbarTheme: ContextualToolbarStyle by lazy {
        ContextualToolbarStyle(context)
    }
}
