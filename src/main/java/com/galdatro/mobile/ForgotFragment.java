/*
 * Shows one screen that asks for an email to recover a username, or for a username to reset a
 * password, chosen by a boolean argument, and sends that value through the API client. newInstance
 * stores the flag in the arguments, onAttach reads it back, and onCreateView then uses it to pick
 * the title, text, hint and input type. A submit press checks the field, shows the progress bar
 * and disables the inputs before calling the matching client method. The shared response handler
 * hides the progress bar, shows a message in the status view and re-enables the inputs only on
 * failure. Cancel drops focus, hides the keyboard and pops the back stack.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdatro.common.client.api.models.ForgotResponse;
import com.galdatro.mobile.api.APIClient;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.ResponseHandler;

public class ForgotFragment extends Fragment {

    /**
     * The flag goes in the arguments bundle, not a field, so it is still there when the framework
     * recreates the fragment. True selects username recovery, false selects password reset.
     */
    public static ForgotFragment newInstance(boolean username) {
        ForgotFragment fragment = new ForgotFragment();
        Bundle args = new Bundle(1);
        args.putBoolean("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    private ProgressBar progressBar;
    private TextView status;
    private Button submit;
    private EditText credential;

    /**
     * True means username recovery, where the user types an email; false means password reset,
     * where the user types a username. It is set in onAttach and read by every later step.
     */
    private boolean username;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        username = getArguments().getBoolean("username");
    }

    @Override
    public void onStart() {
        super.onStart();
        // credential is assigned in onCreateView, which runs before onStart, so it is already set
        // here. Focusing it and asking for the soft keyboard lets the user start typing at once.
        credential.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(credential, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        String screenName = username ? "Forgot Username" : "Forgot Password";
        TrackerHelper.trackScreen(getActivity(), screenName);

        View root = inflater.inflate(R.layout.fragment_forgot, parent, false);

        TextView title = root.findViewById(R.id.title);
        title.setText(username ? "Forgot Username" : "Forgot Password");
        TextView text = root.findViewById(R.id.text);
        text.setText(username ? "Please enter your email address below and your username will be emailed to you." :
            "Please enter your username below. A password reset email will be sent to the email address we have on file for the username you provide below.");

        credential = root.findViewById(R.id.credential);
        if(username) {
            credential.setHint("Email");
            // In username mode the field takes an email, so it gets the email keyboard with
            // suggestions turned off. The password-reset branch keeps the input type set by the
            // layout.
            credential.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            credential.setHint("Username");
        }

        progressBar = root.findViewById(R.id.progress_bar);
        status = root.findViewById(R.id.status);

        // One handler serves both requests. It is built after progressBar and status are assigned
        // so its callbacks can reach them.
        ResponseHandler<ForgotResponse> responseHandler = new ResponseHandler<ForgotResponse>() {
            @Override
            public void handleResponse(ForgotResponse response) {
                String message;
                boolean succeeded = true;

                // A non-null error always wins over any message. Otherwise the server's message is
                // shown, or a fixed text if none is sent, and the inputs stay disabled.
                if (response.getError() != null) {
                    message = response.getErrorMessage();
                    succeeded = false;
                } else {
                    message = response.getMessage() != null ? response.getMessage() : "An email reminder has been sent.";
                }

                handleForgotResponse(progressBar, status, message, succeeded);
            }

            @Override
            public void handleException(Throwable e) {
                // Any exception the client reports is shown as a generic failure, which re-enables
                // the inputs so the user can try again.
                handleForgotResponse(progressBar, status, "Something went wrong. Please contact support at support@company.example or (800) 555-0100.", false);
            }
        };

        submit = root.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCredential(responseHandler);
            }
        });

        final Button cancel = root.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    /**
     * Inputs are enabled again after a failure and stay disabled after a success, so the request
     * cannot be sent again from this screen.
     */
    private void handleForgotResponse(ProgressBar progressBar, TextView statusView, String message, boolean succeeded) {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(message);
        submit.setEnabled(!succeeded);
        credential.setEnabled(!succeeded);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the activity's content view, so the keyboard closes
        // whichever view in the window holds focus.
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    public void submitCredential(ResponseHandler<ForgotResponse> responseHandler) {
        String errorString = "Please enter your ";
        // An empty field stops here with an inline error naming what is missing, for example
        // "Please enter your email" in username mode, and no request is sent.
        if (TextUtils.isEmpty(credential.getText())) {
            errorString += username ? "email" : "username";
            credential.setError(errorString);
            credential.requestFocus();
            return;
        }

        // The old status is hidden and the inputs disabled before the call, so a second tap cannot
        // send a duplicate request while one is pending; handleForgotResponse reverses this.
        status.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        submit.setEnabled(false);
        credential.setEnabled(false);
        hideKeyboard();

        APIClient client = ClientFactory.getAPIClient(getActivity());
        // The username flag picks between the two recovery calls, and both report to the same
        // handler.
        if (username) {
            client.forgotUsername(credential.getText().toString(), responseHandler);
        } else {
            client.forgotPassword(credential.getText().toString(), responseHandler);
        }
    }

    /**
     * Focus is dropped and the keyboard hidden before the fragment is popped off the activity's
     * back stack, which returns to the screen that pushed it.
     */
    public void dismiss() {
        credential.clearFocus();
        hideKeyboard();
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
