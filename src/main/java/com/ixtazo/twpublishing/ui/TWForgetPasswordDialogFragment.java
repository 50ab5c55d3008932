/*
 * Shows a dialog with one text field and, when the keyboard's Go action fires, sends the entered
 * text to TWLoginHelper.sendPassword. The helper reports back through a listener set just before
 * that call. On success a confirmation toast shows and the dialog closes. On an API exception the
 * dialog closes and an error toast shows, using a generic failure text when no specific message is
 * found. A page view is tracked each time the fragment starts.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWForgetPasswordDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

	private EditText mEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forgetpassword_layout, container);
		mEditText = (EditText) v.findViewById(R.id.txtForgetEmail);
		
		getDialog().setTitle(getString(R.string.forget_password_title));
		mEditText.requestFocus();
		// Registers this fragment so its onEditorAction receives the field's IME actions.
		mEditText.setOnEditorActionListener(this);
		
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackPageView("ForgetPassword");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_GO == actionId) {
			// A new helper is built for each Go action, and its listener is set before
			// sendPassword so results have a receiver.
			final TWLoginHelper oSubscriptionsHelper = new TWLoginHelper(getActivity());		
						
			oSubscriptionsHelper.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
				
				@Override
				public void onLoginResult() {
					// The result can arrive after the fragment is detached, so the activity and
					// the dialog are each checked for null before use.
					if (getActivity() != null) {
						TWToastUtil.showTWToast(getActivity(),R.string.lost_password_success);
					}
					if (getDialog() != null) {
						getDialog().dismiss();
					}
				}

				@Override
				public void onApiException(TWApiException ex) {
					// Dismissing comes before the activity check, so the dialog still closes when
					// no toast can be shown.
					if (getDialog() != null) {
						getDialog().dismiss();
					}
					
				    if(getActivity() == null) {
				         return;
				    }
				    
					String toastText = TWUtils.getErrorMessageForException(ex,getActivity());
					if(toastText == null){ // fall back to a generic failure message
						toastText = TWForgetPasswordDialogFragment.this.getResources().getString(R.string.lost_password_fail);
					}
					TWToastUtil.showTWToast(getActivity(), toastText);
				}
			});

			oSubscriptionsHelper.sendPassword(mEditText.getText().toString());
			// Returning true consumes the Go action; any other action returns false and keeps its
			// default handling.
			return true;
		}
		return false;
	}

}
