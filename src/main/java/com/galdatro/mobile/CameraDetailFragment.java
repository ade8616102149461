/*
 * Shows one camera's live view, either as HLS video in a player view or as JPG images in an image
 * view, with a progress bar and an error area in the same layout. newInstance packs the camera,
 * media sources, center id, admin flag and access token into arguments that onAttach reads back.
 * The first resume lazily builds a CameraHandler whose delegate callbacks swap which view is
 * visible. Visibility hints and lifecycle calls then resume, pause or stop that same handler. An
 * error either ends in a message or, when actionable, offers a button that calls the error's
 * action endpoint and retries.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.player.CameraHandler;

public class CameraDetailFragment extends Fragment {

  private static String playerTimeoutErrorMessage = "Camera playback failed due to timeout.";

  /**
   * These lookups use getView(), so they work only between onCreateView and the destruction of the
   * view.
   */
  private TouchImageView getImageView() {
    return getView().findViewById(R.id.image);
  }

  private PlayerView getVideoView() {
    return getView().findViewById(R.id.video_view);
  }

  private ProgressBar getProgressBar() {
    return getView().findViewById(R.id.progress_bar);
  }

  private TextView getErrorMessageView() {
    return getView().findViewById(R.id.error_message);
  }

    private Button getErrorButton() {
        return getView().findViewById(R.id.error_submit_button);
    }

  /**
   * onPlayerWidthChange may receive null when no player has started. onMetadataRefreshNeeded is
   * sent whenever an actionable error appears or its action succeeds.
   */
  public interface CameraDetailListener {
    void onPlayerWidthChange(Integer width);
    void onMetadataRefreshNeeded();
  }

  private MediaSource[] mediaSources;
  private String centerId;
  private MediaResponse.Camera camera;
  private boolean isAdmin;
  private String accessToken;

  private CameraDetailListener listener;
  private CameraHandler cameraHandler;

  /**
   * Null until the handler's first playbackStarted callback; it picks which view
   * getActivePlayerWidth measures.
   */
  private CameraHandler.PlayerType activePlayer;

  public static final CameraDetailFragment newInstance(
      MediaSource[] mediaSources,
      String centerId,
      MediaResponse.Camera camera,
      boolean isAdmin,
      String accessToken) {
    final CameraDetailFragment f = new CameraDetailFragment();

    final Bundle args = new Bundle(4);
    args.putSerializable("mediaSources", mediaSources);
    args.putString("centerId", centerId);
    args.putSerializable("camera", camera);
    args.putBoolean("isAdmin", isAdmin);
    args.putString("accessToken", accessToken);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The fragment must come from newInstance; otherwise getArguments() is null and this fails.
    Bundle args = getArguments();

    this.mediaSources = (MediaSource[]) args.getSerializable("mediaSources");
    this.centerId = args.getString("centerId");
    this.camera = (MediaResponse.Camera) args.getSerializable("camera");
    this.isAdmin = args.getBoolean("isAdmin");
    this.accessToken = args.getString("accessToken");
  }

  /**
   * This is meant to indicate that this fragment should be retained despite its containing
   * activity's onDestroy method being called when its configuration changes.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Because the instance survives recreation, cameraHandler and the argument fields carry over,
    // and ensureCameraHandler keeps reusing the same handler.
    setRetainInstance(true);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TrackerHelper.trackScreen(getActivity(), "Camera Detail");

    View result = inflater.inflate(R.layout.dialog_camera_detail, container, false);

    // One listener serves both views, so a layout change in either re-reports the active player's
    // width.
    View.OnLayoutChangeListener playerListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        playerSizeChanged();
      }
    };

    result.findViewById(R.id.video_view).addOnLayoutChangeListener(playerListener);
    result.findViewById(R.id.image).addOnLayoutChangeListener(playerListener);

    return result;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getErrorButton().setText("Continue");
    // The error area starts hidden and is shown only by displayError or showPlayerActionableError.
    hideErrorButton();
    hideErrorMessageView();

    getVideoView().setUseController(false);

    // A placeholder drawable fills the image view before any playback.
    getImageView().setImageDrawable(getResources().getDrawable(R.drawable.abc_btn_borderless_material));
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();

    // A fragment not marked visible waits for setUserVisibleHint(true) before starting playback.
    if (getUserVisibleHint()) {
      resumeHandler();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();

    // The handler is stopped but kept, so the next resume restarts the same instance.
    if (cameraHandler != null) {
      cameraHandler.stop();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // Before the fragment is added, the hint is only recorded, and onResume then acts on it.
    if (isAdded()) {
      if (isVisibleToUser) {
        resumeHandler();
      } else {
        if (cameraHandler != null) {
          cameraHandler.pause();
        }
      }
    }
  }

  public void setListener(CameraDetailListener listener) {
    this.listener = listener;
  }

  private void playerSizeChanged() {
    // Widths are not reported while the fragment is not marked visible.
    if (listener != null && getUserVisibleHint()) {
      listener.onPlayerWidthChange(getActivePlayerWidth());
    }
  }

  public Integer getActivePlayerWidth() {
    if (isAdded() && getView() != null) {
      // HLS measures the video surface, and JPG uses the image view's image width truncated to
      // int. Any other state returns null.
      if (activePlayer == CameraHandler.PlayerType.HLS) {
        return getVideoView().getVideoSurfaceView().getWidth();
      } else if (activePlayer == CameraHandler.PlayerType.JPG) {
        return (int) getImageView().getImageWidth();
      }
    }

    return null;
  }

  public void showVideoView() {
    getVideoView().setVisibility(View.VISIBLE);
  }

  public void hideVideoView() {
    getVideoView().setVisibility(View.GONE);
  }

  private void showImageView() {
    getImageView().setVisibility(View.VISIBLE);
  }

  private void hideImageView() {
    getImageView().setVisibility(View.GONE);
  }

  private void showProgressBar() {
    getProgressBar().setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    getProgressBar().setVisibility(View.GONE);
  }

    private void showErrorButton() {
      getErrorButton().setVisibility(View.VISIBLE);
    }

    private void hideErrorButton() {
      getErrorButton().setVisibility(View.GONE);
    }

    private void showErrorMessageView() {
      getErrorMessageView().setVisibility(View.VISIBLE);
    }

    private void hideErrorMessageView() {
      getErrorMessageView().setVisibility(View.GONE);
    }

  private void showErrorMessageViewWithMessage(String message) {
    getErrorMessageView().setText(message);
    showErrorMessageView();
    hideErrorButton();
  }

  /**
   * listener must be set before an actionable error arrives, since it is called here without a
   * null check.
   */
  private void showPlayerActionableError(final MediaClient mediaClient, final MediaClientError mediaClientError) {
    listener.onMetadataRefreshNeeded();
    getErrorMessageView().setText(mediaClientError.getErrorMessage());
    hideImageView();
    hideVideoView();
    showErrorMessageView();
    showErrorButton();

      getErrorButton().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              hideErrorButton();
              hideErrorMessageView();
              // Success asks for a metadata refresh and resumes the handler. Either kind of
              // failure re-enters this method with the new error, so the user can retry again.
              mediaClient.performAction(mediaClientError.getActionEndpoint(), new MediaClient.MediaResponseHandler<Void>() {
                  public void handleResponse(Void response) {
                      listener.onMetadataRefreshNeeded();
                      cameraHandler.resume();
                  }

                  public void handleError(MediaClientError error) {
                      showPlayerActionableError(mediaClient, error);
                  }

                  public void handleActionableError(MediaClientError error) {
                      showPlayerActionableError(mediaClient, error);
                  }
              });
          }
      });
  }

  /**
   * A terminal error: both players and the progress bar are hidden and only the message shows,
   * without the Continue button.
   */
  private void displayError(String errorMessage) {
    hideImageView();
    hideVideoView();
    hideProgressBar();
    showErrorMessageViewWithMessage(errorMessage);
  }

  public void stopHandler() {
    if (cameraHandler != null) {
      cameraHandler.stop();
    }
  }

  public void resumeHandler() {
    // The progress bar stays visible until playbackStarted or an error callback hides it.
    showProgressBar();
    ensureCameraHandler();
    cameraHandler.resume();
  }

  private void ensureCameraHandler() {
    // The handler is built once, so the HLS preference read below applies only when it is first
    // created.
    if (cameraHandler != null) return;

    UIThreadMarshaller marshaller = UIThreadMarshaller.getInstance(getActivity());

    Preferences preferences = new Preferences(getActivity());
    CameraHandler.CameraHandlerMode mode = preferences.getHLSEnabled() ? CameraHandler.CameraHandlerMode.HLS : CameraHandler.CameraHandlerMode.JPG;

    // The same client serves the handler and the actionable-error retry in
    // showPlayerActionableError.
    final MediaClient mediaClient = ClientFactory.getMediaClient(getContext(), mediaSources, centerId, accessToken);

    cameraHandler = new CameraHandler(
        getContext(),
        mediaClient,
        accessToken,
        marshaller,
        camera,
        mode,
        new CameraHandler.CameraHandlerDelegate() {
          @Override
          public void playbackStarted(CameraHandler.PlayerType playerType) {
            // activePlayer is set before playerSizeChanged runs below, so the reported width comes
            // from the newly shown view.
            activePlayer = playerType;

            hideErrorButton();
            hideErrorMessageView();
            hideProgressBar();

            if (playerType == CameraHandler.PlayerType.HLS) {
              hideImageView();
              showVideoView();
            } else if (playerType == CameraHandler.PlayerType.JPG) {
              hideVideoView();
              showImageView();
            }

            playerSizeChanged();
          }

          @Override
          public void playbackTimedOut() {
            displayError(playerTimeoutErrorMessage);
          }

          @Override
          public void receivedError(MediaClientError error) {
            displayError(error.getErrorMessage());
          }

          @Override
          public void receivedActionError(MediaClientError error) {
            // Unlike the other errors, this path keeps the Continue button so the user can trigger
            // the error's action.
            hideProgressBar();
            showPlayerActionableError(mediaClient, error);
          }

          @Override
          public Object getVideoViewForHLS() {
            return getVideoView();
          }

          @Override
          public ImageView getImageViewForJPG() {
            return getImageView();
          }
        });
  }

}
