/*
 * Shows the camera list for one center. Arguments from newInstance are unpacked in onAttach into
 * fields and a media client. onResume then either shows the center's stored error or starts a
 * throttler that asks the media client for cameras, and onPause stops it. Each throttler result
 * lands in showCameras, which fills the list through an ImageListAdapter or falls back to
 * showCenterError. Both switch visibility between the list, the loading spinner and the error box
 * on the UI thread, and tapping a row replaces this fragment with a CameraPagerFragment opened at
 * that camera.
 */
package com.galdatro.mobile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.time.Time;
import com.galdatro.common.time.TimeImpl;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.util.FragTransactionUtil;

public class CameraListFragment extends Fragment {
    private CameraPagerFragment frag;
    private CenterInfo center;
    private MediaSource[] mediaSources;
    private boolean isAdmin;
    private String accessToken;
    private MediaClient mediaClient;
    private Time time = TimeImpl.create();
    /**
     * The throttler shares the fragment's clock, and its second argument works out to 1000 * 10 =
     * 10000; it is started from onResume and stopped in onPause, so it only runs between those two
     * calls.
     */
    private ThrottlerImpl<MediaResponse.Camera[]> throttler = new ThrottlerImpl<>(time, 1000 * 10);

    /**
     * These lookups search the inflated layout on each call and need the fragment's view to exist,
     * so they only work between onCreateView and the view's destruction.
     */
    LinearLayout getErrorContainer() {
        return getView().findViewById(R.id.camera_list_error_container);
    }

    TextView getErrorMessageView() {
        return getView().findViewById(R.id.camera_list_error_message);
    }

    ListView getCameraListView() {
        return getView().findViewById(R.id.camera_list_view);
    }

    ProgressBar getCameraListLoadingIndicator() {
        return getView().findViewById(R.id.camera_list_loading_indicator);
    }

    /**
     * Packs the four values into the arguments bundle so they survive fragment re-creation;
     * onAttach reads them back under the same keys.
     */
    public static CameraListFragment newInstance(CenterInfo center, MediaSource[] mediaSources, boolean isAdmin, String accessToken) {
        CameraListFragment f = new CameraListFragment();

        Bundle args = new Bundle(4);
        args.putSerializable("center", center);
        args.putSerializable("mediaSources", mediaSources);
        args.putBoolean("isAdmin", isAdmin);
        args.putString("accessToken", accessToken);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments(); // Assumes that CenterInfo is Serializable.
        this.center = (CenterInfo) args.getSerializable("center");
        this.mediaSources = (MediaSource[]) args.getSerializable("mediaSources");
        this.isAdmin = args.getBoolean("isAdmin");
        this.accessToken = args.getString("accessToken");
        // A null source array is replaced by an empty one only for the client factory; the field
        // itself stays null and is later passed to the pager fragment as is. center must be
        // non-null here because its id is read unconditionally.
        MediaSource[] safeMediaSources = this.mediaSources == null ? new MediaSource[0] : this.mediaSources;
        mediaClient = ClientFactory.getMediaClient(context, safeMediaSources, center.getId(), accessToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);

        ListView cameraListView = view.findViewById(R.id.camera_list_view);
        // The footer is inflated against the list for its layout params, then added with
        // isSelectable false, so tapping it never reaches the item click listener set in
        // showCameras.
        View accessDeviceFooter = inflater.inflate(R.layout.camera_list_access_footer, cameraListView, false);
        cameraListView.addFooterView(accessDeviceFooter, null, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A center that already carries error info never starts the throttler; its message is
        // shown instead and no camera request is made.
        if (center.getErrorInfo() != null) {
            showCenterError(center.getErrorInfo().getMessage());
        } else {
            startCameraThrottler();
        }
    }

    @Override
    public void onPause() {
        // The throttler is stopped on every pause and started again by the next onResume, unless
        // the center has an error by then.
        throttler.stop();
        super.onPause();
    }

    void startCameraThrottler() {
        throttler.start(
                callback -> mediaClient.getCameras(new MediaClient.MediaResponseHandler<MediaResponse.Camera[]>() {
                    @Override
                    public void handleResponse(MediaResponse.Camera[] cameras) {
                        callback.onResult(cameras);
                    }
                    @Override
                    public void handleError(MediaClientError error) {
                        callback.onError(new Throwable(error.getErrorMessage()));
                    }
                    @Override
                    public void handleActionableError(MediaClientError error) {
                        callback.onError(new Throwable(error.getErrorMessage()));
                    }
                }),
                new Throttler.ThrottlerCallback<MediaResponse.Camera[]>() {

                    @Override
                    public void onResult(MediaResponse.Camera[] cameras) {
                        showCameras(cameras);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On any failure the media client is reset before the message is shown in
                        // the error box.
                        mediaClient.reset();
                        showCenterError(error.getMessage());
                    }
                });

    }

    void showCameras(final MediaResponse.Camera[] cameras) {
        // A null or empty array is shown as the no-cameras message in the error box rather than as
        // an empty list.
        if (cameras == null || cameras.length == 0) {
            String message = getString(R.string.no_cameras_message);
            showCenterError(message);
        } else {
            // UI changes are posted with runOnUiThread so they apply whichever thread delivers the
            // throttler result; each call builds a new adapter and click listener from the latest
            // array.
            getActivity().runOnUiThread(() -> {
                getCameraListLoadingIndicator().setVisibility(View.GONE);
                getErrorContainer().setVisibility(View.GONE);
                ListView cameraListView = getCameraListView();
                cameraListView.setVisibility(View.VISIBLE);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.thumbnail_placeholder, null);
                ImageListAdapter adapter = new ImageListAdapter(getActivity(), mediaClient, cameras, drawable);
                cameraListView.setAdapter(adapter);

                cameraListView.setOnItemClickListener((parent, view, position, id) -> {
                    // No header view is added to this list, and the only footer is not selectable,
                    // so position indexes cameras directly: a tap at position 2 opens the pager on
                    // cameras[2]. The pager receives the raw mediaSources field, which may be
                    // null.
                    frag = CameraPagerFragment.newInstance(cameras, position, isAdmin, mediaSources, center.getId(), accessToken);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    FragTransactionUtil.replaceWithSlideAnimation(fragmentTransaction, frag, "camera");
                });
            });
        }
    }

    void showCenterError(final String error) {
        // Hides the list and spinner and shows the message box; used both for request errors and
        // for the no-cameras message.
        getActivity().runOnUiThread(() -> {
            getCameraListView().setVisibility(View.GONE);
            getCameraListLoadingIndicator().setVisibility(View.GONE);
            getErrorContainer().setVisibility(View.VISIBLE);
            getErrorMessageView().setText(error);
        });
    }
}
