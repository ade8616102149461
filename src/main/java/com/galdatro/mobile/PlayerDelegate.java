/*
 * Callbacks a player uses to report errors during playback, errors from actions, and the start of
 * playback.
 */
package com.galdatro.mobile;

import com.galdatro.mobile.api.MediaClientError;

public interface PlayerDelegate {
    void playerReceivedError(MediaClientError error);
    void playerReceivedActionError(MediaClientError error);
    void playerStarted();
}
