/*
 * Interface for reading the current date and time, converting epoch values and zone offsets, and
 * scheduling or cancelling callbacks identified by UUID; TimerCallback is the single method a
 * scheduled timer calls.
 */
package com.galdatro.common.time;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import java.util.TimeZone;
import java.util.UUID;

public interface Time {
    void cancelTimer(UUID timerId);

    interface TimerCallback {
        void execute();
    }
    // Dates and times
    LocalDateTime getCurrentDate();
    long getCurrentEpochSeconds();
    long getCurrentEpochMillis();
    LocalDateTime getDateFromSeconds(long secondsSinceEpoch);
    LocalDateTime getDateFromMillis(long millisSinceEpoch);
    LocalDateTime getFutureDate(long millisInFuture);
    long getMillisUntilMidnight();
    UUID scheduleTimer(TimerCallback callback, LocalDateTime date);
    TimeZone getTimeZone();
    ZoneOffset getZoneOffset(long timeMillis);
    ZoneOffset getZoneOffset(LocalDateTime localDateTime);
}
