/*
 * Lets the user sign in to a subscription account or sign out of it. onCreateView inflates the
 * layout, assigns the fields and wires the listeners. onActivityCreated then calls
 * updateViewForUser, which swaps between the logged-in and logged-out layouts based on
 * TWLoginHelper.isLoggedIn. The confirm button toggles: logged in it signs out, otherwise it runs
 * onAuthenticateClick, which validates the fields and passes the credentials to a TWLoginHelper
 * whose listener refreshes the view or shows an error. A forgotten-password link and an optional
 * custom login block open redirector URLs, in a web view or an external browser.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.RedirectorManager;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.ui.TWForgetPasswordDialogFragment;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWSubscriptionFragment extends Fragment {

    /**
     * Holds the two external-link buttons; it may be absent from the layout, which
     * setupCustomLoginLayout checks.
     */
    private View mCustomLoginLayout;

	private EditText txtEmail;
	private EditText txtPassword;
	
	private Button btnConfirm;
    /**
     * Exactly one of these two layouts is visible at a time, chosen by updateViewForUser.
     */
    private LinearLayout layoutLoggedIn;
    private LinearLayout layoutNotLoggedIn;

    /**
     * Public no-argument constructor so the framework can re-create the fragment when it is
     * restored.
     */
    public TWSubscriptionFragment() {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		final View view = inflater.inflate(R.layout.subscription_layout, null);

        // Matched case-insensitively against "paper", "digital" and "all"; any other value, or no
        // value, leaves the layout's default description.
        if(getArguments().getString("aboType")!=null) {
            if(getArguments().getString("aboType").equalsIgnoreCase("paper")) {
                ((TextView) view.findViewById(R.id.txtDescriptionAbo)).setText(getString(R.string.subscription_paper));
            } else if(getArguments().getString("aboType").equalsIgnoreCase("digital")) {
                ((TextView) view.findViewById(R.id.txtDescriptionAbo)).setText(getString(R.string.subscription_digital));
            } else if(getArguments().getString("aboType").equalsIgnoreCase("all")) {
                ((TextView) view.findViewById(R.id.txtDescriptionAbo)).setText(getString(R.string.subscription_alltypes));
            }
        }

        mCustomLoginLayout = view.findViewById(R.id.layout_custom_login);

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        layoutLoggedIn = (LinearLayout) view.findViewById(R.id.layoutLoggedIn);
        layoutNotLoggedIn = (LinearLayout) view.findViewById(R.id.layoutNotLoggedIn);

		// Pressing the keyboard's Go key on the password field takes the same login path as the
		// confirm button. Returning false leaves the event unconsumed, so default editor handling
		// still runs.
		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			  @Override
			  public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_GO == actionId) {
						onAuthenticateClick();
				}
			      return false;
			  }
		});
			
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The button's meaning depends on the current login state; updateViewForUser sets
                // the matching label after each change.
                if(TWLoginHelper.isLoggedIn(getActivity())) {
                    TWLoginHelper.logoutUser(getActivity());

                    TWToastUtil.showTWToast(getActivity(), R.string.logged_out);

                    updateViewForUser();
                } else {
                    // The click event is logged only on the login path, not on logout.
                    FirebaseManager.getInstance().logTelClickEvent("reglages","connexion");

                    onAuthenticateClick();
                }
			}
		});

        final TextView forgetPasswordView = (TextView) view.findViewById(R.id.txtForgetPassword);
        // When the feature is off the link is only hidden; it is still underlined and given a
        // listener below.
        if (!TWAppManager.forgetPasswordAvailable(getActivity())) {
            forgetPasswordView.setVisibility(View.GONE);
        }

        // Underlines the whole link text, from index 0 to its length.
        SpannableString ss = new SpannableString(forgetPasswordView.getText().toString());
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        forgetPasswordView.setText(ss);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty redirector URL falls back to the in-app forgot-password dialog;
                // otherwise the URL opens in TWWebviewActivity.
                String forgotPasswordURL = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.PASSWORD_FORGOTTEN, null, getActivity());

                if(forgotPasswordURL == null || forgotPasswordURL.length() <= 0) {
                    // The click can arrive after the fragment has been detached, when getActivity
                    // returns null and there is no fragment manager to show the dialog.
                    if(getActivity() != null) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        DialogFragment newFragment = new TWForgetPasswordDialogFragment();
                        newFragment.show(ft, "forgetpassword");
                    }
                    else{
                        Log.e("SubscriptionFragment","no activity");
                    }
                } else {
                    Intent i = new Intent(getActivity(), TWWebviewActivity.class);
                    i.putExtra(TWWebviewActivity.WEB_URL, forgotPasswordURL);
                    startActivity(i);
                }
            }
        });

        setupCustomLoginLayout();

		return view;
	}

    /**
     * Shows the custom login block only when TWAppManager reports it enabled, and attaches the
     * button listeners only in that case.
     */
    private void setupCustomLoginLayout() {
        if(mCustomLoginLayout == null) {
            return;
        }

        boolean customLoginEnabled = TWAppManager.isCustomLoginEnabled(getContext());
        mCustomLoginLayout.setVisibility(customLoginEnabled ? View.VISIBLE : View.GONE);

        if(customLoginEnabled) {
            mCustomLoginLayout.findViewById(R.id.button_action).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the CUSTOM_LOGIN redirector URL with ACTION_VIEW in whatever app
                    // handles it; if no app can, ActivityNotFoundException is caught and a long
                    // toast is shown instead.
                    try {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                        String actionUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CUSTOM_LOGIN, null, getContext());
                        urlIntent.setData(Uri.parse(actionUrl));
                        startActivity(urlIntent);
                    } catch(ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });

            // Same as the first button, but opens the CUSTOM_PAYWALL redirector URL.
            mCustomLoginLayout.findViewById(R.id.button_action2).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                        String actionUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CUSTOM_PAYWALL, null, getContext());
                        urlIntent.setData(Uri.parse(actionUrl));
                        startActivity(urlIntent);
                    } catch(ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * By this point onCreateView has assigned every field used by updateViewForUser and the
     * fragment is attached, so the initial state can be drawn.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        updateViewForUser();
    }

    /**
     * Logged in, it shows the stored email and a logout label. Logged out, it shows the form and
     * empties both fields, which happens on every such call, including the first one from
     * onActivityCreated.
     */
    private void updateViewForUser() {

        if(getActivity() == null){
            return;
        }

        if(TWLoginHelper.isLoggedIn(getActivity())) {
            btnConfirm.setText(getActivity().getString(R.string.subscription_logout));

            layoutLoggedIn.setVisibility(View.VISIBLE);
            layoutNotLoggedIn.setVisibility(View.GONE);

            ((TextView) layoutLoggedIn.findViewById(R.id.txtLoggedInUsername)).setText(TWLoginHelper.getEmail(getActivity()));
        } else {
            if(getActivity()!=null) {
                btnConfirm.setText(getActivity().getString(R.string.subscription_confirm));
            }

            layoutLoggedIn.setVisibility(View.GONE);
            layoutNotLoggedIn.setVisibility(View.VISIBLE);

            txtEmail.setText("");
            txtPassword.setText("");
        }

    }

	@Override
	public void onResume() {
		super.onResume();
	}

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

	public void onAuthenticateClick() {
        // Because && binds tighter than ||, the email error appears when the field is empty, or
        // when format validation is enabled and the text fails isValidEmail. For example, "abc"
        // with validation off passes on to the password check.
        if (txtEmail.getText().length()==0 || TWAppManager.isSubscriptionValidateEmail(getActivity()) && !isValidEmail(txtEmail.getText())) {
			txtEmail.setError(getString(R.string.login_email_validation_error));
		} else if (txtPassword.getText().length()==0) {
			txtPassword.setError(getString(R.string.login_password_validation_error));
		} else {
            // A new helper and listener are created for each attempt.
            TWLoginHelper helper = new TWLoginHelper(getActivity());
            helper.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener(){
                            @Override
                            public void onLoginResult() {
                                // The view is refreshed before the attachment check, because
                                // updateViewForUser does its own null check; push registration and
                                // the success toast need a live activity.
                                updateViewForUser();

                                if(getActivity()!=null) {
                                    TWUtils.registerForPushNotifications(getActivity());

                                    TWToastUtil.showTWToast(getActivity(), R.string.login_ok);
                                }
                            }
                            @Override
                            public void onApiException(TWApiException e) {
                                // Nothing is shown if the exception is null or the fragment is
                                // detached. When no specific message exists for the exception, the
                                // generic login_failed text is used.
                                if (e != null && getActivity() != null) {
                                    String message = TWUtils.getErrorMessageForException(e, getActivity());

                                    if (message == null) {
                                        message = getResources().getString(R.string.login_failed);
                                    }

                                    TWToastUtil.showTWToast(getActivity(), message);
                                }
                            }
                        }

            );

            // The provider comes from TWLoginHelper and is passed to authenticate along with the
            // trimmed-free raw email and password text.
            String authenticationProvider = TWLoginHelper.getPrimaryAuthenticationProvider(getActivity());

            helper.authenticate(txtEmail.getText().toString(), txtPassword.getText().toString(), authenticationProvider,true);
		}
		
	}
}
