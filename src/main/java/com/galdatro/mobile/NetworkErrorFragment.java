/*
 * Shows an error message with a retry button and forwards taps to a NetworkErrorListener. The
 * message travels through the fragment arguments under errorMessageKey: newInstance writes it,
 * onAttach reads it, and onCreateView hands it to NetworkErrorView.setUp, using "Error" when it is
 * null. The listener is not part of the arguments and must be set with setListener; after the
 * system recreates the fragment it is null until set again.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class NetworkErrorFragment extends Fragment {

    /**
     * May be null; retry taps are then dropped.
     */
    private NetworkErrorListener listener;

    public interface NetworkErrorListener {
        void onNetworkErrorRetryPressed();
    }

    public static NetworkErrorFragment newInstance(String errorMessage) {

        NetworkErrorFragment networkErrorFragment = new NetworkErrorFragment();

        final Bundle args = new Bundle(1);
        args.putString(errorMessageKey, errorMessage);
        networkErrorFragment.setArguments(args);
        return networkErrorFragment;
    }

    static String errorMessageKey = "errorMessage";
    private String errorMessage;

    public void setListener(NetworkErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so the message is present before onCreateView runs.
        this.errorMessage = getArguments().getString(errorMessageKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_error, container, false);

        NetworkErrorView view = rootView.findViewById(R.id.network_error_view);
        String messageToDisplay = this.errorMessage != null ? this.errorMessage : "Error";
        view.setUp(messageToDisplay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after the view is built still receives
                // the tap.
                if (listener != null) {
                    listener.onNetworkErrorRetryPressed();
                }
            }
        });

        return rootView;
    }
}
