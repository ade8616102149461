/*
 * Holds a username and password and converts them two ways: to and from a JSON string through
 * Json, and into and out of an Android Parcel.
 */
package com.galdatro.mobile.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdatro.common.util.Json;

/**
 * A username and password pair. toString gives the text that CredentialsStorageImpl encrypts, and
 * fromString reads it back.
 */
public class Credentials implements Parcelable {
    private String username;
    private String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return Json.jsonString(this, Credentials.class);
    }

    public static Credentials fromString(String string) {
        return Json.fromString(string, Credentials.class);
    }

    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the
            // username, matching the order writeToParcel writes them.
            return new Credentials(in.readString(), in.readString());
        }

        @Override
        public Credentials[] newArray(int size) {
            return new Credentials[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero flags no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay username then password, or createFromParcel swaps the two.
        dest.writeString(username);
        dest.writeString(password);
    }
}
