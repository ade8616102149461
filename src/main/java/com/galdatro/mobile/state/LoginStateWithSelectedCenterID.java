/*
 * A login state that also remembers the center ID chosen before a resumed login. It is parceled as
 * the base state value followed by the ID string.
 */
package com.galdatro.mobile.state;

import android.os.Parcel;

class LoginStateWithSelectedCenterID extends LoginState {
    private String selectedCenterID;

    public String getSelectedCenterID() {
        return selectedCenterID;
    }

    public LoginStateWithSelectedCenterID(LoginStateValue value, String selectedCenterID) {
        super(value);
        this.selectedCenterID = selectedCenterID;
    }

    public static final Creator<LoginStateWithSelectedCenterID> CREATOR =
        new Creator<LoginStateWithSelectedCenterID>() {
            @Override
            public LoginStateWithSelectedCenterID createFromParcel(Parcel in) {
                return new LoginStateWithSelectedCenterID(in);
            }

            @Override
            public LoginStateWithSelectedCenterID[] newArray(int size) {
                return new LoginStateWithSelectedCenterID[size];
            }
        };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel, because the Parcel constructor reads the base value
        // first and then this string. A null ID comes back as null.
        dest.writeString(this.selectedCenterID);
    }

    protected LoginStateWithSelectedCenterID(Parcel in) {
        super(in);
        this.selectedCenterID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
