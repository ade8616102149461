/*
 * Hosts a single content area and swaps fragments in it when a LoginStateManagerImpl asks for a
 * screen. Taps in the login, home and centers fragments are forwarded to the manager through the
 * delegate methods below, and the manager calls back through the LoginStateManager.Delegate
 * methods, which pick a fragment to show. The manager's state is saved under the key "state" in
 * onSaveInstanceState and handed back to it in onCreate before the layout is set. Every replace
 * first clears the back stack, while the centers picker is added on top with its own back stack
 * entry.
 */
package com.galdatro.mobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bugsnag.android.Bugsnag;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.client.api.models.User;
import com.galdatro.mobile.api.DiskCache;
import com.galdatro.mobile.credentials.Credentials;
import com.galdatro.mobile.state.LoginStateManager;
import com.galdatro.mobile.state.LoginStateManagerImpl;
import com.galdatro.mobile.state.PersistedDataImpl;
import com.galdatro.mobile.util.Logging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity
        implements LoginFragment.LoginFragmentDelegate, HomeFragment.HomeFragmentDelegate, CentersFragment.CentersFragmentDelegate, LoginStateManager.Delegate {

    /**
     * Set only by showLoginFragment; displayLoginError uses it to clear the loading state of the
     * login screen on display.
     */
    private LoginFragment loginFragment;
    private HomeFragment homeFragment;
    private CentersFragment centersFragment;

    /**
     * Built in onCreate around the persisted data and drives all navigation through the delegate
     * callbacks.
     */
    private LoginStateManagerImpl loginStateManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump intercept view inflation for everything this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so error reporting is set up before the superclass restores
        // any fragments.
        Bugsnag.init(this);

        super.onCreate(savedInstanceState);

        PersistedDataImpl persistedData = new PersistedDataImpl(this);
        loginStateManager = new LoginStateManagerImpl(this, persistedData);

        // On recreation the manager gets back the parcelable written by onSaveInstanceState; on a
        // first launch it keeps its constructed state.
        if (savedInstanceState != null) {
            Parcelable state = savedInstanceState.getParcelable("state");
            loginStateManager.setState(state);
        }

        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, including a return from the background; screens appear only
        // through the delegate callbacks, not here.
        loginStateManager.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the restored manager starts without its
        // saved state.
        outState.putParcelable("state", loginStateManager.getState());
    }

    private LoginFragment createLoginFragment() {
        return new LoginFragment();
    }

    private HomeFragment createHomeFragment(CenterInfo center, User user, MediaSource[] mediaSources, String accessToken, boolean isAdmin, boolean hasMultipleCenters) {
        return HomeFragment.newInstance(center, user, mediaSources, accessToken, isAdmin, hasMultipleCenters);
    }

    private HomeFragment createHomeFragmentWithNetworkError(CenterInfo center, User user, String accessToken, boolean isAdmin, boolean hasMultipleCenters) {
        return HomeFragment.newInstanceWithNetworkError(center, user, accessToken, isAdmin, hasMultipleCenters);
    }

    private CentersFragment createCentersFragment(CenterInfo[] centers, String currentCenterID) {
        return CentersFragment.newInstance(centers, currentCenterID);
    }

    private void showHomeFragment(CenterInfo center, User user, MediaSource[] mediaSources, boolean isAdmin, boolean hasMultipleCenters) {
        // The access token is read from the manager when the fragment is built, so the home
        // fragment keeps the token current at that moment.
        homeFragment = createHomeFragment(center, user, mediaSources, loginStateManager.getAccessToken(), isAdmin, hasMultipleCenters);
        replaceFragment(homeFragment, "home", false);
    }

    private void showHomeFragmentWithNetworkError(CenterInfo center, User user, boolean isAdmin, boolean hasMultipleCenters) {
        homeFragment = createHomeFragmentWithNetworkError(center, user, loginStateManager.getAccessToken(), isAdmin, hasMultipleCenters);
        replaceFragment(homeFragment, "home", false);
    }

    private void showLoginFragment(boolean animated) {
        loginFragment = createLoginFragment();
        replaceFragment(loginFragment, "login", animated);
    }

    private void showLoadingFragment() {
        replaceFragment(LoadingFragment.newInstance(), "loading", false);
    }

    private void openSelectCenters(CenterInfo[] centers, String currentCenterID) {
        // The picker is added over the current content rather than replacing it, so popping the
        // "centers" entry reveals the home fragment again.
        centersFragment = createCentersFragment(centers, currentCenterID);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        ft.add(android.R.id.content, centersFragment);
        ft.addToBackStack("centers");
        ft.commit();
    }

    private void replaceFragment(Fragment fragment, String tag, boolean animated) {

        // Verify that the activity is not destroyed before attempting to replace the frament
        if (this.isDestroyed()) {
            // Delegate callbacks can arrive after the activity is gone; the swap is skipped with a
            // debug log instead.
            Logging.debug(getClass(), "Something attempted to replace a fragment on a destroyed activity.");
            return;
        }

        // Popping everything up to and including the first entry removes an open centers picker,
        // so it never stays above the new screen.
        FragmentManager fm = getSupportFragmentManager();

        // Ensure that the backstack is cleared
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(android.R.id.content, fragment, tag);

        if (animated) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // Replaced screens never go on the back stack, so back from home or login leaves the
        // activity instead of returning to loading.
        ft.disallowAddToBackStack();
        // A plain commit throws once the state has been saved, for example when a callback lands
        // while the activity is stopped; this one goes through, at the cost of possibly being lost
        // if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    void dismissCenters() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        // Pops only the top entry, which is the centers picker when one is open.
        fm.popBackStack();
    }

    /**
     * Linear search by id; for centers with ids "1" and "2" and id "2" it returns the second, and
     * with no match it returns null, which callers pass on as the center.
     */
    private CenterInfo getCenterInfoById(CenterInfo[] centers, String id) {
        for (CenterInfo center : centers) {
            if (center.getId().equals(id)) {
                return center;
            }
        }
        return null;
    }

    // BEGIN LoginFragmentDelegate

    @Override
    public void didTapLoginWithCredentials(Credentials credentials) {
        loginStateManager.attemptLoginWithCredentials(credentials);
    }
    // END LoginFragmentDelegate


    @Override
    public void onSelectCenterPressed() {
        // The picker itself appears later through displayCenterPickerWithCenters.
        loginStateManager.selectCenter();
    }


    @Override
    public void onLogoutPressed() {
        loginStateManager.logOut();
    }

    @Override
    public void onNetworkErrorRetryPressed() {
        // Retry on the network error screen asks the manager to load the current center again.
        loginStateManager.reloadCenter();
    }

    @Override
    public void onCenterSelected(CenterInfo centerInfo) {
        loginStateManager.switchToCenterID(centerInfo.getId());
    }

    @Override
    public void onCenterDismissPressed() {
        // Closing goes through the manager, which then calls dismissCentersPicker.
        loginStateManager.centersPickExitTapped();
    }

    @Override
    public void onBackPressed() {
        // With at least one back stack entry one entry is popped; otherwise the default back
        // handling runs.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    // BEGIN LoginStateManager.Delegate interface
    @Override
    public void displayLogin(boolean animated) {
        showLoginFragment(animated);
    }

    @Override
    public void dismissLogin(boolean animate) {
        // The animate flag is ignored; the login screen is replaced by the loading screen.
        showLoadingFragment();
    }

    @Override
    public void displayLoginError(String errorMsg) {
        // The login screen's loading state is cleared first, so the form is usable again after the
        // alert.
        loginFragment.clearLoading();
        AlertHelper.displayAlertMessage(this, errorMsg);
    }

    @Override
    public void displayLoading() {
        showLoadingFragment();
    }

    @Override
    public void displayCenter(MediaSource[] mediaSources, User user, CenterInfo[] centers, String currentCenterID, boolean isAdmin) {
        // With three centers hasMultipleCenters is true; with one it is false; center is null when
        // currentCenterID is not in the list.
        CenterInfo center = getCenterInfoById(centers, currentCenterID);
        // The center chooser appears only when there is more than one center.
        showHomeFragment(center, user, mediaSources, isAdmin, centers.length > 1);
    }

    @Override public void displayCenterWithNetworkError(User user, CenterInfo[] centers, String currentCenterID, boolean isAdmin) {
        CenterInfo center = getCenterInfoById(centers, currentCenterID);
        // Same center lookup and multiple-center rule as displayCenter, but without media sources.
        showHomeFragmentWithNetworkError(center, user, isAdmin, centers.length > 1);
    }

    @Override public void displayCenterPickerWithCenters(CenterInfo[] centers, String currentCenterID) {
        openSelectCenters(centers, currentCenterID);
    }

    @Override
    public void dismissCentersPicker(boolean animate) {
        // The animate flag is ignored.
        dismissCenters();
    }

    // END LoginStateManager.Delegate interface

    private void clearCache() {
        // Evicts every entry of the disk cache created for this context.
        DiskCache diskCache = new DiskCache(this);
        diskCache.evictAll();
    }
}
