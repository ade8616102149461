/*
 * Checks that TimeImpl reads and converts times in its clock's zone, using a fixed clock set just
 * before the New York daylight-saving jump, and that timers fire when due and are dropped when
 * cancelled. The first test captures the Date handed to a recording Timer; the second uses real
 * timers and latches.
 */
package com.galdatro.common.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeImplTest {
    // 01:59:59.5 in New York on the night daylight saving time starts.
    private static final Clock CLOCK = Clock.fixed(Instant.parse("2024-03-10T06:59:59.500Z"), ZoneId.of("America/New_York"));

    @Test
    public void convertsInTheClocksZone() {
        Date[] scheduled = new Date[1];
        Time time = new TimeImpl(CLOCK, new Timer() {
            public UUID schedule(Time.TimerCallback callback, Date date) { scheduled[0] = date; return null; }
            public void cancel(UUID timerId) { }
        });
        assertEquals(LocalDateTime.of(2024, 3, 10, 1, 59, 59, 500_000_000), time.getCurrentDate());
        // Epoch values come from the instant, not the local time, and seconds truncate the 500 ms
        // away.
        assertEquals(1710053999500L, time.getCurrentEpochMillis());
        assertEquals(1710053999L, time.getCurrentEpochSeconds());
        // Epoch zero shows as 19:00 the evening before, five hours behind UTC.
        assertEquals(LocalDateTime.of(1969, 12, 31, 19, 0), time.getDateFromSeconds(0));
        assertEquals(LocalDateTime.of(1969, 12, 31, 19, 0, 1, 500_000_000), time.getDateFromMillis(1500));
        // The hour is added to the local date-time, giving 02:59:59.5 rather than an instant an
        // hour later.
        assertEquals(LocalDateTime.of(2024, 3, 10, 2, 59, 59, 500_000_000), time.getFutureDate(3_600_000));
        // From 01:59:59.5 to 23:59:59.999 on the local clock is 22 h plus 499 ms.
        assertEquals(22 * 3_600_000L + 499, time.getMillisUntilMidnight());
        assertEquals("America/New_York", time.getTimeZone().getID());
        assertEquals(ZoneOffset.ofHours(-5), time.getZoneOffset(CLOCK.millis()));
        assertEquals(ZoneOffset.ofHours(-4), time.getZoneOffset(LocalDateTime.of(2024, 7, 1, 12, 0)));

        time.scheduleTimer(() -> { }, LocalDateTime.of(2024, 7, 1, 12, 0));
        // The local noon is turned into a Date using that day's -4 offset, hence 16:00 UTC.
        assertEquals(Instant.parse("2024-07-01T16:00:00Z"), scheduled[0].toInstant());
    }

    @Test
    public void timersFireUnlessCancelled() throws Exception {
        Time time = TimeImpl.createUTC();
        CountDownLatch fired = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        time.scheduleTimer(fired::countDown, time.getFutureDate(100));
        UUID id = time.scheduleTimer(cancelled::countDown, time.getFutureDate(300));
        // Cancelling by the returned id stops the 300 ms timer while the 100 ms one still fires;
        // the 600 ms wait runs past its due time.
        time.cancelTimer(id);
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertFalse(cancelled.await(600, TimeUnit.MILLISECONDS));

        ConcreteTimer timer = new ConcreteTimer();
        CountDownLatch ran = new CountDownLatch(1);
        timer.schedule(ran::countDown, new Date());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // A ConcreteTimer drops its entry once the callback has run.
        assertTrue(timer.getTimers().isEmpty());
    }
}
