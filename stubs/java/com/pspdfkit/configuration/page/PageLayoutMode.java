// Stand-in for the PDF SDK's PageLayoutMode (the SDK is not served): one page at a time, or two
// side by side (a spread).
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    /**
     * The library's PageLayoutMode also has AUTO.
     */
    SINGLE, DOUBLE
}
