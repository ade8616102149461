/*
 * Unit test of RetryImpl on FakeTime, so waits are driven by advance() with no real sleeping.
 * start() records the callback each attempt receives and every outcome passed to the final result;
 * the test raises outcomes on those callbacks and counts attempts.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RetryImplTest {
    private final FakeTime time = new FakeTime();
    private final RetryImpl<String> retry = new RetryImpl<>(time, 500);
    private final List<Retry.RetryCallback<String>> attempts = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();

    private void start() {
        retry.start(attempts::add, new Retry.RetryResult<String>() {
            public void onResult(String result) { seen.add(result); }
            public void onError(Throwable error) { seen.add("error " + error.getMessage()); }
        });
    }

    @Test
    public void backsOffOneThenTwoSecondsPlusJitterEndsOnAResultOrAFatalErrorAndStops() {
        start();
        attempts.get(0).onRetryableError();
        // The first retry comes after more than 999 ms and by 1499 ms; the next one comes after
        // more than 1999 ms and by 2499 ms.
        time.advance(999);
        assertEquals(1, attempts.size());
        time.advance(500);
        assertEquals(2, attempts.size());
        attempts.get(1).onRetryableError();
        time.advance(1_999);
        assertEquals(2, attempts.size());
        time.advance(500);
        assertEquals(3, attempts.size());
        attempts.get(2).onResult("frame");
        attempts.get(2).onFatalError(new Exception("gone"));
        assertEquals(List.of("frame", "error gone"), seen);

        // After stop, even a retryable error on an earlier attempt schedules nothing within 60 s.
        attempts.get(2).onRetryableError();
        retry.stop();
        time.advance(60_000);
        assertEquals(3, attempts.size());

        // An attempt that was running at stop and then fails schedules no retry.
        start();
        retry.stop();
        attempts.get(3).onRetryableError();
        time.advance(60_000);
        assertEquals(4, attempts.size());
    }
}
