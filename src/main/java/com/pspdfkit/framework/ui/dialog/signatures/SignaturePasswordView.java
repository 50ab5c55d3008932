/*
 * Collects a password before signing, using a text field, a sign button, a cancel button, and a
 * throbber that takes the form's place while work runs. The sign button is enabled only while the
 * field holds non-blank text. Clicks go to the single PasswordListener given to setListener. The
 * caller switches between form and throbber with showThrobber and showPasswordForm, and reports
 * failures through the field's error.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.pspdfkit.R;
import com.pspdfkit.framework.SimpleTextWatcher;

public class SignaturePasswordView extends FrameLayout {
    /**
     * Receives the outcome of the form; nothing is delivered while no listener is set.
     */
    public interface PasswordListener {
        void onPasswordEntered(@NonNull String password);
        void onPasswordCanceled();
    }

    private TextView signButton;
    private TextInputEditText passwordEdit;
    private PasswordListener listener;

    private View textContainer;
    private View throbber;

    public SignaturePasswordView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void onSignClicked(View view) {
        if (listener != null) {
            // The text is passed as typed. The trim in the text watcher only decides whether the
            // button is enabled, so leading or trailing spaces reach the listener.
            listener.onPasswordEntered(passwordEdit.getText().toString());
        }
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onPasswordCanceled();
        }
    }

    public void showThrobber() {
        throbber.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the form's space in the layout, so the view does not
        // change size while the throbber shows.
        textContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the form, hides the throbber and clears the form's error.
     */
    public void showPasswordForm() {
        throbber.setVisibility(View.GONE);
        textContainer.setVisibility(View.VISIBLE);
        passwordEdit.setError(null);
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    private void initViews(@NonNull Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_list_dialog, this, true);
        textContainer = root.findViewById(R.id.pspdf__signature_text_container);
        passwordEdit = root.findViewById(R.id.pspdf__signature_password_edittext);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so a password made only of spaces cannot
                // be submitted.
                boolean emptyPassword = (s.toString().trim().length() == 0);
                if (emptyPassword) {
                    // Disable the button if we have no password.
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });
        throbber = root.findViewById(R.id.pspdf__signature_throbber);

        signButton = root.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener(this::onSignClicked);
        View cancel = root.findViewById(R.id.pspdf__signature_sign_cancel);
        cancel.setOnClickListener(this::onCancelClicked);
    }

    public void showError(String message) {
        passwordEdit.setError(message);
    }

    public void showInvalidPasswordError() {
        passwordEdit.setError("Invalid password.");
    }
}
