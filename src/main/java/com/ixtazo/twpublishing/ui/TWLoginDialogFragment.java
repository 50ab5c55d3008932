/*
 * Runs a paywall dialog that combines email/password login, an optional MediaId login, a web
 * banner, and Google Play purchases of subscriptions or a single issue. onCreate sets the dialog
 * style, onCreateView wires the views and listeners, and onActivityCreated refreshes the login
 * button, loads the banner, resolves the content package from the arguments and then starts
 * billing. Billing callbacks build the Play views and query owned purchases. Purchase clicks first
 * ask the backend whether an order is already authorized, and only then open Play billing.
 * Consumed or acknowledged purchases are reported back to the backend, and the outcome reaches the
 * OnLoginDialogListener, while one shared wait overlay covers every asynchronous step.
 */
package com.ixtazo.twpublishing.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.RedirectorManager;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadAuthorizerHelper;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWRequestOrderHelper;
import com.ixtazo.twpublishing.api.TWRequestSubscriptionHelper;
import com.ixtazo.twpublishing.api.model.TWChannelProduct;
import com.ixtazo.twpublishing.billing.Billing;
import com.ixtazo.twpublishing.billing.BillingListener;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TWLoginDialogFragment extends DialogFragment {
    static final int RC_REQUEST = 10001;
    private static final String TAG = "TWLoginDialogFragment";

    /* LOGIN SETUP */
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtMediaIdEmail;
    private EditText txtMediaIdPassword;
    private Button btnConfirm;
    private Button btnMediaIdConfirm;
    /**
     * Looked up in onActivityCreated from the "contentPackageId" argument and stays null without
     * arguments. The daily price view, order requests and billing callbacks all read it, so it
     * must be set before billing is initialized.
     */
    private ContentPackage mContentPackage;
    /**
     * Receives login, purchase and paywall-closed events; it stays null until
     * setOnLoginDialogListener is called.
     */
    private OnLoginDialogListener listener;
    /**
     * TreeMap keyed by a duration rank, so iteration runs in rank order: 1 for "week", 2 for
     * "month", 3 for "year", 4 for references containing "monat", 5 for references containing
     * "subscription", and 2 again for anything else. It stays null until the subscription view is
     * built, and updateDailyPurchaseView reads its size.
     */
    private Map<Integer, TWChannelProduct> productsMap;
    /**
     * Holds the first product in rank order and is shown in the left slot; it can be a weekly
     * product, because the slot depends on position and not on duration.
     */
    private TWChannelProduct productMonth;
    /**
     * Holds the second product in rank order and is shown in the centre slot; it is null when
     * fewer than two ranks are filled.
     */
    private TWChannelProduct productYear;
    /**
     * Parent into which the Play billing layouts are inserted, always just before its last child.
     */
    private ViewGroup mContainerView;
    /**
     * Set in setupInAppBilling only when in-app billing is available, and unsubscribed and cleared
     * in onDestroy, so callers test it for null before starting a purchase.
     */
    private Billing mBilling;
    /**
     * Becomes true only after billing initialization reports success. While it is false, both
     * purchase click handlers show a "billing not supported" toast instead of ordering.
     */
    private boolean mBillingSupported;
    /**
     * Overlay toggled by setWaitScreen while login, billing or order requests are running.
     */
    private RelativeLayout waitingLayout;
    private RelativeLayout billingLayout;
    private WebView mWebview;
    private ScrollView mScrollviewWall;
    private boolean isConsumingPurchase;
    private LinearLayout mMediaIdLayout;
    private Button mBtnBack;
    private TextView txtPaywallTitle;
    private View mCustomLoginLayout;

    public void setOnLoginDialogListener(OnLoginDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the whole paywall, then caches the views that later methods toggle, so every
        // later lookup depends on these ids being present in login_dialog_layout.
        View view = inflater.inflate(R.layout.login_dialog_layout, container);

        mContainerView = view.findViewById(R.id.containerLayout);

        mScrollviewWall = view.findViewById(R.id.scrollviewWall);
        mWebview = view.findViewById(R.id.aboBannerWebview);
        mMediaIdLayout = view.findViewById(R.id.layoutMediaId);
        mCustomLoginLayout = view.findViewById(R.id.layout_custom_login);
        mBtnBack = view.findViewById(R.id.btnBack);
        txtPaywallTitle = view.findViewById(R.id.txtPaywallTitle);

        //setup paywall webview
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true); // enable javascript
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Routes navigations from the banner page: banner links stay inside the WebView, external
        // links open a separate activity, and links that carry form data are sent to the backend.
        mWebview.setWebViewClient(new WebViewClient() {
            /**
             * Lets the webview wrap its content height once the page is loaded
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "SUBSCRIPTION PAGE FINISHED");
                // Switching the height to WRAP_CONTENT after load lets the WebView size itself to
                // the page content rather than to its initial layout height.
                mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                //toggle visibility to force a redraw
                mWebview.setVisibility(View.GONE);
                mWebview.setVisibility(View.VISIBLE);

                // Ends the wait overlay raised when a "twipeabobannerurl" link was followed, and
                // also any overlay shown at the time the page finishes.
                setWaitScreen(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "Error in webview: " + description);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "SUBSCRIPTION PAGE STARTED " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e(TAG, "START URL " + url);

                // A banner link loads in place while the wait overlay is up, and the login inputs
                // and info text are hidden so the banner takes over the dialog.
                if (url.contains("twipeabobannerurl")) {
                    setWaitScreen(true);
                    //hide login input fields and subscription flow info text
                    LinearLayout inputLayout = view.findViewById(R.id.LoginInputLayout);
                    inputLayout.setVisibility(View.GONE);
                    TextView subscriptionTextView = view.findViewById(R.id.txtSubscriptionInfo);
                    subscriptionTextView.setVisibility(View.GONE);
                    return false;
                }

                // For example, a URL containing "twipeexternalurl" opens in TWWebviewActivity with
                // the full URL as its WEB_URL extra, and the banner WebView stays on its current
                // page.
                if (url.contains("twipeexternalurl")) {
                    Intent i = new Intent(getActivity(), TWWebviewActivity.class);
                    i.putExtra(TWWebviewActivity.WEB_URL, url);
                    startActivity(i);
                    return true;
                }

                // Any other URL whose text contains "email" is treated as a submitted form. The
                // method still returns false afterwards, so the WebView also navigates to that
                // URL.
                if (url.contains("email")) {
                    sendAboBannerFormWithUrl(url);
                }

                return false;
            }
        });

        // A touch outside cancels the dialog, which goes through onCancel and therefore notifies
        // onPayWallClosed.
        getDialog().setCanceledOnTouchOutside(true);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        // The Go key on the password keyboard runs the same validation and login as the confirm
        // button. Returning false leaves the default editor action handling in place.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onAuthenticateClick();
                }
                return false;
            }
        });

        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        // The button does two jobs: updateViewForUser labels it as logout when a user is logged in
        // and as confirm otherwise, and this handler branches on the same login check.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and moves focus onto the button, so a field keeping focus
                // cannot bring the keyboard back while a request runs.
                hideKeybord(v);
                btnConfirm.requestFocus();

                if (TWLoginHelper.isLoggedIn(getActivity())) {
                    TWLoginHelper.logoutUser(getActivity());
                    TWToastUtil.showTWToast(getActivity(), R.string.logged_out);
                    // Refreshes the button label and shows the email field again for the next
                    // login.
                    updateViewForUser();
                } else {
                    FirebaseManager.getInstance().logTelClickEvent("paywall", "connexion");
                    onAuthenticateClick();
                }
            }
        });

        TextView forgetPasswordView = view.findViewById(R.id.txtForgetPassword);

        // Only visibility depends on the feature flag; the underline and click handler below are
        // still applied to the hidden view.
        if (!TWAppManager.forgetPasswordAvailable(getActivity())) {
            //not active, don't show it
            forgetPasswordView.setVisibility(View.GONE);
        }

        // Wraps the current label text in an UnderlineSpan that covers its whole length, from 0 to
        // content.length().
        SpannableString content = new SpannableString(forgetPasswordView.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgetPasswordView.setText(content);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty redirector URL opens in TWWebviewActivity; a null or empty one falls
                // back to the in-app TWForgetPasswordDialogFragment, which needs an attached
                // activity to reach its fragment manager.
                String url = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.PASSWORD_FORGOTTEN, null, getActivity());

                if (url != null && url.length() > 0) {
                    Intent i = new Intent(getActivity(), TWWebviewActivity.class);
                    i.putExtra(TWWebviewActivity.WEB_URL, url);
                    startActivity(i);
                } else {
                    if (getActivity() != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        TWForgetPasswordDialogFragment newFragment = new TWForgetPasswordDialogFragment();
                        newFragment.show(ft, "forgetpassword");
                    } else {
                        Log.e(TAG, "no activity");
                    }
                }
            }
        });

        waitingLayout = (RelativeLayout) view.findViewById(R.id.layoutWaiting);
        billingLayout = view.findViewById(R.id.billingLayout);

        //subscription view can't be used
        if (!TWAppManager.getSubscriptionAvailable(getActivity())) {
            //hide login input subscription
            view.findViewById(R.id.subscriptionLoginLayout).setVisibility(View.GONE);
        }

        // This only sets the initial state: setupInAppBilling, run later from onActivityCreated,
        // hides the same text in both of its branches.
        if (TWAppManager.isInAppBillingAvailable(getActivity())) {
            //show info text for purchase flow
            TextView subscriptionTextView = view.findViewById(R.id.txtSubscriptionInfo);
            subscriptionTextView.setVisibility(View.VISIBLE);
        } else {
            //hide views for purchase flow
            TextView subscriptionTextView = view.findViewById(R.id.txtSubscriptionInfo);
            subscriptionTextView.setVisibility(View.GONE);
        }

        // Both helpers rely on views cached above; setupCustomLoginLayout uses mCustomLoginLayout
        // found earlier in this method.
        setupMediaIdLayout(view);
        setupCustomLoginLayout();
        return view;
    }

    private void setupCustomLoginLayout() {
        // The lookup in onCreateView may return null, and in that case there is nothing to
        // configure.
        if (mCustomLoginLayout == null) {
            return;
        }

        boolean isEnabled = TWAppManager.isCustomLoginEnabled(getContext());
        // Visibility follows the custom-login flag, and click handlers are attached only when the
        // flag is set.
        mCustomLoginLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        if (isEnabled) {
            mCustomLoginLayout.findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // ACTION_VIEW hands the CUSTOM_LOGIN redirector URL to whatever app can
                        // open it. When no app can, ActivityNotFoundException is caught and a
                        // toast asks for a web browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CUSTOM_LOGIN, null, getContext())));
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                    }

                }
            });

            mCustomLoginLayout.findViewById(R.id.button_action2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Uses the same external-open pattern, this time for the CUSTOM_PAYWALL
                        // redirector URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CUSTOM_PAYWALL, null, getContext())));
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                    }

                }
            });
        }
    }

    private void setupMediaIdLayout(View rootView) {
        // The MediaId entry row is shown only when TWLoginHelper reports a MediaId for this app.
        // The form itself is reached through btnMediaId.
        boolean hasMediaId = TWLoginHelper.hasMediaId(getActivity());
        RelativeLayout rl = rootView.findViewById(R.id.layout_optional_media_id);
        rl.setVisibility(hasMediaId ? View.VISIBLE : View.GONE);

        Button btnMediaId = (Button) rootView.findViewById(R.id.btnMediaId);
        btnMediaId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four visibility changes here and in the back handler mirror each other: the
                // MediaId form with the back button replaces the scrollable paywall and its title,
                // and back restores them.
                mScrollviewWall.setVisibility(View.GONE);
                mMediaIdLayout.setVisibility(View.VISIBLE);
                mBtnBack.setVisibility(View.VISIBLE);
                txtPaywallTitle.setVisibility(View.GONE);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollviewWall.setVisibility(View.VISIBLE);
                mMediaIdLayout.setVisibility(View.GONE);
                mBtnBack.setVisibility(View.GONE);
                txtPaywallTitle.setVisibility(View.VISIBLE);
            }
        });

        txtMediaIdEmail = rootView.findViewById(R.id.txtMediaIdEmail);
        txtMediaIdPassword = rootView.findViewById(R.id.txtMediaIdPassword);
        btnMediaIdConfirm = rootView.findViewById(R.id.btnMediaIdConfirm);

        // Go on the MediaId password field triggers the same MediaId login as its confirm button.
        txtMediaIdPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onAuthenticateMediaIdSubscription();
                }

                return false;
            }
        });

        TextView forgetPasswordView = rootView.findViewById(R.id.txtMediaIdForgetPassword);
        // When this lookup returns null, the forgot-password link setup is skipped completely.
        if (forgetPasswordView != null) {
            if (!TWAppManager.forgetPasswordAvailable(getActivity())) {
                //not active, don't show it
                forgetPasswordView.setVisibility(View.GONE);
            }

            SpannableString content = new SpannableString(forgetPasswordView.getText().toString());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            forgetPasswordView.setText(content);
            forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the main forgot-password link, this one opens the
                    // PASSWORD_FORGOTTEN_MEDIAID URL in an external app and has no in-app
                    // fallback; a null or empty URL makes the click do nothing.
                    String url = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.PASSWORD_FORGOTTEN_MEDIAID, null, getActivity());

                    if (url != null && url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            });
        }

        btnMediaIdConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeybord(v);
                btnMediaIdConfirm.requestFocus();
                onAuthenticateMediaIdSubscription();
            }
        });
    }

    private void hideKeybord(View v) {
        // Uses the window token of the clicked view to close the soft keyboard, and needs an
        // attached activity to get the InputMethodManager.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void sendAboBannerFormWithUrl(String urlString) {
        // Sends the banner form values to the backend UpdateUser service and then closes the
        // paywall, whichever way the request ends.
        Log.d(TAG, "sendAboBannerFormWithUrl " + urlString);
        Uri uri = Uri.parse(urlString);
        String email = uri.getQueryParameter("email");
        Log.e(TAG, "email " + email);

        // Without an email there is no request, and the dialog stays open with the banner page.
        if (email == null || email.length() == 0) {
            return;
        }

        String username = uri.getQueryParameter("voornaam");
        // Any '+' left in a name value becomes "%20" before the value is placed into a URL path
        // segment, so "Jan+Piet" is sent as "Jan%20Piet".
        username = username.replace("+", "%20");
        String surname = uri.getQueryParameter("naam");
        surname = surname.replace("+", "%20");

        int userId = TWPreferencesHelper.getIntvalue(getActivity(), "UD_USER_ID");
        int sessionId = TWPreferencesHelper.getIntvalue(getActivity(), "UD_SESSION_ID");
        String updateUserUrl = TWApiClient.getApiUrl(getActivity()) + "Session/SessionService.svc/json/UpdateUser/" + userId + "/" +
                sessionId + "/" + email + "/" + username + "/" + surname + "/30";

        Log.d(TAG, "updateUserString " + updateUserUrl);

        try {
            // On success, a ReturnCode of "ok", compared case-insensitively, stores the "Credits"
            // value as the free-download count. A JSONException is only printed, and the paywall
            // closes either way.
            RecurrentAndroidQuery.RecurrentQueryListener<JSONObject> updateQueryListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONObject>() {
                @Override
                public void onQuerySuccess(JSONObject responseObj) {
                    try {
                        String returnCode = responseObj.getString("ReturnCode");
                        // Any other return code skips the credit update but still closes the
                        // paywall below.
                        if (returnCode.equalsIgnoreCase("ok")) {

                            int numberOfFreeDownloads = responseObj.getInt("Credits");
                            //tw stored number of free dowloads
                            TWPreferencesHelper.saveIntValue(getActivity(), numberOfFreeDownloads, "UD_NUMBER_FREE_DOWNLOADS");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //inform listener
                    listener.onPayWallClosed();
                    dismiss();
                }

                @Override
                public void onQueryFailure() {
                    // A failed query closes the paywall just as a success does, so the user is
                    // never left on the submitted banner form.
                    listener.onPayWallClosed();
                    dismiss();
                }
            };
            TWApiClient client = new TWApiClient(getActivity());
            client.executeAsync(updateUserUrl, JSONObject.class, updateQueryListener);
        } catch (Exception e) {
            // An exception while building or starting the request takes the same closing path as a
            // failed query.
            listener.onPayWallClosed();
            dismiss();
        }
    }

    private void updateGooglePlaySubscriptionView(ViewGroup view) {
        //monthly subscription view
        TextView txtMonth = view.findViewById(R.id.txtBillingMonth);
        //yearly subscription view
        TextView txtYear = view.findViewById(R.id.txtBillingYear);
        LinearLayout layoutYear = view.findViewById(R.id.layoutButtonCenter);
        LinearLayout layoutMonth = view.findViewById(R.id.layoutButtonLeft);
        Button btnYear = (Button) view.findViewById(R.id.btnBillingYear);
        Button btnMonth = (Button) view.findViewById(R.id.btnBillingMonth);
        // The subscription slots are filled only when TWUtils returns a product list; with null,
        // both slots keep their layout defaults, but listeners are still attached below.
        ArrayList<TWChannelProduct> channelProductArrayList = TWUtils.getChannelProducts(getActivity());

        if (channelProductArrayList != null) {

            // A product whose rank key is already taken replaces the earlier one, because put
            // overwrites. With durations "1-month", "1-year" and "1-week", keys 2, 3 and 1 are
            // filled and iteration order is week, month, year.
            productsMap = new TreeMap<Integer, TWChannelProduct>();
            for (TWChannelProduct channelProduct : channelProductArrayList) {

                if (channelProduct.getChannelProductDuration() != null && channelProduct.getChannelProductDuration().contains("week")) { // WEEK
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(1, channelProduct);
                    }
                } else if (channelProduct.getChannelProductDuration() != null && channelProduct.getChannelProductDuration().contains("month")) { // MONTH
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(2, channelProduct);
                    }
                } else if (channelProduct.getChannelProductDuration() != null && channelProduct.getChannelProductDuration().contains("year")) { // YEAR
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(3, channelProduct);
                    }
                } else if (channelProduct.getChannelProductReference().contains("monat")) {
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(4, channelProduct);
                    }
                } else if (channelProduct.getChannelProductReference().contains("subscription")) {
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(5, channelProduct);
                    }
                } else {
                    // Any remaining product takes rank 2 and so competes with, and can overwrite,
                    // a monthly product.
                    if (!productsMap.containsValue(channelProduct.getChannelProductReference())) {
                        productsMap.put(2, channelProduct);
                    }
                }
            }

            // Only the first two entries in rank order are shown: entry 0 goes to the left "month"
            // views and entry 1 to the centre "year" views, and the break skips the rest. In the
            // week/month/year example the year product is not shown.
            int count = 0;
            Iterator it = productsMap.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry productMapEntry = (Map.Entry) it.next();
                if (count == 0) {

                    TWChannelProduct tempProduct = (TWChannelProduct) productMapEntry.getValue();

                    //set price text
                    displaySubscriptionPrice(tempProduct, txtMonth);

                    //show button/layout
                    layoutMonth.setVisibility(View.VISIBLE);

                    //set text for button
                    displaySubscriptionButtonText(tempProduct, btnMonth);

                    //add listener for purchase flow
                    productMonth = tempProduct;
                } else if (count == 1) {
                    layoutYear.setVisibility(View.VISIBLE);

                    TWChannelProduct tempProduct = (TWChannelProduct) productMapEntry.getValue();

                    //set text for button
                    displaySubscriptionButtonText(tempProduct, btnYear);

                    //set price text
                    displaySubscriptionPrice(tempProduct, txtYear);

                    //add listener for purchase flow
                    productYear = tempProduct;
                } else {
                    break;
                }

                count++;
            }
        }

        Button btnSubscriptionMonth = (Button) view.findViewById(R.id.btnBillingMonth);
        Button btnSubscriptionYear = (Button) view.findViewById(R.id.btnBillingYear);

        // The click handler casts the view to AppCompatButton to read its label for the analytics
        // event, then starts the Play flow for the product in this slot.
        btnSubscriptionMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCompatButton button = (AppCompatButton) v;
                String buttonText = button.getText().toString();
                FirebaseManager.getInstance().logTelClickEvent(buttonText, "abonnement");

                //starts google play payment
                monthSubscriptionClick(productMonth);
            }
        });

        // The centre slot also calls monthSubscriptionClick; that method orders whatever product
        // it is given, here productYear.
        btnSubscriptionYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCompatButton button = (AppCompatButton) v;
                String buttonText = button.getText().toString();
                FirebaseManager.getInstance().logTelClickEvent(buttonText, "abonnement");

                //starts google play payment
                monthSubscriptionClick(productYear);
            }
        });

    }

    private void displaySubscriptionPrice(TWChannelProduct tempProduct, TextView targetFieldView) {
        //set price text
        float price = Float.parseFloat(tempProduct.getChannelProductPrice()) / 100;

        //check if euro sign should be before or after the price
        CharSequence finalPrice;
        // String.format uses the default locale, so the decimal separator can be a comma.
        // Html.fromHtml lets the configured symbol be an HTML entity, and toString drops any
        // markup, giving for example "4.99" with the symbol placed before or after.
        if (TWAppManager.hasEuroSignBeforePrice(getActivity())) {
            finalPrice = Html.fromHtml(TWAppManager.getBeforeCurrencySymbol(getActivity()) + String.format("%.2f", price)).toString();
        } else {
            finalPrice = Html.fromHtml(String.format("%.2f", price) + TWAppManager.getAfterCurrencySymbol(getActivity())).toString();
        }

        String priceText = finalPrice + " " + getResources().getString(R.string.paywall_subscription_price_appendix);
        targetFieldView.setText(priceText);
    }

    private void displaySubscriptionButtonText(TWChannelProduct tempProduct, Button targetButtonView) {
        if (tempProduct.getChannelProductDuration() != null) {
            // Hyphens become spaces before matching, so "1-month" maps to the monthly label. Any
            // other duration, such as "3-month", or a null duration gets the generic period label.
            String subscriptionDuration = tempProduct.getChannelProductDuration().replace('-', ' ');

            switch (subscriptionDuration) {
                case "1 week":
                    targetButtonView.setText(R.string.inapp_week_subscription);
                    break;
                case "1 month":
                    targetButtonView.setText(R.string.inapp_month_subscription);
                    break;
                case "1 year":
                    targetButtonView.setText(R.string.inapp_year_subscription);
                    break;
                default:
                    targetButtonView.setText(R.string.inapp_subscription_period);
                    break;
            }
        } else {
            //default text
            targetButtonView.setText(R.string.inapp_subscription_period);
        }
    }

    /**
     * Scrolls the paywall to the bottom after a short delay
     */
    private void sendScroll() {
        // The Handler is bound to the looper of the calling thread, so this method must run on a
        // thread that has one, such as the main thread. A background thread waits 400 ms and then
        // posts the scroll back to that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollviewWall.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so the page view is tracked again whenever the dialog returns to
        // the foreground.
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("LoginDialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This can only run after onCreateView, because it writes to btnConfirm and txtEmail.
        updateViewForUser();

        //load abobanner content
        String aboBannerUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.ABOBANNER, null, getActivity());

        // With no ABOBANNER URL the WebView stays empty and onPageFinished never clears an overlay
        // for it.
        if (aboBannerUrl != null) {
            mWebview.loadUrl(aboBannerUrl);
        }

        if (getArguments() != null) {

            //get bundle data
            mContentPackage = ContentPackageHelper.contentPackageForContentPackageId((int) getArguments().getLong("contentPackageId"), getActivity());
        }

        // Runs last because the billing callbacks build views that dereference mContentPackage,
        // which is resolved just above.
        setupInAppBilling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops billing callbacks from reaching this destroyed fragment; each
        // callback also checks getActivity before touching views.
        if (mBilling != null) {
            mBilling.unsubscribe(billingListener);
            mBilling = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, for the no-title style
        // and theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        // Applies to the host activity's window, not to the dialog, and keeps its keyboard hidden
        // while the paywall opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //track screen
        FirebaseManager.getInstance().logStaticScreen("Paywall");
        TWAnalyticsXiti.getInstance().sendScreenView("Connexion");
    }

    private void setupInAppBilling() {
        // Both branches hide billingLayout and the info text; only the billing branch raises the
        // wait overlay and starts initialization, whose result arrives through
        // billingListener.onInitialized.
        if (TWAppManager.isInAppBillingAvailable(getActivity())) {
            billingLayout.setVisibility(View.GONE);

            // getView is non-null here because this runs from onActivityCreated, after
            // onCreateView returned the root view.
            TextView subscriptionTextView = getView().findViewById(R.id.txtSubscriptionInfo);
            subscriptionTextView.setVisibility(View.GONE);

            setWaitScreen(true);

            mBilling = Billing.getInstance(getActivity());
            // The overlay raised above stays up until onInitialized fails or the purchase query
            // that follows a successful setup finishes.
            mBilling.initialize(billingListener);
        } else {
            TextView subscriptionTextView = getView().findViewById(R.id.txtSubscriptionInfo);
            subscriptionTextView.setVisibility(View.GONE);

            billingLayout.setVisibility(View.GONE);
        }
    }

    private void checkItemsAlreadyOnwed() {
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");

        // Covers the asynchronous purchase query; onQueryPurchasesFinished hides the overlay
        // again.
        setWaitScreen(true);

        try {
            mBilling.queryPurchasesAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // When the query cannot start, no callback follows, so the overlay is hidden here
            // instead.
            setWaitScreen(false);
        }
    }

    private void showGooglePlayViewWithSubscription() {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        // Inflating with attachToRoot false gives the view layout params from mContainerView
        // without adding it yet. addView at getChildCount() - 1 then places it before the last
        // child: with three children it lands at index 2.
        final ViewGroup inappBillingLayout = (ViewGroup) factory.inflate(R.layout.login_inapp_subscription_layout, mContainerView, false);
        //add layout to root view before the last item
        mContainerView.addView(inappBillingLayout, mContainerView.getChildCount() - 1);

        //get layout views to setup
        updateGooglePlaySubscriptionView(inappBillingLayout);
        // The subscription view is filled first, so productsMap exists when the daily view reads
        // its size to align itself on tablets.
        updateDailyPurchaseView(inappBillingLayout);
    }

    private void showGooglePlayView() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // This variant is used when in-app subscriptions are off, so productsMap is never filled
        // on this path and the tablet alignment in updateDailyPurchaseView is skipped.
        final ViewGroup inappBillingDayIssueLayout = (ViewGroup) factory.inflate(R.layout.login_inapp_day_layout, mContainerView, false);
        //add layout to root view before the last item
        mContainerView.addView(inappBillingDayIssueLayout, mContainerView.getChildCount() - 1);

        //setup day issue views
        updateDailyPurchaseView(inappBillingDayIssueLayout);
    }

    /**
     * An empty email always fails. The email format is checked only when
     * isSubscriptionValidateEmail is on. The password only has to be non-empty, and each error is
     * attached to its own field.
     */
    public void onAuthenticateMediaIdSubscription() {
        //validate & try login
        if (txtMediaIdEmail.getText().length() == 0 ||
                (TWAppManager.isSubscriptionValidateEmail(getActivity()) && !isValidEmail(txtMediaIdEmail.getText()))) {

            txtMediaIdEmail.setError(getActivity().getString(R.string.login_email_validation_error));
        } else if (txtMediaIdPassword.getText().length() == 0) {

            txtMediaIdPassword.setError(getActivity().getString(R.string.login_password_validation_error));
        } else {
            //start login
            setWaitScreen(true);

            // The login helper reports asynchronously through the listener set below; "MEDIAID"
            // selects the provider for this form.
            TWLoginHelper loginManager = new TWLoginHelper(getActivity());

            loginManager.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
                @Override
                public void onLoginResult() {
                    // The result can arrive after the fragment is detached; with no activity,
                    // nothing is shown and the dialog listener is not called.
                    if (getActivity() != null) {
                        setWaitScreen(false);
                        TWToastUtil.showTWToast(getActivity(), R.string.login_ok);

                        if (listener != null) {
                            listener.onLoginSuccess();
                        }
                    }
                }

                @Override
                public void onApiException(TWApiException e) {
                    if (getActivity() != null) {

                        setWaitScreen(false);

                        // Prefers a message derived from the exception and falls back to the
                        // generic login_failed string when none is found.
                        String message = TWUtils.getErrorMessageForException(e, getActivity());
                        if (message == null) {
                            //get from resource
                            message = getResources().getString(R.string.login_failed);
                        }

                        TWToastUtil.showTWToast(getActivity(), message);
                    }
                }
            });

            //start login
            loginManager.authenticate(txtMediaIdEmail.getText().toString(), txtMediaIdPassword.getText().toString(), "MEDIAID", true);
        }
    }

    private void updateDailyPurchaseView(View dailyPurchaseView) {

        // Unlike subscription prices, the content package price is used as is, without dividing by
        // 100. For example "1.5" is shown as "1.50" with the currency symbol and the daily
        // appendix. A null price keeps the layout's default text.
        if (mContentPackage.getContentPackagePrice() != null) {
            //set price text
            float pricePerDayPurchase = Float.parseFloat(mContentPackage.getContentPackagePrice());

            //check if euro sign should be before or after the price
            CharSequence finalPrice;
            if (TWAppManager.hasEuroSignBeforePrice(getActivity())) {
                finalPrice = Html.fromHtml(TWAppManager.getBeforeCurrencySymbol(getActivity()) + String.format("%.2f", pricePerDayPurchase)).toString();
            } else {
                finalPrice = Html.fromHtml(String.format("%.2f", pricePerDayPurchase) + TWAppManager.getAfterCurrencySymbol(getActivity())).toString();
            }

            TextView dailyPriceTextView = dailyPurchaseView.findViewById(R.id.txtBillingDay);
            String priceText = finalPrice + " " + getResources().getString(R.string.paywall_daily_price_appendix);
            dailyPriceTextView.setText(priceText);
        }

        Button btnDay = (Button) dailyPurchaseView.findViewById(R.id.button1);
        //change button text depending on the content package format
        if (mContentPackage.getContentPackageFormat().equals("Daily")) {
            btnDay.setText(getString(R.string.inapp_day));
        } else if (mContentPackage.getContentPackageFormat().equals("Weekend")) {
            btnDay.setText(getString(R.string.inapp_day_weekend));
        }

        //align the day purchase layout depending on the number of subscription products
        if (TWUtils.isTablet(getActivity())) {

            // On tablets, a single subscription product aligns the day-purchase block to the right
            // and no products removes that rule. With two or more products, the layout is left
            // unchanged.
            if (productsMap != null && productsMap.size() == 1) {
                LinearLayout linearLayout = (LinearLayout) dailyPurchaseView.findViewById(R.id.dayIssuePurchaseLayout);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                linearLayout.setLayoutParams(params); //causes layout update

            } else if (productsMap != null && productsMap.size() == 0) {
                LinearLayout linearLayout = (LinearLayout) dailyPurchaseView.findViewById(R.id.dayIssuePurchaseLayout);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                linearLayout.setLayoutParams(params); //causes layout update
            }
        }

        // Logs the button label as an analytics click, then runs the network and billing checks in
        // daySubscriptionClick.
        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatButton button = (AppCompatButton) v;
                String buttonText = button.getText().toString();
                FirebaseManager.getInstance().logTelClickEvent(buttonText, "abonnement");

                //starts google play payment
                daySubscriptionClick();
            }
        });
    }

    private void updateViewForUser() {
        // Only the email field and the button label change with login state; the password field
        // stays visible in both states.
        if (TWLoginHelper.isLoggedIn(getActivity())) {
            //is logged in

            //update UI for logout
            btnConfirm.setText(getActivity().getString(R.string.subscription_logout));

            //hide email / username for logout
            txtEmail.setVisibility(View.GONE);
        } else {
            btnConfirm.setText(getActivity().getString(R.string.subscription_confirm));

            //show again (needed when user logs out)
            txtEmail.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns false for null, otherwise whether the whole sequence matches Android's
     * Patterns.EMAIL_ADDRESS; a partial match is not enough.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Uses the same validation rules as the MediaId form, but reads the main fields and takes its
     * provider from TWLoginHelper.getPrimaryAuthenticationProvider.
     */
    public void onAuthenticateClick() {
        //validate & try login
        if (txtEmail.getText().length() == 0 ||
                (TWAppManager.isSubscriptionValidateEmail(getActivity()) && !isValidEmail(txtEmail.getText()))) {

            txtEmail.setError(getActivity().getString(R.string.login_email_validation_error));
        } else if (txtPassword.getText().length() == 0) {

            txtPassword.setError(getActivity().getString(R.string.login_password_validation_error));
        } else {
            //start login
            setWaitScreen(true);

            TWLoginHelper loginManager = new TWLoginHelper(getActivity());

            loginManager.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
                @Override
                public void onLoginResult() {
                    if (getActivity() != null) {
                        setWaitScreen(false);
                        TWToastUtil.showTWToast(getActivity(), R.string.login_ok);

                        //update notification if necessary (with actual login values)
                        TWUtils.registerForPushNotifications(getActivity());
                        if (listener != null) {
                            listener.onLoginSuccess();
                        }
                    }
                }

                @Override
                public void onApiException(TWApiException e) {
                    if (getActivity() != null) {

                        setWaitScreen(false);
                        // Falls back to the login_failed resource when TWUtils has no message for
                        // this exception.
                        String message = TWUtils.getErrorMessageForException(e, getActivity());
                        if (message == null) {
                            //get from resource
                            message = getResources().getString(R.string.login_failed);
                        }

                        TWToastUtil.showTWToast(getActivity(), message);
                    }
                }
            });

            //start login
            String authProvider = TWLoginHelper.getPrimaryAuthenticationProvider(getActivity());
            loginManager.authenticate(txtEmail.getText().toString(), txtPassword.getText().toString(), authProvider, true);
        }
    }

    /**
     * Checks run in order: attached activity, network connection, then billing support, and each
     * failure shows its own toast. Only a full pass raises the overlay and starts requestOrder.
     */
    public void daySubscriptionClick() {

        if (getActivity() == null) {
            //not attached to activity
            return;
        }

        //check if we have network access
        if (TWUtils.haveNetworkConnection(getActivity())) {

            //check for googleplay
            if (mBillingSupported) {
                setWaitScreen(true);
                requestOrder();
            } else {
                TWToastUtil.showTWToast(getActivity(), R.string.google_play_billing_not_supported);
            }

        } else {
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
        }


    }

    /**
     * Applies the same guards as daySubscriptionClick, then orders the given product by its
     * channel product reference.
     */
    public void monthSubscriptionClick(TWChannelProduct product) {

        if (getActivity() == null) {
            //not attached to activity
            return;
        }

        //check if we have network access
        if (TWUtils.haveNetworkConnection(getActivity())) {
            //check for googleplay
            if (mBillingSupported) {

                setWaitScreen(true);
                requestOrderForSubscription(product.getChannelProductReference());

            } else {
                TWToastUtil.showTWToast(getActivity(), R.string.google_play_billing_not_supported);
            }

        } else {
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
        }
    }


    /**
     * Asks the backend whether this subscription is already authorized for the content package. If
     * not, Billing starts the Play subscription flow for productID, and the result comes back
     * through billingListener.onAcknowledged.
     */
    private void requestOrderForSubscription(final String productID) {

        TWRequestOrderHelper requestOrderManager = new TWRequestOrderHelper(getActivity());

        requestOrderManager.setOnRequestOrderHelperListener(new TWRequestOrderHelper.onRequestOrderHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean isAuthorized) {
                Log.e(TAG, "onAuthorizeDidSucceed " + isAuthorized);

                // The authorized case only clears the overlay, so no subscription flow starts and
                // no listener event is sent.
                if (isAuthorized) {
                    Log.e(TAG, "SHOULD NOT COME HERE --> RESTORE FUNCIONALITY");
                    setWaitScreen(false);
                } else {

                    Log.e(TAG, "go to billing");

                    //start billing
                    if (mBilling != null) {
                        mBilling.startBillingForInAppPurchaseSubscriptionWithPaymentReference(productID, getActivity());
                    }
                }
            }

            @Override
            public void onApiException(TWApiException e) {
                // API errors clear the overlay only while attached and are otherwise printed, with
                // no toast or listener event.
                if (getActivity() != null) {
                    setWaitScreen(false);
                    e.printStackTrace();
                }
            }
        });

        //request authorization for purchase
        Log.e(TAG, "mContentPackage " + mContentPackage);
        // No authorization request is made when mContentPackage is null.
        if (mContentPackage != null) {

            requestOrderManager.requestOrderForInAppPurchaseSubscription((int) mContentPackage.getContentPackageID(), productID);
        }
    }

    /**
     * Asks the backend whether the single issue is already authorized. If it is, the download is
     * requested at once with no payment reference. If not, Billing purchases the product named by
     * the package's iTunes ID, and the result comes back through billingListener.onConsumed.
     */
    private void requestOrder() {

        TWRequestOrderHelper requestOrderManager = new TWRequestOrderHelper(getActivity());

        requestOrderManager.setOnRequestOrderHelperListener(new TWRequestOrderHelper.onRequestOrderHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean isAuthorized) {
                Log.e(TAG, "onAuthorizeDidSucceed " + isAuthorized);

                if (isAuthorized) {
                    Log.e(TAG, "skip payment - start download!");
                    // A null paymentConfirmationReference tells the download authorizer that no
                    // new payment is attached.
                    requestDownloadForInAppPurchase((int) mContentPackage.getContentPackageID(), mContentPackage.getContentPackageiTunesID(), null);
                } else {
                    Log.e(TAG, "go to billing");
                    String itunesid = mContentPackage.getContentPackageiTunesID();

                    //start billing
                    if (mBilling != null) {
                        mBilling.startBillingForInAppPurchase(itunesid, getActivity());
                    }
                }
            }

            @Override
            public void onApiException(TWApiException e) {
                if (getActivity() != null) {
                    setWaitScreen(false);
                    e.printStackTrace();
                }
            }
        });

        //request authorization for purchase
        Log.e(TAG, "mContentPackage " + mContentPackage);
        if (mContentPackage != null) {

            requestOrderManager.requestOrderForInAppPurchase((int) mContentPackage.getContentPackageID(), mContentPackage.getContentPackageiTunesID());
        } else {
            Log.e(TAG, "no Cp info");
        }
    }

    /**
     * Sends the Play purchase token with the product id to the subscription endpoint. The overlay
     * is cleared on both outcomes, but only success calls onLoginSuccess, which reports the
     * subscriber as signed in.
     */
    private void requestInAppSubscription(final int cpid, final String productId, final String paymentConfirmationReference) {
        Log.e(TAG, "requestInAppSubscription!!");

        TWRequestSubscriptionHelper requestSubscriptionManager = new TWRequestSubscriptionHelper(getActivity());

        requestSubscriptionManager.setOnRequestSubscriptionHelperListener(new TWRequestSubscriptionHelper.onRequestSubscriptionHelperListener() {
            @Override
            public void onAuthorizeDidSucceed(boolean success) {
                Log.e(TAG, "onAuthorizeDidSucceed " + success);
                Log.e(TAG, "LoggedIn? " + TWLoginHelper.isLoggedIn(getActivity()) + " type " + TWLoginHelper.getSubscriptionType(getActivity()));

                setWaitScreen(false);

                if (success) {
                    if (listener != null) {
                        listener.onLoginSuccess();
                    }
                }


            }

            @Override
            public void onApiException(TWApiException e) {
                setWaitScreen(false);
            }
        });

        Log.e(TAG, "paymentConfirmationReference " + paymentConfirmationReference);
        // Without a purchase token, no request is sent.
        if (paymentConfirmationReference != null) {
            requestSubscriptionManager.requestSubscription(paymentConfirmationReference, productId);
        }
    }

    /**
     * Asks the backend to authorize downloading the package, passing the Play purchase token when
     * there is one. Success is reported through onInAppPurchaseSuccess.
     */
    private void requestDownloadForInAppPurchase(final int cpid, final String itunesId, final String paymentConfirmationReference) {
        Log.e(TAG, "requestDownloadForInAppPurchase " + cpid);

        TWDownloadAuthorizerHelper downloadAuthorizerManager = new TWDownloadAuthorizerHelper(getActivity());

        downloadAuthorizerManager.setOnDownloadAuthorizerHelperListener(new TWDownloadAuthorizerHelper.onDownloadAuthorizerHelperListener() {
            @Override
            public void onAuthorizeDidSucceed() {
                // The overlay is cleared inside the listener check, so it is hidden together with
                // the success event.
                if (listener != null) {
                    setWaitScreen(false);
                    listener.onInAppPurchaseSuccess();
                }
            }

            @Override
            public void onApiException(TWApiException e) {
                setWaitScreen(false);
                //no listener!
            }
        });

        downloadAuthorizerManager.isDownloadAuthorizedForInAppPurchaseWithContentPackageID(cpid, itunesId, paymentConfirmationReference);
    }

    /**
     * Callback contract for the dialog's host; subclasses implement all four outcomes.
     */
    public abstract static class OnLoginDialogListener {

        public abstract void onLoginSuccess();

        public abstract void onInAppPurchaseSuccess();

        public abstract void onApiException(TWApiException e);

        public abstract void onPayWallClosed();
    }

    void setWaitScreen(boolean set) {
        // A single visibility switch, not a counter: any call with false hides the overlay,
        // whatever other request is still running.
        waitingLayout.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    void complain(String message) {
        // Only logs the message; nothing is shown to the user.
        Log.e(TAG, "**** TWPublishing Error: " + message);
    }

    void alert(String message) {
        // Shows a plain message with one OK button that just closes it; it needs an attached
        // activity to build the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by a touch outside or the back key; a
        // programmatic dismiss() does not pass through here.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onPayWallClosed();
        }
    }

    /**
     * Billing callbacks are not assumed to arrive on the main thread, so each one switches to it
     * with runOnUiThread and is dropped when the fragment is no longer attached.
     */
    BillingListener billingListener = new BillingListener() {
        @Override
        public void onInitialized(final boolean success) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Setup finished.");

                        //show play store view
                        if (TWAppManager.isInAppSubscriptionAvailable(getActivity())) {
                            showGooglePlayViewWithSubscription();
                        } else {
                            showGooglePlayView();
                        }

                        if (!success) {
                            complain("Problem setting up in-app billing: " + success);
                            Billing.logInFirebase(null, TAG + ".onInitialized: " + "Problem setting up in-app billing");
                            mBillingSupported = false;

                            setWaitScreen(false);
                            return;
                        }

                        // Purchase clicks are allowed from here on, and the owned-purchase query
                        // follows while the overlay stays up.
                        mBillingSupported = true;

                        checkItemsAlreadyOnwed();
                    }
                });
            }
        }

        @Override
        public void onQueryPurchasesFinished() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the overlay that checkItemsAlreadyOnwed raised; the query results
                        // themselves are not used here.
                        setWaitScreen(false);
                    }
                });
            }
        }

        @Override
        public void onConsumed(final boolean success, final Purchase purchase) {
            Log.d(TAG, "onConsumption finished. Purchase: " + purchase + ", result: " + success);

            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A consumed one-off purchase is reported with its first SKU and purchase
                        // token, so the backend can authorize the download of the current content
                        // package.
                        if (success) {
                            Log.d(TAG, "Consumption successful. Provisioning.");

                            //inform api that we bought something
                            requestDownloadForInAppPurchase((int) mContentPackage.getContentPackageID(), purchase.getSkus().get(0), purchase.getPurchaseToken());

                        } else {
                            Billing.logInFirebase(null, TAG + ".onConsumed: " + "Error while consuming");
                            setWaitScreen(false);
                            complain("Error while consuming: " + success);
                        }

                        Log.d(TAG, "End consumption flow.");
                    }
                });
            }
        }

        @Override
        public void onAcknowledged(final boolean success, final Purchase purchase) {
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An acknowledged subscription is reported with its first SKU and token to
                        // the subscription endpoint, which then decides on onLoginSuccess.
                        if (success) {
                            Log.d(TAG, "Consumption successful. Provisioning.");
                            //inform api that we bought something
                            requestInAppSubscription((int) mContentPackage.getContentPackageID(), purchase.getSkus().get(0), purchase.getPurchaseToken());

                        } else {
                            setWaitScreen(false);
                            Billing.logInFirebase(null, TAG + ".onAcknowledged: " + "Error while acknowledging");
                            complain("Error while acknowledging: " + success);
                        }
                    }
                });
            }
        }

        // Restore results are ignored by this dialog.
        @Override
        public void onRestoreFinished(boolean isRestoreAvailable, final Purchase purchase) {
        }
    };
}
