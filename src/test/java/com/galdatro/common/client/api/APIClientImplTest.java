/*
 * Starts a stub HTTP server, points a real APIClientImpl at it, and checks each call end to end
 * against the server's canned data. The one test logs in first and reuses the returned access
 * token for every authenticated call, so the login must succeed before the rest can pass.
 */
package com.galdatro.common.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdatro.common.client.api.APIClientResult.APIClientResultType;
import com.galdatro.common.client.api.models.Camera;
import com.galdatro.common.client.api.models.Center;
import com.galdatro.common.client.api.models.FullAccount;
import com.galdatro.common.client.api.models.Options;
import com.galdatro.common.client.api.models.Role;
import com.galdatro.common.client.api.models.ScheduleItem;
import com.galdatro.common.http.client.HTTPClientImpl;
import com.galdatro.common.models.ErrorResponse;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubserver.StubServer;

public class APIClientImplTest {
    private static StubServer server;
    private static APIClient client;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0);
        client = new APIClientImpl(new HTTPClientImpl(server.baseUrl(), false, null));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static <T> APIClientResult<T> get(CompletableFuture<APIClientResult<T>> future) throws Exception {
        // The ten-second limit turns a hung request into a failure instead of a test that never
        // ends.
        return future.get(10, TimeUnit.SECONDS);
    }

    private static <T> T ok(CompletableFuture<APIClientResult<T>> future) throws Exception {
        APIClientResult<T> result = get(future);
        // The result's toString is the assertion message, so a failure shows the type and error
        // that came back.
        assertEquals(result.toString(), APIClientResultType.SUCCESS, result.getType());
        return result.getResult();
    }

    private static UUID id(char kind, int n) {
        // Builds a UUID from a kind letter and one digit: id('d', 3) gives
        // d0000000-0000-4000-8000-000000000003. A number of two or more digits would make the last
        // group longer than twelve digits.
        return UUID.fromString(kind + "0000000-0000-4000-8000-00000000000" + n);
    }

    @Test
    public void everyCallReturnsTheServersDataOrError() throws Exception {
        String token = ok(client.fetchLogin("parent", "parent123", "app", "secret")).getAccessToken();
        assertTrue(ok(client.forgotUsername("parent@example.com")).getMessage().contains("p***@example.com"));
        // An unknown username still comes back as SUCCESS; the refusal is in the body's error
        // field, not in the HTTP status.
        assertEquals("not_found", ok(client.forgotPassword("nobody")).getError());
        // The metadata URL contains the stub server's own base URL, so it is compared against
        // server.baseUrl().
        assertEquals(server.baseUrl() + "/media/c1/metadata", ok(client.fetchMediaSources(token, "c1"))[1].getMetadata());
        assertEquals("Rivera Family", ok(client.fetchAccount(token)).getName());

        FullAccount full = ok(client.fetchFullAccount(token));
        assertEquals(2, full.getUsers().length);
        assertTrue(full.getKids()[0].isCheckedIn());
        Center c1 = full.getCenters()[1], c3 = full.getCenters()[0];
        assertNull(c1.getStatusMessage());
        assertEquals("2024-01-09T10:30:00Z", c1.getApprovedAt());
        assertTrue(c3.getIsDisabled());
        assertEquals(Center.CenterStatus.CenterStatusDisabled, Center.CenterStatus.CenterStatusFromString(c3.getStatus()));
        assertEquals("Viewing is paused", c3.getStatusMessage());

        Role[] roles = ok(client.fetchRoles(token));
        assertEquals("parent", roles[0].getName());
        assertTrue(roles[0].getAccountOnly());
        Camera[] publicCameras = ok(client.fetchPublicCameras("c1"));
        assertEquals(1, publicCameras.length);
        // The rooms must come back in the served order, d3 before d2, since assertArrayEquals
        // compares position by position.
        assertArrayEquals(new UUID[]{id('d', 3), id('d', 2)}, publicCameras[0].getRooms());
        assertEquals(id('c', 1), ok(client.fetchCameras(token, "c1"))[0].getId());

        ScheduleItem[] centerSchedule = ok(client.fetchCenterSchedule("c2"));
        assertEquals(2, centerSchedule.length);
        assertEquals(id('d', 4), centerSchedule[0].getRoom());
        ScheduleItem mine = ok(client.fetchAccountSchedule(token, "c3"))[0];
        assertEquals(UUID.fromString("a0000000-0000-4000-8000-000000000002"), mine.getAccount());
        assertEquals("09:00", mine.getStart());

        Options options = ok(client.fetchOptions(token, "c1"));
        // Option values are checked through their typed getters: the view limit as the number 30
        // and the history days as 7.
        assertEquals(30, options.getViewDurationLimit());
        assertTrue(options.hasAudio());
        assertFalse(options.liveWeekend());
        assertEquals(7, options.historyPastDays());
        Options publicOptions = ok(client.fetchPublicOptions("c2"));
        assertTrue(publicOptions.liveWeekend());
        assertEquals("19:00", publicOptions.getHoursClose());
        assertEquals("Maria", ok(client.fetchUser(token)).getFirstName());

        // A wrong password and an unknown token both give UNAUTHORIZED, the first with the
        // server's invalid_grant error, while an unknown center gives ERROR with the parsed
        // not_found body.
        APIClientResult<?> badLogin = get(client.fetchLogin("parent", "wrong", "app", "secret"));
        assertEquals(APIClientResultType.UNAUTHORIZED, badLogin.getType());
        assertEquals("invalid_grant", badLogin.getError().getError());
        assertEquals(APIClientResultType.UNAUTHORIZED, get(client.fetchUser("no-such-token")).getType());
        APIClientResult<?> missing = get(client.fetchPublicCameras("c9"));
        assertEquals(APIClientResultType.ERROR, missing.getType());
        assertEquals(new ErrorResponse("not_found", "Center not found."), missing.getError());
    }
}
