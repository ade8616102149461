/*
 * Pages through a fixed array of cameras, with one CameraDetailFragment per page built by the
 * inner adapter, and overlays a title bar, an optional per-camera message and a remaining-time
 * badge. onResume starts a MetadataService, built on the first resume and reused, whose delegate
 * fades the badge in or out. It also blocks screenshots for non-admin users and goes full screen
 * in landscape; onPause stops the service and onStop undoes the screenshot and full-screen
 * changes. Detail pages call back through CameraDetailListener to resize the overlay to the
 * player's width or to restart the metadata service, and scrolling keeps the title and message in
 * step with the current page.
 */
package com.galdatro.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.time.Time;
import com.galdatro.common.time.TimeImpl;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.api.MetadataService;
import com.galdatro.mobile.util.Logging;

public class CameraPagerFragment extends Fragment implements CameraDetailFragment.CameraDetailListener {

    /**
     * Bundle keys shared by newInstance and onAttach; a key changed in one place must be changed
     * in the other.
     */
    private static String camerasKey = "cameras";
    private static String currentPositionKey = "currentPosition";
    private static String isAdminKey = "isAdmin";
    private static String mediaSourcesKey = "mediaSources";
    private static String centerIdKey = "centerId";
    private static String accessTokenKey = "accessToken";
    /**
     * Duration of each badge fade in either direction, in milliseconds.
     */
    private static long REMAINING_TIME_FADE_DURATION_MILLIS = 1000;
    private CameraPagerAdapter pagerAdapter;
    private ViewPager pager;
    private boolean isAdmin;
    private MediaResponse.Camera[] cameras;
    private int currentPosition;
    private MediaSource[] mediaSources;
    private String centerId;
    private String accessToken;

    private MetadataService metadataService;

    /**
     * Returns null instead of failing when the view is not yet created or already destroyed, so
     * every accessor below can also return null.
     */
    private View getViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    private LinearLayout getRemainingTimeContainer() {
        return (LinearLayout) getViewById(R.id.remaining_time_container);
    }

    private TextView getRemainingTimeTextView() {
        return (TextView) getViewById(R.id.remaining_time_text);
    }

    private TextView getTitleView() {
        return (TextView) getViewById(R.id.camera_name_title);
    }

    private RelativeLayout getOverlayContainer() {
        return (RelativeLayout) getViewById(R.id.video_overlay_container);
    }

    private LinearLayout getCameraMessageContainer() {
        return (LinearLayout) getViewById(R.id.camera_message_container);
    }
    private TextView getCameraMessageTextView() {
        return (TextView) getViewById(R.id.camera_message);
    }
    /**
     * Stores everything the pager and its detail pages need in the arguments so the fragment can
     * be re-created from them; cameras and mediaSources go in as Serializable arrays.
     */
    public static CameraPagerFragment newInstance(MediaResponse.Camera[] cameras, int currentPosition, boolean isAdmin, MediaSource[] mediaSources, String centerId, String accessToken) {
        CameraPagerFragment f = new CameraPagerFragment();
        Bundle args = new Bundle(5);
        args.putSerializable(camerasKey, cameras);
        args.putInt(currentPositionKey, currentPosition);
        args.putBoolean(isAdminKey, isAdmin);
        args.putSerializable(mediaSourcesKey, mediaSources);
        args.putString(centerIdKey, centerId);
        args.putString(accessTokenKey, accessToken);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        // cameras must come back non-null, because the adapter's count and getCurrentCamera both
        // index into it.
        cameras = (MediaResponse.Camera[]) args.getSerializable(camerasKey);
        currentPosition = args.getInt(currentPositionKey);
        isAdmin = args.getBoolean(isAdminKey);
        mediaSources = (MediaSource[]) args.getSerializable(mediaSourcesKey);
        centerId = args.getString(centerIdKey);
        accessToken = args.getString(accessTokenKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        TrackerHelper.trackScreen(getActivity(), "Camera Pager");

        View view = inflater.inflate(R.layout.fragment_camerapager, container, false);

        pager = view.findViewById(R.id.viewpager);
        pager.setPageMarginDrawable(R.color.black);

        pagerAdapter = new CameraPagerAdapter(getChildFragmentManager());
        pagerAdapter.setCameraDetailListener(this);

        pager.setAdapter(pagerAdapter);
        // The starting page is set after the adapter is attached, so currentPosition must lie in
        // 0..cameras.length-1; the title below is read from that page.
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while a swipe is in progress, so the title and message switch
                // as soon as the pager's current item changes rather than waiting for page
                // selection.
                updateTextViews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {}
        });

