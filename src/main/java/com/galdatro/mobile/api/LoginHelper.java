package com.galdatro.mobile.api;

import com.galdatro.common.models.LoginResponse;

/**
 * Logs a user in and reports the outcome to its listener.
 */
public interface LoginHelper {
    interface LoginHelperListener {
        void onLoginComplete(LoginResponse response);
        void onLoginError(Throwable error);
    }

    void performLogin(String username, String password);
}
