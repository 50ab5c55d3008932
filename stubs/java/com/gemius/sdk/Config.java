// Stand-in for the Gemius audience SDK's Config (the SDK is not served): the global switches.
package com.gemius.sdk;

public class Config {

    private static boolean sLoggingEnabled;
    private static boolean sUserTrackingEnabled;
    private static String sAppName;
    private static String sAppVersion;

    public static synchronized void setLoggingEnabled(boolean loggingEnabled) {
        sLoggingEnabled = loggingEnabled;
    }

    public static synchronized boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    public static synchronized void setAppInfo(String appName, String appVersion) {
        sAppName = appName;
        sAppVersion = appVersion;
    }

    public static synchronized String getAppInfo() {
        return sAppName + " " + sAppVersion;
    }

    public static synchronized void setUserTrackingEnabled(boolean userTrackingEnabled) {
        sUserTrackingEnabled = userTrackingEnabled;
    }

    public static synchronized boolean isUserTrackingEnabled() {
        return sUserTrackingEnabled;
    }
}
