/*
 * A login state holding both the targeted center ID and the session built from a login response
 * (access token, centers, user, admin flag). It is used while starting a session, during an active
 * session and while selecting a center. It is parceled as the base value, then the ID, then the
 * session info, and the Parcel constructor reads them back in the same order.
 */
package com.galdatro.mobile.state;

import android.os.Parcel;

class LoginStateWithSelectedCenterIDAndSessionInfo extends LoginState {
    private String selectedCenterID;

    public String getSelectedCenterID() {
        return selectedCenterID;
    }

    /**
     * The same object is passed along as the state changes within a session; only a new login
     * builds a new one.
     */
    private SessionInfo sessionInfo;

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public LoginStateWithSelectedCenterIDAndSessionInfo(LoginStateValue value, String selectedCenterID,
                                                        SessionInfo sessionInfo) {
        super(value);
        this.selectedCenterID = selectedCenterID;
        this.sessionInfo = sessionInfo;
    }

    public static final Creator<LoginStateWithSelectedCenterIDAndSessionInfo> CREATOR = new Creator<LoginStateWithSelectedCenterIDAndSessionInfo>() {
        @Override
        public LoginStateWithSelectedCenterIDAndSessionInfo createFromParcel(Parcel in) {
            return new LoginStateWithSelectedCenterIDAndSessionInfo(in);
        }

        @Override
        public LoginStateWithSelectedCenterIDAndSessionInfo[] newArray(int size) {
            return new LoginStateWithSelectedCenterIDAndSessionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.selectedCenterID);
        // SessionInfo is itself Parcelable; readParcelable uses its class loader to load the class
        // recorded here.
        dest.writeParcelable(this.sessionInfo, flags);
    }

    protected LoginStateWithSelectedCenterIDAndSessionInfo(Parcel in) {
        super(in);
        this.selectedCenterID = in.readString();
        this.sessionInfo = in.readParcelable(SessionInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
