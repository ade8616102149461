/*
 * Wraps one message string. Two errors are equal when their messages are equal, two nulls
 * included, and toString prints the message inside APIClient2Error{...}.
 */
package com.galdatro.common.models.transport;

import java.io.Serializable;
import java.util.Objects;

/**
 * Error body of the v2 API: a message meant for the user.
 */
public class APIClient2Error implements Serializable {
    private String message;

    public APIClient2Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain APIClient2Error.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(message, ((APIClient2Error) o).message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message);
    }

    @Override
    public String toString() {
        return "APIClient2Error{" +
                "message='" + message + '\'' +
                '}';
    }
}
