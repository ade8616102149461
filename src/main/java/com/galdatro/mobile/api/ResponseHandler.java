/*
 * Callback pair that receives either a value or a thrown exception.
 */
package com.galdatro.mobile.api;

public interface ResponseHandler<T> {
    public void handleResponse(T value);
    public void handleException(Throwable e);
}
