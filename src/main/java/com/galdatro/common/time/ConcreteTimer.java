/*
 * Implements Timer by giving each scheduled callback its own java.util.Timer, stored under a
 * random UUID so that it can be cancelled later. Both schedule and cancel lock this object, and
 * the callback runs on its timer's background thread.
 */
package com.galdatro.common.time;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class ConcreteTimer implements Timer {
    private HashMap<UUID, java.util.Timer> timers;
    public ConcreteTimer() {
        this.timers = new HashMap<>();
    }
    @Override
    public synchronized UUID schedule(Time.TimerCallback callback, Date date) {
        UUID id = UUID.randomUUID();
        // A timer that fires is cancelled first, which ends its thread and drops its entry.
        TimerTask timerTask = new TimerTask(() -> { cancel(id); callback.execute(); });
        java.util.Timer aTimer = new java.util.Timer();
        // If the date is already in the past, java.util.Timer runs the task straight away.
        aTimer.schedule(timerTask, date);
        this.timers.put(id, aTimer);
        return id;
    }

    public Date getDate() {
        return new Date();
    }

    public HashMap getTimers() {
        return timers;
    }

    @Override
    public synchronized void cancel(UUID timerId) {
        java.util.Timer timer = this.timers.get(timerId);
        this.timers.remove(timerId);
        if (timer != null) {
            timer.cancel();
        }
    }
}
