/*
 * Builds the signed-in home screen: a toolbar, the center's name with an optional selector, a
 * settings button, and a child container holding either the camera list or a network-error panel.
 * Its data (center, user, media sources, access token, flags) arrives as bundle arguments and is
 * read back in onAttach, where the host activity is also taken as the HomeFragmentDelegate.
 * onResume refills the container each time the fragment resumes. Center selection, retry and
 * logout go to the delegate. Settings opens as a separate fragment in the activity's manager and
 * reports logout back through this class.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.client.api.models.User;
import com.galdatro.mobile.util.FragTransactionUtil;
import com.galdatro.mobile.util.Versions;

public class HomeFragment extends Fragment implements SettingsFragment.SettingsListener, NetworkErrorFragment.NetworkErrorListener {

    /**
     * Bundle arguments are read back in onAttach, the network-error flag among them, so a fragment
     * that the framework recreates keeps it.
     */
    public static HomeFragment newInstance(CenterInfo center, User user, MediaSource[] mediaSources, String accessToken, boolean isAdmin, boolean hasMultipleCenters) {
        // The constructor sets networkError to false and the bundle leaves out that key, so
        // onAttach also reads false.
        HomeFragment fragment = new HomeFragment(false);
        Bundle args = new Bundle(7);
        args.putSerializable("center", center);
        args.putSerializable("user", user);
        args.putSerializable("mediaSources", mediaSources);
        args.putString("accessToken", accessToken);
        args.putBoolean("isAdmin", isAdmin);
        args.putBoolean("hasMultipleCenters", hasMultipleCenters);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No media sources are stored here. onAttach reads null for that key, but with the flag set,
     * onResume never builds the camera list.
     */
    public static HomeFragment newInstanceWithNetworkError(CenterInfo center, User user, String accessToken, boolean isAdmin, boolean hasMultipleCenters) {
        HomeFragment fragment = new HomeFragment(true);
        Bundle args = new Bundle(5);
        args.putSerializable("center", center);
        args.putSerializable("user", user);
        args.putString("accessToken", accessToken);
        args.putBoolean("isAdmin", isAdmin);
        args.putBoolean("hasMultipleCenters", hasMultipleCenters);
        // The flag also goes in the bundle because onAttach overwrites the field from the bundle;
        // this keeps it true, including after the framework recreates the fragment.
        args.putBoolean("networkError", true);
        fragment.setArguments(args);
        return fragment;
    }

    private CenterInfo center;
    private User user;
    private MediaSource[] mediaSources;
    private String accessToken;

    private HomeFragmentDelegate delegate;
    private boolean isAdmin;
    private boolean hasMultipleCenters;
    /**
     * When true, the error panel is shown instead of the camera list. Any value set by the
     * constructor is replaced from the bundle in onAttach.
     */
    private boolean networkError;

    /**
     * The framework recreates a restored fragment through this empty constructor.
     */
    public HomeFragment() {
        super();
    }

    public HomeFragment(boolean networkError) {
        super();
        this.networkError = networkError;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Every field is refilled from the arguments on each attach, so the bundle, not the
        // constructor, decides the final state.
        center = (CenterInfo) args.getSerializable("center");
        user = (User) args.getSerializable("user");
        mediaSources = (MediaSource[]) args.getSerializable("mediaSources");
        accessToken = args.getString("accessToken");
        isAdmin = args.getBoolean("isAdmin");
        hasMultipleCenters = args.getBoolean("hasMultipleCenters");
        networkError = args.getBoolean("networkError");
        // The host activity must implement HomeFragmentDelegate, or this cast throws
        // ClassCastException.
        delegate = (HomeFragmentDelegate) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child container is replaced on every resume, so coming back from settings or another
        // screen rebuilds the camera list from the stored arguments.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (!networkError) {
            transaction.replace(R.id.camera_list_container, CameraListFragment.newInstance(center, mediaSources, isAdmin, accessToken));
        } else {
            NetworkErrorFragment fragment = NetworkErrorFragment.newInstance(getString(R.string.network_error_message_generic));
            // Registering this fragment as the listener sends a retry tap to
            // onNetworkErrorRetryPressed and from there to the delegate.
            fragment.setListener(this);
            transaction.replace(R.id.camera_list_container, fragment);
        }
        transaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, parent, false);

        Toolbar toolbar = root.findViewById(R.id.wmg_toolbar);
        ToolbarHelper.setUpToolbar(getActivity(), toolbar, false);

        LinearLayout centerSelector = root.findViewById(R.id.center_selector);
        ImageView chevron = root.findViewById(R.id.center_selector_chevron);
        TextView selectedCenterName = root.findViewById(R.id.center_selector_selected_name);
        // center is set in onAttach, which runs before onCreateView, so it is available here.
        selectedCenterName.setText(center.getName());

        // The chevron and click handler appear only when the user has more than one center. With a
        // single center the selector is a plain label.
        if (hasMultipleCenters) {
            chevron.setVisibility(View.VISIBLE);
            centerSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onSelectCenterPressed();
                }
            });
        } else {
            chevron.setVisibility(View.GONE);
        }

        ImageButton settingsButton = root.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySettingsFragment();
            }
        });

        return root;
    }

    public void displaySettingsFragment() {
        // Support details (username, app version, Android version, device name) are gathered at
        // the moment of the tap and passed to the settings screen.
        String version = Versions.getAppVersion(getContext());
        SupportInfo supportInfo = new SupportInfo(user.getUsername(), version, Versions.getAndroidVersion(), Versions.getDeviceName());

        SettingsFragment settingsFragment = SettingsFragment.newInstance(supportInfo, user, center, isAdmin, accessToken);
        // Registering this fragment as the listener sends logout from settings through
        // onLogoutPressed to the delegate.
        settingsFragment.setListener(this);
        // The transaction comes from the activity's fragment manager, so settings sits at activity
        // level under the tag "settings", not inside this fragment's child container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        FragTransactionUtil.replaceWithSlideAnimation(transaction, settingsFragment, "settings");
    }

    private void logout() {
        delegate.onLogoutPressed();
    }

    @Override
    public void onLogoutPressed() {
        logout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home item pops the activity's back stack. The call still goes to the
        // superclass for its return value.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onNetworkErrorRetryPressed() {
        delegate.onNetworkErrorRetryPressed();
    }

    public interface HomeFragmentDelegate {
        public void onSelectCenterPressed();

        public void onNetworkErrorRetryPressed();

        public void onLogoutPressed();
    }
}
