/*
 * Drives TimeImpl from a hand-moved clock: one inner object is passed to it as both the clock and
 * the timer, so time reads and scheduled callbacks share one counter and one lock. The counter
 * starts at a fixed instant and changes only in advance(), which runs due callbacks on the calling
 * thread in due order.
 */
package com.galdatro.mobile;

import com.galdatro.common.time.Time;
import com.galdatro.common.time.TimeImpl;
import com.galdatro.common.time.Timer;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Test helper: TimeImpl in UTC on a clock that moves only through advance(), which runs the timers falling due. */
public class FakeTime extends TimeImpl {
    private final Fake fake;

    public FakeTime() {
        this(new Fake());
    }

    private FakeTime(Fake fake) {
        super(fake, fake);
        this.fake = fake;
    }

    public int pending() {
        synchronized (fake) {
            return fake.timers.size();
        }
    }

    public void advance(long millis) {
        fake.advance(millis);
    }

    private static class Fake extends Clock implements Timer {
        private record Scheduled(UUID id, long due, Time.TimerCallback callback) { }

        private long now = 1_700_000_000_000L;
        private final List<Scheduled> timers = new ArrayList<>();

        public synchronized UUID schedule(Time.TimerCallback callback, Date date) {
            Scheduled timer = new Scheduled(UUID.randomUUID(), date.getTime(), callback);
            timers.add(timer);
            return timer.id();
        }

        public synchronized void cancel(UUID timerId) {
            timers.removeIf(timer -> timer.id().equals(timerId));
        }

        synchronized void advance(long millis) {
            long until = now + millis;
            Scheduled next;
            // Re-scans after each callback, so a timer that a callback schedules inside the window
            // also runs, and the max keeps the clock from moving back for a timer due in the past.
            // Example: from T, advance(1000) with timers at T+300 and T+1500 runs the first with
            // the clock at T+300, leaves the second pending and ends at T+1000.
            while ((next = timers.stream().filter(t -> t.due() <= until).min(Comparator.comparingLong(Scheduled::due)).orElse(null)) != null) {
                timers.remove(next);
                now = Math.max(now, next.due());
                next.callback().execute();
            }
            now = until;
        }

        public synchronized Instant instant() { return Instant.ofEpochMilli(now); }
        public ZoneId getZone() { return ZoneOffset.UTC; }
        public Clock withZone(ZoneId zone) { return this; }
    }
}
