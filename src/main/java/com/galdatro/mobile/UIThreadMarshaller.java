package com.galdatro.mobile;

import android.content.Context;
import android.os.Handler;

/**
 * Runs each callback on the main thread, after the work already queued there.
 */
public class UIThreadMarshaller implements CallbackScheduler {
    private final Handler handler;

    private UIThreadMarshaller(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public static UIThreadMarshaller getInstance(Context context) {
        return new UIThreadMarshaller(context);
    }

    @Override
    public void apply(Runnable runnable) {
        handler.post(runnable);
    }
}
