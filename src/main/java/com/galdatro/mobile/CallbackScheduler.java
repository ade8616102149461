/*
 * Receives a Runnable; implementations decide when and where it runs.
 */
package com.galdatro.mobile;

public interface CallbackScheduler {
    void apply(Runnable runnable);
}
