/*
 * Schedules a callback at a Date and returns a UUID that cancel accepts.
 */
package com.galdatro.common.time;

import java.util.Date;
import java.util.UUID;

public interface Timer {
    UUID schedule(Time.TimerCallback callback, Date date);
    void cancel(UUID timerId);
}
