package com.galdatro.mobile;

import com.galdatro.common.time.Time;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** Test helper: a Time in UTC whose clock moves only through advance(), which runs the timers falling due. */
public class FakeTime implements Time {
    private record Timer(UUID id, long due, TimerCallback callback) { }

    private long now = 1_700_000_000_000L;
    private final List<Timer> timers = new ArrayList<>();

    public synchronized UUID scheduleTimer(TimerCallback callback, LocalDateTime date) {
        Timer timer = new Timer(UUID.randomUUID(), date.toInstant(ZoneOffset.UTC).toEpochMilli(), callback);
        timers.add(timer);
        return timer.id();
    }

    public synchronized void cancelTimer(UUID timerId) {
        timers.removeIf(timer -> timer.id().equals(timerId));
    }

    public synchronized int pending() {
        return timers.size();
    }

    public synchronized void advance(long millis) {
        long until = now + millis;
        Timer next;
        while ((next = timers.stream().filter(t -> t.due() <= until).min(Comparator.comparingLong(Timer::due)).orElse(null)) != null) {
            timers.remove(next);
            now = Math.max(now, next.due());
            next.callback().execute();
        }
        now = until;
    }

    public synchronized long getCurrentEpochMillis() { return now; }
    public long getCurrentEpochSeconds() { return getCurrentEpochMillis() / 1000; }
    public LocalDateTime getCurrentDate() { return getDateFromMillis(getCurrentEpochMillis()); }
    public LocalDateTime getDateFromMillis(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC); }
    public LocalDateTime getDateFromSeconds(long seconds) { return getDateFromMillis(seconds * 1000); }
    public LocalDateTime getFutureDate(long millis) { return getDateFromMillis(getCurrentEpochMillis() + millis); }
    public long getMillisUntilMidnight() { throw new UnsupportedOperationException(); }
    public TimeZone getTimeZone() { return TimeZone.getTimeZone("UTC"); }
    public ZoneOffset getZoneOffset(long millis) { return ZoneOffset.UTC; }
    public ZoneOffset getZoneOffset(LocalDateTime date) { return ZoneOffset.UTC; }
}
