/*
 * Drives the camera list screen under Robolectric against the test server. It covers rows and
 * thumbnails after an admin login, failover to a working media source, and polling on a clock the
 * test controls, paused while the list is hidden. It also covers the message panel for centers
 * without viewable cameras, the error panel once every source fails, and thumbnails answering out
 * of order in a reused row. TestApp supplies the launch, login, center-picking and waiting
 * helpers.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galdatro.mobile.api.DiskCache;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * Kept in a field so tearDown can move the activity through pause, stop and destroy before the
     * server is stopped.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestApp.stopServer();
    }

    /**
     * Returns the error container's texts as a list string, or null while it is hidden, so it
     * works as a wait condition.
     */
    private static String panel(MainActivity activity) {
        View error = activity.findViewById(R.id.camera_list_error_container);
        return error.getVisibility() == View.VISIBLE ? TestApp.texts(error).toString() : null;
    }

    @Test
    public void listsCamerasThroughFailoverPollsWhileShownAndShowsMessagesAndErrors() throws Exception {
        TestApp.startServer();
        controller = TestApp.launch();
        MainActivity activity = controller.get();
        // The list polls on a clock the test moves.
        FakeTime clock = new FakeTime();
        // Registered before login so it sees the CameraListFragment attach; true also covers
        // nested fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof CameraListFragment) {
                    // Swaps the throttler's time field by reflection, so polling waits on the
                    // test's clock.
                    TestApp.field(TestApp.field(f, "throttler"), "time", clock);
                }
            }
        }, true);
        TestApp.logIn(controller, "admin", "admin123");
        ListView list = activity.findViewById(R.id.camera_list_view);
        // Four rows: three cameras and a closing message line.
        TestApp.waitFor("the rows", () -> list.getChildCount() == 4);
        assertEquals(List.of("Infant Room", "Toddler Room", "Playground", "Camera access follows your center's schedule."), TestApp.texts(list));
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.thumbnail);
        // The server's 192 x 108 thumbnail replaces the placeholder.
        TestApp.waitFor("the thumbnail", () -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 192);
        MediaResponse.Camera camera = (MediaResponse.Camera) list.getAdapter().getItem(0);
        // The thumbnail address is absolute, built on the server's port and the center and camera
        // ids.
        assertEquals("http://localhost:" + TestApp.port() + "/media/c1/cameras/c0000000-0000-4000-8000-000000000001/thumbnail", camera.getThumbnail());
        assertNotNull(new DiskCache(activity).get(camera.getThumbnail()));
        // The first source names a dead port; the working second one is remembered for the center.
        assertEquals(Integer.valueOf(1), new PersistedDataImpl(activity).getSavedMediaSourceIndex("c1"));

        ListAdapter first = list.getAdapter();
        // 9,999 ms is one short of the poll interval, so the adapter object stays; one more
        // millisecond triggers a poll that replaces it and arms exactly one next timer.
        clock.advance(9_999);
        TestApp.idleFor(300);
        assertSame(first, list.getAdapter());
        clock.advance(1);
        TestApp.waitFor("the next poll", () -> list.getAdapter() != first);
        assertEquals(1, clock.pending());

        activity.findViewById(R.id.settings_button).performClick();
        TestApp.waitFor("settings", () -> activity.findViewById(R.id.camera_list_view) == null);
        // Opening settings removes the list along with its pending poll.
        assertEquals(0, clock.pending());
        activity.getSupportFragmentManager().popBackStack();

        TestApp.pickCenter(activity, 3, "Birch Lane Center");
        TestApp.waitFor("no cameras", () -> panel(activity) != null);
        assertEquals("[There are no cameras available at this time.]", panel(activity));
        TestApp.pickCenter(activity, 2, "Pine Hill Center");
        assertEquals("[Camera viewing at Pine Hill Center is paused. Please contact the center.]", panel(activity));
        // Neither the empty center nor the paused one leaves a poll scheduled.
        assertEquals(0, clock.pending());

        TestApp.pickCenter(activity, 0, "Maple Street Center");
        TestApp.waitFor("the rows", () -> ((ListView) activity.findViewById(R.id.camera_list_view)).getChildCount() == 4);
        // With the server down, the next poll fails on every source; the list is hidden and the
        // panel shows the failure text.
        TestApp.stopServer();
        clock.advance(10_000);
        TestApp.waitFor("the error panel", () -> panel(activity) != null);
        assertEquals("[All possible media sources have failed.]", panel(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.camera_list_view).getVisibility());

        // A thumbnail that arrives late for a row's earlier camera leaves the row's new camera alone.
        List<MediaClient.MediaResponseHandler<Bitmap>> loads = new ArrayList<>();
        // The proxy records the handler passed as each call's second argument and never answers,
        // so the test decides when, and in what order, loads complete.
        MediaClient held = (MediaClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediaClient.class},
            (proxy, method, args) -> {
                loads.add((MediaClient.MediaResponseHandler<Bitmap>) args[1]);
                return null;
            });
        ImageListAdapter adapter = new ImageListAdapter(activity, held, new MediaResponse.Camera[] {
            new MediaResponse.Camera("a", "A", "http://localhost:1/a.jpg", null, null, null),
            new MediaResponse.Camera("b", "B", "http://localhost:1/b.jpg", null, null, null)}, null);
        View row = adapter.getView(0, null, null);
        // Reusing the row for position 1 starts a second load for the same ImageView.
        adapter.getView(1, row, null);
        Bitmap second = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        loads.get(1).handleResponse(second);
        // The earlier camera's bitmap arrives last; the idle lets posted updates run, and the row
        // must still show the second bitmap.
        loads.get(0).handleResponse(Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888));
        TestApp.idleFor(100);
        assertSame(second, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());
    }
}
