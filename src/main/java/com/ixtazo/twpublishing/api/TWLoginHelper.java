/*
 * Authenticates subscribers against the publishing API and keeps their subscription state in the
 * private "login_prefs" shared preferences. authenticate, authenticateLoggedInUser and
 * authenticateInAppSubscription each run a TWLoginHelperParser call on an AsyncTask worker thread.
 * They report back on the main thread through the listener given to
 * setOnSubscriptionsHelperListener, so that listener must be set before any of them is called.
 * sendPassword instead builds a request URL for TWApiClient and reads the XML status. The static
 * getters and the store and reset methods share the same preference keys, and isLoggedIn combines
 * them to decide whether a session exists.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.parser.TWLoginHelperParser;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.net.URLEncoder;

/**
 * Helper for logging in users and storing their subscription credentials.
 */
public class TWLoginHelper {

    /**
     * The Constant TAG.
     */
    private static final String TAG = TWLoginHelper.class.getSimpleName();

    /**
     * SubscriptionHelperListener definition
     */
    public abstract static class onSubscriptionsHelperListener {
        /**
         * Carries no data: success of a login, an in-app validation or a password request is only
         * signalled. The companion onApiException may receive null, because
         * authenticateLoggedInUser passes null when credentials are missing, and the tasks pass
         * their unset exception when the parser returns false without throwing.
         */
        public abstract void onLoginResult();

        /**
         * Pass an exception is there was a problem communicating with the API
         **/
        public abstract void onApiException(TWApiException exception);
    }

    /**
     * The login helper context.
     */
    private final Context mContext;

    /**
     * The on subscriptions helper listener.
     */
    private onSubscriptionsHelperListener listener;

    /**
     * Instantiates a new login helper.
     *
     * @param context the context
     */
    public TWLoginHelper(Context context) {
        super();
        // Kept for the helper's lifetime and used by both tasks and by sendPassword for
        // preferences, strings and package info.
        this.mContext = context;
    }

    /**
     * Sets the on subscriptions helper listener.
     *
     * @param listener the new on subscriptions helper listener
     */
    public void setOnSubscriptionsHelperListener(onSubscriptionsHelperListener listener) {
        // Every result path calls this listener without a null check, so it must be set before any
        // request is started.
        this.listener = listener;
    }

    /**
     * Authenticate async.
     *
     * @param email    the email
     * @param password the password
     */
    public void authenticate(String email, String password, String authenticationProvider, boolean forceRefresh) {
        // The five strings are read by position in ValidateTask.doInBackground. The literals
        // "isManual" and "forceRefresh" only act as markers: any non-null value means true and
        // null means false.
        new ValidateTask().execute(email, password, authenticationProvider, "isManual", forceRefresh ? "forceRefresh" : null);
    }

    /**
     * Authenticate logged in user.
     *
     * @param forceRefresh the force refresh
     */
    public void authenticateLoggedInUser(boolean forceRefresh) {
        // Both the stored email and the stored password are needed. If either is missing, no task
        // starts and the listener gets onApiException(null) synchronously, before this method
        // returns.
        if (getEmail(mContext) != null && getPassword(mContext) != null) {
            String authenticationProviders = TWLoginHelper.getAuthenticationProvider(mContext);
            // Slot 3 is null, so validateUser sees isManual as false for this silent re-login. The
            // single stored provider is passed where authenticate takes a provider argument.
            new ValidateTask().execute(TWLoginHelper.getEmail(mContext),
                    TWLoginHelper.getPassword(mContext),
                    authenticationProviders,
                    null,
                    forceRefresh ? "forceRefresh" : null);
        } else {
            listener.onApiException(null);
        }
    }

    /**
     * Authenticate a logged in In-App subscription
     */
    public void authenticateInAppSubscription() {
        // No arguments are passed; the whole validation is inside
        // TWLoginHelperParser.validateInAppSubscription, and the result arrives through the same
        // listener callbacks.
        new ValidateInAppSubscriptionTask().execute();
    }

