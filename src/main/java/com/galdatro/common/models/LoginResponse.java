/*
 * Holds the result of a login: an access token, an admin flag, a User and an array of CenterInfo
 * entries. Equality, hashing and toString use the array's contents rather than its identity.
 * Unlike the other models here, the class is not Serializable.
 */
package com.galdatro.common.models;

import com.galdatro.common.client.api.models.User;

import java.util.Arrays;
import java.util.Objects;

public class LoginResponse {

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public User getUser() {
        return user;
    }

    public CenterInfo[] getCenterInfos() {
        return centerInfos;
    }

    private String accessToken;
    private boolean isAdmin;
    private User user;
    private CenterInfo[] centerInfos;

    public LoginResponse(String accessToken,
                         boolean isAdmin,
                         User user,
                         CenterInfo[] centerInfos) {

        this.accessToken = accessToken;
        this.isAdmin = isAdmin;
        this.user = user;
        // The array reference is stored as given, and getCenterInfos returns that same reference,
        // so the caller and this object share one array.
        this.centerInfos = centerInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginResponse that = (LoginResponse) o;
        return isAdmin == that.isAdmin &&
                Objects.equals(accessToken, that.accessToken) &&
                Objects.equals(user, that.user) &&
                Arrays.equals(centerInfos, that.centerInfos);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode is added separately because Objects.hash would use the array's identity
        // hash, which would not agree with the element-wise Arrays.equals above.
        int result = Objects.hash(accessToken, isAdmin, user);
        result = 31 * result + Arrays.hashCode(centerInfos);
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", isAdmin=" + isAdmin +
                ", user=" + user +
                ", centerInfos=" + Arrays.toString(centerInfos) +
                '}';
    }
}
