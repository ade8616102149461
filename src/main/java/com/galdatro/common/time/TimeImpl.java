/*
 * Implements Time using an injected Clock, whose zone is used for every conversion between
 * LocalDateTime and instants, and an injected Timer that does the actual scheduling. Passing a
 * fixed Clock and a stub Timer lets callers control the current time and the timers.
 */
package com.galdatro.common.time;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class TimeImpl implements Time {
    private Clock clock;
    private Timer timer;

    public TimeImpl(Clock clock, Timer timer) {
        this.clock = clock;
        this.timer = timer;
    }

    public static Time create() {
        return new TimeImpl(Clock.systemDefaultZone(), new ConcreteTimer());
    }

    public static Time createUTC() {
        return new TimeImpl(Clock.systemUTC(), new ConcreteTimer());
    }

    public UUID scheduleTimer(TimerCallback callback, LocalDateTime date) {
        return this.timer.schedule(callback, this.convertLDTtoDate(date));
    }

    public void cancelTimer(UUID timerId) {
        this.timer.cancel(timerId);
    }

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(this.clock.getZone());
    }

    // Returns offset from UTC at the given instant
    @Override
    public ZoneOffset getZoneOffset(long timeMillis) {
        return this.clock.getZone().getRules().getOffset(Instant.ofEpochMilli (timeMillis));
    }

    @Override
    public ZoneOffset getZoneOffset(LocalDateTime localDateTime)
    {
        return getTimeZone().toZoneId().getRules()
                .getOffset(localDateTime);
    }
    public LocalDateTime getCurrentDate() {
        return LocalDateTime.now(this.clock);
    }

    public LocalDateTime getDateFromSeconds(long secondsSinceEpoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(secondsSinceEpoch), this.clock.getZone());
    }

    public LocalDateTime getDateFromMillis(long millisSinceEpoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millisSinceEpoch), this.clock.getZone());
    }
    /**
     * Returns the date and time that would result from adding the specified number of milliseconds to the current date and time.
     */
    public LocalDateTime getFutureDate(long millisInFuture) {
        LocalDateTime date = getCurrentDate();
        return date.plus(millisInFuture, ChronoUnit.MILLIS);
    }

    public long getMillisUntilMidnight() {
        LocalDateTime currentDt = getCurrentDate();
        LocalDateTime nextDt = LocalDateTime.of(currentDt.toLocalDate(), LocalTime.MAX);
        // LocalTime.MAX is 23:59:59.999999999 and the difference is truncated to whole
        // milliseconds, so at 23:59:59.500 this returns 499 and at 00:00 it returns 86399999;
        // because it works on local date-times, it ignores any daylight-saving change that day.
        return currentDt.until(nextDt, ChronoUnit.MILLIS);
    }

    public long getCurrentEpochSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return this.getCurrentEpochMillis() / 1000;
    }

    public long getCurrentEpochMillis() {
        return this.clock.millis();
    }

    // PRIVATE METHODS
    private Date convertLDTtoDate(LocalDateTime ldt) {
        // For a local time that falls in a daylight-saving gap, atZone moves it later by the
        // length of the gap, and in an overlap it takes the earlier offset.
        return Date.from(ldt.atZone(this.clock.getZone()).toInstant());
    }
}
