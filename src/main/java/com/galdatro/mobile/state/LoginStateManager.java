/*
 * Declares the login and center-selection flow. Callers send UI events (resume, submitted
 * credentials, opening the picker, switching center, leaving the picker, logging out), and the
 * implementation answers through a Delegate that shows loading, login, errors, a center screen or
 * the center picker. Delegate methods are output only; the manager chooses which one to call from
 * its current state.
 */
package com.galdatro.mobile.state;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.client.api.models.User;
import com.galdatro.mobile.credentials.Credentials;

public interface LoginStateManager {
    public void resume();

    public interface Delegate {
        public void displayLoading();
        public void displayLogin(boolean animate);
        
        public void displayLoginError(String message);
        public void displayCenter(MediaSource[] mediaSources,
                                  User user,
                                  CenterInfo[] allCenters,
                                  String selectedCenter,
                                  boolean isAdmin);

        /**
         * Used when the center's media sources could not be loaded, so no media source array is
         * passed.
         */
        public void displayCenterWithNetworkError(User user,
                                                  CenterInfo[] allCenters,
                                                  String selectedCenter,
                                                  boolean isAdmin);

        public void displayCenterPickerWithCenters(CenterInfo[] allCenters, String currentCenterID);
        public void dismissCentersPicker(boolean animate);

        public void dismissLogin(boolean animate);
    }

    public void attemptLoginWithCredentials(Credentials credentials);

    public void selectCenter();

    public void switchToCenterID(String centerID);

    public void logOut();

    // If the centers picker is being displayed, cancel and return to the currently selected center.
    public void centersPickExitTapped();
}
