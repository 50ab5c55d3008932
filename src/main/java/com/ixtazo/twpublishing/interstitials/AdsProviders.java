/*
 * Names the interstitial ad backends; InterstitialsManager turns a stored provider string into one
 * of these with valueOf.
 */
package com.ixtazo.twpublishing.interstitials;

public enum AdsProviders {
    NONE,
    SMART,
    GAM
}
