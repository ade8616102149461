/*
 * Parcelable holder of username, app version, OS version and device name, passed to
 * SettingsFragment through its arguments to fill in support emails. getSupportEmailBody turns them
 * into a block below a header line, and the subject is a fixed string. writeToParcel and the
 * Parcel constructor must keep the same field order: username, appVersion, osVersion, deviceName.
 */
package com.galdatro.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportInfo implements Parcelable {
    private String username;
    private String appVersion;
    private String osVersion;
    private String deviceName;

    SupportInfo(String username, String appVersion, String osVersion, String deviceName) {
        this.username = username;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
    }

    public String getSupportEmailBody() {
        // The format order differs from the field order: username "u1", appVersion "2.1",
        // osVersion "12" and deviceName "X1" give "Username: u1", "App Version: v2.1" and "Device:
        // X1 (Android 12)" on separate lines.
        return String.format("\n\n-- SampleCam Support Info (do not delete) --\nUsername: %s\nApp Version: v%s\nDevice: %s (Android %s)", username, appVersion, deviceName, osVersion);
    }

    public String getSupportEmailSubject() {
        return "Request for Support";
    }

    public static final Parcelable.Creator<SupportInfo> CREATOR = new Creator<SupportInfo>() {
        @Override
        public SupportInfo createFromParcel(Parcel source) {
            // Reads the fields back in the order writeToParcel wrote them.
            return new SupportInfo(source);
        }

        @Override
        public SupportInfo[] newArray(int size) {
            return new SupportInfo[size];
        }
    };

    protected SupportInfo(Parcel in) {
        this.username = in.readString();
        this.appVersion = in.readString();
        this.osVersion = in.readString();
        this.deviceName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.appVersion);
        dest.writeString(this.osVersion);
        dest.writeString(this.deviceName);
    }
}
