/*
 * Holds the outcome of one API call: SUCCESS with a payload, or UNAUTHORIZED or ERROR with an
 * ErrorResponse. The static factories leave the error null on success and the result null on
 * failure, and getResult guards the payload behind isSuccess.
 */
package com.galdatro.common.client.api;

import com.galdatro.common.models.ErrorResponse;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializing succeeds only if the payload and the ErrorResponse are themselves serializable.
 */
public final class APIClientResult<T> implements Serializable {
    private APIClientResultType type;
    private ErrorResponse error;
    private T result;

    public enum APIClientResultType {
        SUCCESS,
        UNAUTHORIZED,
        ERROR
    }

    /**
     * The public constructor accepts any combination, so it can build results the three factories
     * would not, such as SUCCESS carrying an error.
     */
    public APIClientResult(T result, ErrorResponse error, APIClientResultType type) {
        this.result = result;
        this.error = error;
        this.type = type;
    }

    public static <T> APIClientResult<T> unauthorized(ErrorResponse errorResponse) {
        return new APIClientResult<>(null, errorResponse, APIClientResultType.UNAUTHORIZED);
    }

    public static <T> APIClientResult<T> error(ErrorResponse errorResponse) {
        return new APIClientResult<>(null, errorResponse, APIClientResultType.ERROR);
    }

    public static <T> APIClientResult<T> success(T result) {
        return new APIClientResult<>(result, null, APIClientResultType.SUCCESS);
    }

    public boolean isSuccess() {
        return this.type == APIClientResultType.SUCCESS;
    }

    public APIClientResultType getType() {
        return this.type;
    }

    public ErrorResponse getError() {
        return this.error;
    }

    /**
     * Throws for UNAUTHORIZED or ERROR, so check isSuccess or getType first; a SUCCESS may still
     * return null when the response had no body.
     */
    public T getResult() {
        if (!this.isSuccess()) throw new RuntimeException("Could not unwrap result, operation was not successful.");
        return this.result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        APIClientResult<?> other = (APIClientResult<?>) obj;

        return Objects.equals(result, other.result) &&
            Objects.equals(error, other.error) &&
            type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(result, error, type);
    }

    @Override
    public String toString() {
        return "APIClientResult{" +
            "result=" + result +
            ", error=" + error +
            ", type=" + type +
            '}';
    }
}
