/*
 * Serializable error payload made of two strings, an error and an error message, read from and
 * written to JSON by Gson and compared on both fields.
 */
package com.galdatro.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class ErrorResponse implements Serializable {
    public String getError() {
        return error;
    }

    private String error;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gson reads and writes this field under the JSON key error_message instead of the Java field
     * name, while the error field keeps its own name.
     */
    @SerializedName("error_message")
    private String errorMessage;

    public ErrorResponse(String error, String errorMessage) {
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorResponse that = (ErrorResponse) o;
        return Objects.equals(error, that.error) &&
                Objects.equals(errorMessage, that.errorMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(error, errorMessage);
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "error='" + error + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
