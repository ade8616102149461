/*
 * Hosts the login screen, whose views and input handling live in LoginFragmentViewModel; this
 * fragment serves as that model's delegate and turns its events into navigation. A validated login
 * goes to the activity, which must implement LoginFragmentDelegate. The forgot links and FAQ push
 * screens onto the activity's back stack, and sign-up opens an external view. clearLoading lets
 * the host restore the form after a login attempt ends.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdatro.mobile.credentials.Credentials;
import com.galdatro.mobile.util.FragTransactionUtil;

public class LoginFragment extends Fragment implements LoginFragmentViewModel.LoginFragmentViewModelDelegate {

    public interface LoginFragmentDelegate {
        void didTapLoginWithCredentials(Credentials credentials);
    }

    private LoginFragmentDelegate delegate;

    private LoginFragmentViewModel viewModel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // LoginFragmentDelegate.
        delegate = (LoginFragmentDelegate) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TrackerHelper.trackScreen(getActivity(), "Login");

        // A new view model is built on each onCreateView, so its view references always match the
        // view returned here.
        viewModel = new LoginFragmentViewModel(this);
        Context context = getContext();
        return viewModel.create(context, inflater, parent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void forgotPressed(boolean username) {
        // True opens the username-recovery screen and false the password-reset screen, added
        // through the activity's fragment manager with the tag "forgot".
        ForgotFragment forgotFragment = ForgotFragment.newInstance(username);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        FragTransactionUtil.replaceWithSlideAnimation(transaction, forgotFragment, "forgot");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void clearLoading() {
        // The null check covers calls made before onCreateView has built the view model.
        if (viewModel != null) {
            viewModel.hideLoading();
        }
    }

    @Override
    public void attemptLogin(Credentials credentials) {
        // By this point the view model has already disabled the form; only clearLoading re-enables
        // it.
        delegate.didTapLoginWithCredentials(credentials);
    }

    @Override
    public void signupTapped() {
        // Sign-up opens through an ACTION_VIEW intent, so the system hands the link to another app
        // instead of showing it inside this one.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/my-account/sign-up")));
    }

    @Override
    public void faqTapped() {
        WebViewFragment webViewFragment = WebViewFragment.faqWebViewFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        FragTransactionUtil.replaceWithSlideAnimation(transaction, webViewFragment, "faq");
    }

    @Override
    public void forgotUsernameTapped() {
        forgotPressed(true);
    }

    @Override
    public void forgotPasswordTapped() {
        forgotPressed(false);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from this fragment's own view, so the view must exist when this
        // is called.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
