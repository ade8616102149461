/*
 * Adapts a Time.TimerCallback to java.util.TimerTask so that a java.util.Timer can run it.
 */
package com.galdatro.common.time;

public class TimerTask extends java.util.TimerTask {
    Time.TimerCallback callback;
    public TimerTask(Time.TimerCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        this.callback.execute();
    }
}
