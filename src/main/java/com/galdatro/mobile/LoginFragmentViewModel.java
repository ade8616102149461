/*
 * Builds and drives the login form on behalf of the fragment. create inflates the layout, wires
 * each control and stores the views, so it must run before any other method, since every other
 * method uses those views. A login goes through attemptLogin, which clears old errors, checks that
 * both fields are filled, then dims and disables the form and passes the credentials to the
 * delegate. The form stays disabled until hideLoading is called from outside. Navigation taps
 * (FAQ, sign-up, forgot username or password) are passed straight to the delegate.
 */
package com.galdatro.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdatro.mobile.credentials.Credentials;
import com.galdatro.mobile.util.Versions;

class LoginFragmentViewModel {

    interface LoginFragmentViewModelDelegate {
        void attemptLogin(Credentials credentials);
        void faqTapped();
        void signupTapped();
        void forgotUsernameTapped();
        void forgotPasswordTapped();
        void hideKeyboard();
    }

    private LoginFragmentViewModelDelegate delegate;

    private View root;
    private EditText usernameView;
    private EditText passwordView;
    private Button loginButton;
    private Button signupButton;
    private View loginControls;
    private View progressView;
    private ImageButton FAQButton;
    private Button forgotPasswordButton;
    private Button forgotUsernameButton;
    private TextView versionNumberText;

    /**
     * Read from resources once in create and shown as the error on each empty field.
     */
    private String fieldRequiredString;

    public LoginFragmentViewModel(LoginFragmentViewModelDelegate delegate) {
        this.delegate = delegate;
    }

    public View create(Context context, LayoutInflater inflater, ViewGroup parent) {

        fieldRequiredString = context.getString(R.string.error_field_required);

        root = inflater.inflate(R.layout.fragment_login, parent, false);

        usernameView = root.findViewById(R.id.username);
        // Moving focus down from the username field goes to the password field.
        usernameView.setNextFocusDownId(R.id.password);

        passwordView = root.findViewById(R.id.password);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only IME_NULL submits. Other actions return false and get the default handling.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton = root.findViewById(R.id.log_in);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        signupButton = root.findViewById(R.id.sign_up);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.signupTapped();
            }
        });

        loginControls = root.findViewById(R.id.login_controls);
        progressView = root.findViewById(R.id.login_progress);

        FAQButton = root.findViewById(R.id.faq);
        FAQButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation buttons, the FAQ button drops focus and hides the
                // keyboard before handing off to the delegate.
                clearFocus();
                delegate.faqTapped();
            }
        });

        forgotPasswordButton = root.findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.forgotPasswordTapped();
            }
        });

        forgotUsernameButton  = root.findViewById(R.id.forgot_username);
        forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.forgotUsernameTapped();
            }
        });

        versionNumberText = root.findViewById(R.id.version_number);
        // The label is the app version with a "v" in front; an app version of 2.3 would show as
        // "v2.3".
        String version = "v" + Versions.getAppVersion(context);
        versionNumberText.setText(version);

        return root;
    }

    private void attemptLogin() {
        // Old errors are cleared first so a field fixed since the last attempt loses its error
        // mark.
        clearFieldErrors();

        Credentials credentials = validateCredentials();
        if (credentials != null) {
            // The loading state is shown before the delegate call, so the form is already disabled
            // even if the delegate responds right away.
            showLoading();

            delegate.attemptLogin(credentials);
        }
    }

    /**
     * Reverses showLoading control by control, and also forces the controls visible and fully
     * opaque. The sign-up button is never disabled, so it is not touched here.
     */
    public void hideLoading() {
        progressView.setVisibility(View.GONE);

        loginControls.setAlpha(1.0f);
        loginControls.setVisibility(View.VISIBLE);

        FAQButton.setEnabled(true);

        loginButton.setEnabled(true);
        usernameView.setEnabled(true);
        passwordView.setEnabled(true);

        forgotUsernameButton.setEnabled(true);
        forgotPasswordButton.setEnabled(true);
    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        // The controls stay visible at half opacity while they are disabled.
        loginControls.setAlpha(0.5f);

        FAQButton.setEnabled(false);

        loginButton.setEnabled(false);
        usernameView.setEnabled(false);
        passwordView.setEnabled(false);

        forgotUsernameButton.setEnabled(false);
        forgotPasswordButton.setEnabled(false);
    }

    private void clearFocus() {
        usernameView.clearFocus();
        passwordView.clearFocus();
        delegate.hideKeyboard();
    }

    private void clearFieldErrors() {
        usernameView.setError(null);
        passwordView.setError(null);
    }

    private Credentials validateCredentials() {
        Credentials credentials = null;

        String username = getUsernameFieldValue();
        String password = getPasswordFieldValue();

        View focusView = null;
        boolean cancel = false;
        // Password is checked before username so that, when both are empty, focusView ends on the
        // username field; both fields still get an error.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(fieldRequiredString);
            focusView = passwordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(fieldRequiredString);
            focusView = usernameView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because the two are always set together.
        if (cancel) {
            focusView.requestFocus();
            credentials = null;
        } else {
            credentials = new Credentials(username, password);
        }

        return credentials;
    }

    private String getPasswordFieldValue() {
        // The text is returned untrimmed, so a field holding only spaces counts as filled.
        return passwordView.getText().toString();
    }

    private String getUsernameFieldValue() {
        return usernameView.getText().toString();
    }
}
