/*
 * Holds a signed-in session's access token, center list, user and admin flag, and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order, and CREATOR relies on that to rebuild an instance.
 */
package com.galdatro.mobile.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.client.api.models.User;

class SessionInfo implements Parcelable {
    private String accessToken;
    private CenterInfo[] centers;
    private User user;
    private boolean isAdmin;

    public String getAccessToken() {
        return accessToken;
    }

    public CenterInfo[] getCenters() {
        return centers;
    }

    public User getUser() {
        return user;
    }

    public boolean isAdmin() { return isAdmin; }

    public SessionInfo(String accessToken, CenterInfo[] centers, User user, boolean isAdmin) {
        this.accessToken = accessToken;
        this.centers = centers;
        this.user = user;
        this.isAdmin = isAdmin;
    }

    /**
     * Android calls this to rebuild instances from a parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel parcel) {
            return new SessionInfo(parcel);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(accessToken);
        // The array and the user go through Java serialization, so CenterInfo and User must be
        // Serializable at runtime.
        parcel.writeSerializable(centers);
        parcel.writeSerializable(user);
        // Stored as byte 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte(isAdmin ? (byte)1 : (byte)0);
    }

    protected SessionInfo(Parcel parcel) {
        accessToken = parcel.readString();
        centers = (CenterInfo[])parcel.readSerializable();
        user = (User)parcel.readSerializable();
        isAdmin = parcel.readByte() != 0;
    }
}
