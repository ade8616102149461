/*
 * Wrapper that carries either a successful value of type T or an APIClient2Error, built only
 * through the success and error factories because both constructors are private. Success means
 * only that the error is null, so success(null) still counts as a success.
 */
package com.galdatro.common.models.transport;

import java.io.Serializable;
import java.util.Objects;

public class APIClient2Result<T> implements Serializable {
    private APIClient2Result(T result) {
        this.result = result;
    }

    private APIClient2Result(APIClient2Error error) {
        this.error = error;
    }

    public static <T> APIClient2Result<T> success(T result) {
        return new APIClient2Result<>(result);
    }

    public static <T> APIClient2Result<T> error(APIClient2Error error) {
        return new APIClient2Result<>(error);
    }

    private T result;
    private APIClient2Error error;

    public T getResult() {
        return result;
    }

    public APIClient2Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return this.error == null;
    }

    @Override
    public String toString() {
        return "APIClient2Result{" +
                "result=" + result +
                ", error=" + error +
                ", success=" + isSuccess() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        APIClient2Result<?> that = (APIClient2Result<?>) o;

        // When this side holds a non-null result, only the results are compared; otherwise the
        // errors are compared, so two successes with null results are equal.
        if (result != null) {
            return Objects.equals(result, that.result);
        }
        return Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(result, error);
    }
}
