// Stand-in for Google Mobile Ads' AdMobAdapter (no served version has the API the app uses): only its
// class names the network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
