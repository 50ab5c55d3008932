// Stand-in for the Smart AdServer display SDK's SASAdElement (the SDK is not served): a loaded ad,
// which the stand-in never delivers.
package com.smartadserver.android.library.model;

/**
 * Empty here; the SDK's ad element carries the loaded ad's data.
 */
public class SASAdElement {
}
