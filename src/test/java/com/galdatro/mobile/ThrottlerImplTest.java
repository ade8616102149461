/*
 * Drives ThrottlerImpl on a FakeTime clock with a 10 s interval. Each started run's callback is
 * recorded in runs so the test can finish runs by hand, and whatever reaches the outer callback is
 * recorded in seen. Runs start at least the interval apart, measured from the previous start.
 * Errors keep the loop going, and stop cancels the pending timer.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ThrottlerImplTest {
    private final FakeTime time = new FakeTime();
    private final ThrottlerImpl<String> throttler = new ThrottlerImpl<>(time, 10_000);
    /** The callbacks of the runs started so far, and what reached the throttler's callback. */
    private final List<Throttler.ThrottlerCallback<String>> runs = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();

    private void start() {
        throttler.start(runs::add, new Throttler.ThrottlerCallback<String>() {
            public void onResult(String result) { seen.add(result); }
            public void onError(Throwable error) { seen.add("error " + error.getMessage()); }
        });
    }

    @Test
    public void startsRunsAtLeastTheIntervalApartAndGoesOnAfterErrors() {
        start();
        assertEquals(1, runs.size());
        time.advance(3_000);
        runs.get(0).onResult("first");
        time.advance(6_999);
        assertEquals(1, runs.size());
        // 3 000 + 6 999 = 9 999 ms after the first start, one short of the interval, so the next
        // millisecond starts run two.
        time.advance(1);
        assertEquals(2, runs.size());

        // A run slower than the interval is followed at once by the next.
        time.advance(15_000);
        runs.get(1).onError(new Exception("down"));
        time.advance(0);
        assertEquals(3, runs.size());
        runs.get(2).onResult("third");
        assertEquals(List.of("first", "error down", "third"), seen);
    }

    @Test
    public void stopCancelsTheNextRunAndDropsLateResults() {
        start();
        runs.get(0).onResult("first");
        throttler.stop();
        assertEquals(0, time.pending());
        time.advance(60_000);
        assertEquals(1, runs.size());

        start();
        throttler.stop();
        runs.get(1).onResult("late");
        start();
        // Run two belongs to a stopped cycle, so its late result and its later error are both
        // dropped, even after a restart.
        runs.get(1).onError(new Exception("late"));
        runs.get(2).onResult("current");
        assertEquals(List.of("first", "current"), seen);
        assertEquals(1, time.pending());
    }
}
