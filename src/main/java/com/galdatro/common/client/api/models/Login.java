/*
 * Holds three strings, an access token, an error and an error message, that Gson maps from the
 * JSON keys access_token, error and error_message; equality, hashing and text form use all three.
 */
package com.galdatro.common.client.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public final class Login implements Serializable {

    /**
     * Without this annotation Gson would look for the key accessToken; the annotation binds the
     * field to the snake_case key access_token for both reading and writing.
     */
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Has no annotation, so Gson matches it to the JSON key error by its field name.
     */
    private String error;
    @SerializedName("error_message")
    private String errorMessage;

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Login(String accessToken, String error, String errorMessage) {
        this.accessToken = accessToken;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Login login = (Login) o;
        return Objects.equals(accessToken, login.accessToken) &&
                Objects.equals(error, login.error) &&
                Objects.equals(errorMessage, login.errorMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessToken, error, errorMessage);
    }

    @Override
    public String toString() {
        return "Login{" +
                "accessToken='" + accessToken + '\'' +
                ", error='" + error + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
