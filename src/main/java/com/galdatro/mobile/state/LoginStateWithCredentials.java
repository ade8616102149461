/*
 * A login state that also carries the credentials of a manual attempt, so the attempt can be
 * retried after the state is rebuilt from a Parcel.
 */
package com.galdatro.mobile.state;

import android.os.Parcel;

import com.galdatro.mobile.credentials.Credentials;

class LoginStateWithCredentials extends LoginState {
    private Credentials credentials;

    public Credentials getCredentials() {
        return credentials;
    }

    public LoginStateWithCredentials(LoginStateValue value, Credentials credentials) {
        super(value);
        this.credentials = credentials;
    }

    public static final Creator<LoginStateWithCredentials> CREATOR = new Creator<LoginStateWithCredentials>() {
        @Override
        public LoginStateWithCredentials createFromParcel(Parcel in) {
            return new LoginStateWithCredentials(in);
        }

        @Override
        public LoginStateWithCredentials[] newArray(int size) {
            return new LoginStateWithCredentials[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base value and read back in that order by the Parcel constructor.
        // writeParcelable records the credentials' class, so readParcelable can rebuild it through
        // that class loader.
        dest.writeParcelable(this.credentials, flags);
    }

    protected LoginStateWithCredentials(Parcel in) {
        super(in);
        this.credentials = in.readParcelable(Credentials.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
