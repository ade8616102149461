/*
 * Login flow states. LoginState writes their ordinals into parcels, so their order matters.
 */
package com.galdatro.mobile.state;

enum LoginStateValue {
    Initial,
    DisplayingLogin,
    AttemptingResumedLoginWithSelectedCenterID,
    AttemptingResumedLogin,
    AttemptingManualLogin,
    AttemptingSessionStartFromResume,
    ActiveSession,
    SelectingCenter
}