        // The initial title is set through the inflated view directly, because getTitleView goes
        // through getView, which is still null inside onCreateView.
        MediaResponse.Camera camera = getCurrentCamera();
        TextView title = view.findViewById(R.id.camera_name_title);
        title.setText(camera.getName());
        TextView closeButton = view.findViewById(R.id.back_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseTapped();
            }
        });

        return view;
    }

    public static CameraListFragment newInstance() {
        return new CameraListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The service is started on every resume and stopped on every pause; the instance itself
        // is created only on the first resume.
        setUpAndStartMetadataService();

        // Non-admin users get FLAG_SECURE on the window while this screen is resumed, which blocks
        // screenshots and screen recording; onStop clears it again.
        if (!isAdmin) {
            disableScreenCapture();
        }

        // Orientation is also checked on resume, not only in onConfigurationChanged, so the screen
        // is already full screen when the fragment comes back in landscape.
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        stopMetadataService();
    }

    /**
     * Clearing FLAG_SECURE and the full-screen flags here matters because they are set on the
     * activity's window, which outlives this fragment.
     */
    @Override public void onStop() {
        super.onStop();

        // Manually re-enable screenshots.
        if (!isAdmin) {
            enableScreenCapture();
        }

        exitFullScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached when the activity handles orientation changes itself; landscape hides the
        // status and navigation bars, and any other orientation restores them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else{
            exitFullScreen();
        }
    }

    private void fitOverlayWithinPlayerWidth(final Integer playerWidth) {

        // The listener may fire after the fragment is detached or its view is gone; in that case
        // nothing is changed.
        if (isAdded() == false || getView() == null) {
            return;
        }

        final RelativeLayout overlay = getOverlayContainer();
        RelativeLayout.LayoutParams overlayLayoutParams = (RelativeLayout.LayoutParams)overlay.getLayoutParams();
        // The overlay takes the player's width only when it is positive and narrower than the
        // fragment's view. For example, a 900 px player in a 1080 px view gives the overlay 900
        // px, while null, 0 or 1200 px make it MATCH_PARENT.
        if (playerWidth != null && playerWidth > 0 && playerWidth < getView().getWidth()) {
            overlayLayoutParams.width = playerWidth;
        } else {
            overlayLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // The width is written into the view's own params object at once, but setLayoutParams is
        // posted with no delay to the calling thread's looper, so the relayout it requests happens
        // after this call returns.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                overlay.setLayoutParams(overlayLayoutParams);
            }
        }, 0);
    }

     @Override
    public void onPlayerWidthChange(Integer width) {
        fitOverlayWithinPlayerWidth(width);
    }

     @Override
    public void onMetadataRefreshNeeded() {
        // metadataService must already exist from onResume, as it is used here without a null
        // check; the restart is a plain stop followed by start.
        metadataService.stopService();
        metadataService.startService();
    }

    private MediaResponse.Camera getCurrentCamera() {
        // The pager's current item is a valid index because the adapter's count equals
        // cameras.length.
        return cameras[pager.getCurrentItem()];
    }

    private void updateTextViews() {
        TextView title = getTitleView();
        MediaResponse.Camera camera = getCurrentCamera();
        if (title != null && camera != null) {
            title.setText(camera.getName());
            TextView cameraMessageText = getCameraMessageTextView();
            LinearLayout cameraMessageContainer = getCameraMessageContainer();
            if (cameraMessageText != null && cameraMessageContainer != null) {
                String message = camera.getMessage();
                // A null or empty message hides the box and clears its text, so a page without a
                // message never shows text left from the previous page.
                if (message != null && !message.equals("")) {
                    cameraMessageText.setText(message);
                    cameraMessageContainer.setVisibility(View.VISIBLE);
                } else {
                    cameraMessageText.setText("");
                    cameraMessageContainer.setVisibility(View.GONE);
                }
            }
        }
    }

     private void onCloseTapped() {
        // popBackStack throws IllegalStateException once the fragment manager has saved its state;
        // that exception is swallowed, so a late tap simply does nothing.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        } catch (IllegalStateException error) {}
    }

    private void enterFullScreen(){
        // Sticky immersive mode hides the status and navigation bars and lets a swipe reveal them
        // only briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void exitFullScreen(){
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag on the decor view,
        // not only the full-screen ones.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void disableScreenCapture() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void enableScreenCapture() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void setUpAndStartMetadataService() {
        Logging.debug(getClass(), "setUpAndStartMetadataService");
        // The client and clock are built only for the first service; later resumes reuse that
        // service and the mediaSources, centerId and accessToken it was built with.
        if (metadataService == null) {
            // extract necessary dependencies
            MediaClient mediaClient = ClientFactory.getMediaClient(getContext(), mediaSources, centerId, accessToken);
            Time time = TimeImpl.create();

            // initialize service with dependencies and a delegate that shows the remaining time
            metadataService = new MetadataService(mediaClient, time, UIThreadMarshaller.getInstance(getContext()), new MetadataService.MetadataServiceDelegate() {
               @Override
               public void updateMetadata(MediaResponse.Metadata metadata) {
                   // Updates that arrive after the fragment is detached are dropped, since the
                   // badge helpers need the fragment's view and resources.
                   if (!isAdded()){
                        return;
                    }
                   // Metadata without a camera time hides the badge; otherwise the badge shows
                   // that time entry.
                   if (metadata != null && metadata.getCameraTime() != null) {
                        CameraPagerFragment.this.showRemainingTime(metadata.getCameraTime());
                   } else {
                       CameraPagerFragment.this.hideRemainingTime();
                   }
               }
            });
        }
        // begin service
        metadataService.startService();
    }

    public void stopMetadataService() {
        if (metadataService != null) {
            metadataService.stopService();
        }
    }
    /**
     * Fades the badge to the requested visibility. It is made visible at the start opacity first
     * so a fade-out can be seen, and the final visibility is applied when the animation ends. A
     * request matching the current visibility is ignored, unless a fade-out is still running.
     */
    private void animateRemainingTimeVisibility(final int visibility) {
        final LinearLayout remainingTimeContainer = getRemainingTimeContainer();
        // no op if visibility has not changed
        if (remainingTimeContainer == null || remainingTimeContainer.getVisibility() == visibility
                && (visibility != View.VISIBLE || remainingTimeContainer.getAlpha() == 1.0f))  {
            return;
        }

        // Fading in goes from alpha 0 to 1 and fading out from 1 to 0, both over
        // REMAINING_TIME_FADE_DURATION_MILLIS.
        final float initialOpacity = (visibility == View.VISIBLE) ? 0.0f : 1.0f;
        final float finalOpacity = (visibility == View.VISIBLE) ? 1.0f : 0.0f;

        // A fade still running ends here, applying its own final visibility before this one starts.
        remainingTimeContainer.animate().cancel();
        remainingTimeContainer.setVisibility(View.VISIBLE);
        remainingTimeContainer.setAlpha(initialOpacity);

        // A view's animator holds a single listener, so this one replaces any earlier fade's
        // listener and applies this call's requested visibility when the fade ends.
        remainingTimeContainer.animate()
                .alpha(finalOpacity)
                .setDuration(REMAINING_TIME_FADE_DURATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        remainingTimeContainer.setVisibility(visibility);
                    }
                });
    }

    private void showRemainingTime(final MediaResponse.MetadataInfo cameraTime) {
        // The fade is requested on every update but skipped once the badge is visible and fully
        // opaque, so repeated updates only refresh text, colour and click action.
        animateRemainingTimeVisibility(View.VISIBLE);
        TextView tv = getRemainingTimeTextView();
        if (tv.getText() != cameraTime.getSnippet()) {
            tv.setText(cameraTime.getSnippet());
        }
        // Urgent times are drawn in the alert yellow colour and others in white, and the colour is
        // set again on every update.
        if (cameraTime.getIsUrgent()) {
            tv.setTextColor(getResources().getColor(R.color.alertYellow));
        } else {
            tv.setTextColor(getResources().getColor(R.color.white));
        }

        // The click listener is replaced on every update, so tapping the badge shows the title and
        // description of the latest camera time.
        getRemainingTimeContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.displayAlertMessage(getActivity(), cameraTime.getTitle(), cameraTime.getDescription());
            }
        });
    }

    public void hideRemainingTime() {
        animateRemainingTimeVisibility(View.GONE);
    }

    /**
     * Feeds one CameraDetailFragment per camera to the pager, reading the outer fragment's arrays
     * and flags; FragmentStatePagerAdapter saves and destroys pages that move out of range and
     * rebuilds them through getItem.
     */
    public class CameraPagerAdapter extends FragmentStatePagerAdapter {

        private CameraDetailFragment.CameraDetailListener listener;

        CameraPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Set once in onCreateView with the outer fragment, which then receives player width
         * changes and metadata refresh requests from every page.
         */
        public void setCameraDetailListener(CameraDetailFragment.CameraDetailListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return cameras.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its position, so after
            // notifyDataSetChanged every page is destroyed and rebuilt through getItem.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a new page from cameras[position] and the outer fragment's sources,
            // center id, admin flag and token.
            CameraDetailFragment frag = CameraDetailFragment.newInstance(mediaSources, centerId, cameras[position], isAdmin, accessToken);

            // Pages start with the visibility hint false; the pager adapter marks a page visible
            // when it becomes the primary item.
            frag.setUserVisibleHint(false);

            // Set listener.
            frag.setListener(listener);

            return frag;

        }

    }
}
