/*
 * Holds one login flow state value and carries it through an Android Parcel so a state object can
 * be saved and rebuilt. Subclasses add their own fields by writing them after this class's part
 * and reading them back in the same order.
 */
package com.galdatro.mobile.state;

import android.os.Parcel;
import android.os.Parcelable;

class LoginState implements Parcelable {
    private LoginStateValue value;

    public LoginStateValue getValue() {
        return value;
    }

    protected LoginState(LoginStateValue value) {
        super();
        this.value = value;
    }
    
    public String toString() {
        return String.valueOf(value);
    }

    public static final Creator<LoginState> CREATOR = new Creator<LoginState>() {
        @Override
        public LoginState createFromParcel(Parcel in) {
            return new LoginState(in);
        }

        @Override
        public LoginState[] newArray(int size) {
            return new LoginState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as -1 and any other value as its ordinal. The Parcel constructor below
        // reverses this.
        dest.writeInt(this.value == null ? -1 : this.value.ordinal());
    }

    protected LoginState(Parcel in) {
        int tmpValue = in.readInt();
        this.value = tmpValue == -1 ? null : LoginStateValue.values()[tmpValue];
    }

}
