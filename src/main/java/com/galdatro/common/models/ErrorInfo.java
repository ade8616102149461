package com.galdatro.common.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Why a center can't be used; the message is shown to the user in place of its cameras.
 */
public class ErrorInfo implements Serializable {
    private String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorInfo that = (ErrorInfo) o;
        return Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message);
    }

    @Override
    public String toString() {
        return "ErrorInfo{" +
                "message='" + message + '\'' +
                '}';
    }
}