    /**
     * Send password.
     *
     * @param email the email
     */
    public void sendPassword(String email) {
        // The try covers the package lookup, the URL encoding and URL building. Any exception
        // thrown there ends in the same localized lost_password_fail message.
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String versionName = pinfo.versionName;
            String url = TWApiClient.getApiUrl(mContext) + "SendPassword.xhtml?UserID=" + TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID") + "&SessionID=" + TWPreferencesHelper.getIntvalue(mContext, "UD_SESSION_ID") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&Device=Android&version=" + versionName + "&downloadToken=" + TWPreferencesHelper.getDownloadToken(mContext);

            RecurrentAndroidQuery.RecurrentQueryListener recurrentQueryListener =
                    new RecurrentAndroidQuery.RecurrentQueryListener<XmlDom>() {

                        @Override
                        public void onQuerySuccess(XmlDom response) {
                            String status = response.text("Status");

                            // A non-empty Status element is treated as an error, and its
                            // StatusMessage becomes the exception text. An empty Status counts as
                            // success and calls onLoginResult.
                            if (status.length() > 0) {
                                String errorMessage = response.text("StatusMessage");
                                listener.onApiException(new TWApiException(errorMessage));
                            } else {
                                listener.onLoginResult();
                            }
                        }

                        @Override
                        public void onQueryFailure() {
                            // A request failure reported by RecurrentAndroidQuery gets the same
                            // message as a failure while building the URL, so the listener cannot
                            // tell them apart.
                            listener.onApiException(new TWApiException(mContext.getString(R.string.lost_password_fail)));
                        }
                    };
            //Call API
            TWApiClient apiClient = new TWApiClient(mContext);
            apiClient.executeAsync(url, XmlDom.class, recurrentQueryListener);
        } catch (Exception e) {
            if (mContext != null) {
                listener.onApiException(new TWApiException(mContext.getString(R.string.lost_password_fail)));
            }
        }
    }

    /**
     * Returns null both for a null context and for a key that was never stored or was cleared.
     * authenticateLoggedInUser and isLoggedIn treat either case as having no credentials.
     */
    public static String getEmail(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_EMAIL, null);
        }
        return null;
    }

    public static String getPassword(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_PASSWORD, null);
        }
        return null;
    }

    /**
     * Unlike getEmail, this does not check ctx for null. It returns null when no type is stored,
     * including after resetUserCredentials.
     */
    public static String getSubscriptionType(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_TYPE, null);

    }

    /**
     * Reads any string key from the same login_prefs file, giving null when the key is absent.
     */
    public static String getPreference(Context ctx, String key) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(key, null);

    }

    /**
     * Returns the single provider recorded by storeUserCredentials. The comma-separated list under
     * AuthenticationProviders is a separate key.
     */
    public static String getAuthenticationProvider(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_AUTHENTICATION_PROVIDER, null);
        }

        return null;
    }

    /**
     * Stores the provider list exactly as given. getPrimaryAuthenticationProvider and hasMediaId
     * parse it later. commit writes synchronously before returning.
     */
    public static void storeAuthenticationProviders(final Context context, final String authenticationProviders) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SUBSCRIPTION_AUTHENTICATION_PROVIDERS, authenticationProviders);
        editor.commit();
    }

    /**
     * Takes the first comma-separated entry: "MEDIAID,EMAIL" gives "MEDIAID". Entries are not
     * trimmed, so spaces after commas stay part of later names. Returns null when the list was
     * never stored.
     */
    public static String getPrimaryAuthenticationProvider(Context context) {
        if (context != null) {
            String providerString = context.getSharedPreferences(PREFS_NAME, 0)
                    .getString(SUBSCRIPTION_AUTHENTICATION_PROVIDERS, null);

            String[] providerArray = null;
            if (providerString != null) {
                providerArray = providerString.split(",");
            }
            if (providerArray != null && providerArray.length > 0) {
                return providerArray[0];
            }
        }

        return null;
    }

    public static String getAvailableAuthenticationProviders(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_AUTHENTICATION_PROVIDERS, null);
        }
        return null;
    }

    /**
     * Does a case-sensitive substring test on the raw list, so "MEDIAID" matches anywhere in the
     * string, not only as a whole entry.
     */
    public static boolean hasMediaId(Context ctx) {
        String providers = getAvailableAuthenticationProviders(ctx);

        if (providers != null && providers.contains("MEDIAID")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike hasMediaId, this compares the active provider case-insensitively and also requires
     * isLoggedIn to be true.
     */
    public static boolean isLoggedInWithMediaId(Context ctx) {
        String provider = getAuthenticationProvider(ctx);
        return provider != null && provider.equalsIgnoreCase("MEDIAID") && isLoggedIn(ctx);
    }

    public static int getSubscriptionID(Context ctx) {
        // Defaults to 0 when nothing is stored; isLoggedIn treats 0 as having no in-app
        // subscription.
        return ctx.getSharedPreferences(PREFS_NAME, 0).getInt(SUBSCRIPTION_ID, 0);

    }

    public static String getSubscriptionReference(Context ctx) {
        // Defaults to the empty string rather than null, so logoutUser always hands a non-null id
        // to FirebaseManager.
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_REFERENCE, "");
    }

    public static String getSubscriptionUserReference(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_USER_REFERENCE, "");

    }

    public static String getUserFirstName(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_FIRSTNAME, null);
    }

    public static String getUserLastName(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getString(SUBSCRIPTION_LASTNAME, null);
    }

    public static boolean getBooleanForKey(Context context, String key) {
        // Returns false for any key that was never written.
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(key, false);
    }

    /**
     * The parameters come password first, then email, which is the reverse of authenticate. Both
     * are written in one commit.
     */
    public static void storeUserEmailAndPassword(final Context context, final String password, final String email) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SUBSCRIPTION_PASSWORD, password);
        editor.putString(SUBSCRIPTION_EMAIL, email);
        editor.commit();
    }

    /**
     * Writes the profile fields and sets LoggedIn to true in a single commit, but leaves email and
     * password untouched. isLoggedIn's credential branch therefore also needs
     * storeUserEmailAndPassword.
     */
    public static void storeUserCredentials(final Context context, final int subscriptionId, final String firstName, final String lastName, final String type,
                                            final String authenticationProvider, final String subscriptionReference, final String subscriptionUserReference) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SUBSCRIPTION_ID, subscriptionId);
        editor.putString(SUBSCRIPTION_FIRSTNAME, firstName);
        editor.putString(SUBSCRIPTION_LASTNAME, lastName);
        editor.putString(SUBSCRIPTION_TYPE, type);
        editor.putString(SUBSCRIPTION_REFERENCE, subscriptionReference);
        editor.putString(SUBSCRIPTION_USER_REFERENCE, subscriptionUserReference);
        editor.putBoolean(SUBSCRIPTION_LOGGED_IN, true);
        editor.putString(SUBSCRIPTION_AUTHENTICATION_PROVIDER, authenticationProvider);
        editor.commit();
    }

    /**
     * Used on the in-app path, which writes only the id, the type and the LoggedIn flag.
     * isLoggedIn counts this as a session only when the id is non-zero and the type equals
     * SUBSCRIPTIONTYPE_GOOGLE.
     */
    public static void storeInAppSubscriptionCredentials(final Context context, final int licenseId, final String type) {
        Log.w(TAG, "storeInAppSubscriptionCredentials " + licenseId + " type " + type);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SUBSCRIPTION_ID, licenseId);
        editor.putString(SUBSCRIPTION_TYPE, type);
        editor.putBoolean(SUBSCRIPTION_LOGGED_IN, true);
        editor.commit();
    }

    /**
     * Marks the user as logged in; the flag argument is ignored.
     *
     * @param login   unused
     * @param context of the login function
     */
    public static void setLoggedIn(boolean login, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SUBSCRIPTION_LOGGED_IN, true);
        editor.commit();
    }

    /**
     * Clears every key the store methods write except the AuthenticationProviders list. On
     * Android, putting null removes the key, so the getters afterwards fall back to their
     * defaults.
     */
    private static void resetUserCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SUBSCRIPTION_ID, 0);
        editor.putString(SUBSCRIPTION_FIRSTNAME, null);
        editor.putString(SUBSCRIPTION_LASTNAME, null);
        editor.putString(SUBSCRIPTION_TYPE, null);
        editor.putString(SUBSCRIPTION_PASSWORD, null);
        editor.putString(SUBSCRIPTION_EMAIL, null);
        editor.putString(SUBSCRIPTION_REFERENCE, null);
        editor.putString(SUBSCRIPTION_USER_REFERENCE, null);
        editor.putString(SUBSCRIPTION_AUTHENTICATION_PROVIDER, null);
        editor.putBoolean(SUBSCRIPTION_LOGGED_IN, false);
        editor.commit();
    }

    // Logged in either through a Google in-app subscription or with stored credentials
    public static boolean isLoggedIn(Context ctx) {
        if (ctx == null) return false;
        // There are two ways to count as logged in. The first is the LoggedIn flag plus a non-zero
        // id with type GOOGLE. The second is the flag plus a stored email and password. For
        // example, after storeInAppSubscriptionCredentials(ctx, 42, SUBSCRIPTIONTYPE_GOOGLE) the
        // first branch holds; after resetUserCredentials both fail because the flag is false.
        return (TWLoginHelper.getBooleanForKey(ctx, SUBSCRIPTION_LOGGED_IN) && TWLoginHelper.getSubscriptionID(ctx) != 0 && TWLoginHelper.getSubscriptionType(ctx).equals(SUBSCRIPTIONTYPE_GOOGLE)) ||
                (TWLoginHelper.getEmail(ctx) != null && TWLoginHelper.getPassword(ctx) != null && TWLoginHelper.getBooleanForKey(ctx, SUBSCRIPTION_LOGGED_IN));
    }

    public static String getUserInitials(Context ctx) {
        String userInitials = "";
        String userFirstName = getUserFirstName(ctx);
        String userLastName = getUserLastName(ctx);
        // A name counts only if it is non-null, not blank and not the literal text "null" after
        // trimming. The initial is taken from the untrimmed string. For example, "Jane" and "Doe"
        // give "JD"; "Jane" and null give "J"; two missing names give "".
        if (userFirstName != null && !userFirstName.trim().equals("null") && userFirstName.trim().length() > 0) {
            userInitials = userInitials + userFirstName.substring(0, 1);
        }
        if (userLastName != null && !userLastName.trim().equals("null") && userLastName.trim().length() > 0) {
            userInitials = userInitials + userLastName.substring(0, 1);
        }
        return userInitials;
    }

    public static void logoutUser(final Context ctx) {
        // The reference must be read before resetUserCredentials, because the reset removes it.
        String user_id = TWLoginHelper.getSubscriptionReference(ctx);
        FirebaseManager.getInstance().logTelUserInfo(user_id);
        resetUserCredentials(ctx);
    }

    /**
     * The Class ValidateInAppSubscriptionTask.
     */
    private class ValidateInAppSubscriptionTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written on the worker thread and read in onPostExecute. AsyncTask makes the background
         * result visible to the main thread, so no extra synchronization is used.
         */
        TWApiException mException;

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                return new TWLoginHelperParser(mContext).validateInAppSubscription();
            } catch (TWApiException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            // Both a thrown TWApiException and a plain false end in onApiException. In the false
            // case mException is still null.
            if (isSuccess && mException == null) {

                listener.onLoginResult();

            } else {

                listener.onApiException(mException);
            }
        }

    }

    /**
     * The Class ValidateTask.
     */
    private class ValidateTask extends AsyncTask<String, Void, Boolean> {

        TWApiException mException;

        @SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
        @Override
        protected Boolean doInBackground(String... args) {
            try {
                String email = args[0];
                String password = args[1];
                String authenticationProviders = args[2];
                // Slots 3 and 4 are markers: any non-null string means true.
                boolean isManual = args[3] != null;
                boolean forceRefresh = args[4] != null;
                return new TWLoginHelperParser(mContext).validateUser(email, password, authenticationProviders, isManual, forceRefresh);
            } catch (TWApiException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            // As in ValidateInAppSubscriptionTask, a false result without an exception reaches the
            // listener as onApiException(null).
            if (isSuccess && mException == null) {

                listener.onLoginResult();

            } else {

                listener.onApiException(mException);
            }
        }

    }

    /**
     * These are the key names inside login_prefs. Renaming any of them makes values already stored
     * on devices unreachable.
     */
    private static final String SUBSCRIPTION_PASSWORD = "SubscriptionPassword";
    private static final String SUBSCRIPTION_EMAIL = "SubscriptionEmail";
    private static final String SUBSCRIPTION_ID = "SubscriptionID";
    private static final String SUBSCRIPTION_FIRSTNAME = "SubscriptionFirstName";
    private static final String SUBSCRIPTION_LASTNAME = "SubscriptionLastName";
    private static final String SUBSCRIPTION_TYPE = "SubscriptionType";
    private static final String SUBSCRIPTION_REFERENCE = "SubscriptionReference";
    private static final String SUBSCRIPTION_USER_REFERENCE = "SubscriptionUserReference";
    private static final String SUBSCRIPTION_AUTHENTICATION_PROVIDER = "AuthenticationProvider";
    private static final String SUBSCRIPTION_AUTHENTICATION_PROVIDERS = "AuthenticationProviders";
    private static final String SUBSCRIPTION_LOGGED_IN = "LoggedIn";

    /**
     * Every accessor opens this file with mode 0, which is private mode.
     */
    private static final String PREFS_NAME = "login_prefs";

    /**
     * These are the possible SubscriptionType values. Within this class only
     * SUBSCRIPTIONTYPE_GOOGLE is checked, by isLoggedIn.
     */
    public static final String SUBSCRIPTIONTYPE_PAPER = "PAPER";
    public static final String SUBSCRIPTIONTYPE_GOOGLE = "GOOGLE";
    public static final String SUBSCRIPTIONTYPE_DIGITAL = "DIGITAL";

}
