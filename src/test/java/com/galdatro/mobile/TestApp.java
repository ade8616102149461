package com.galdatro.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: the stubs/ backend in-process on the port the app's api_base_url names, and the
 * steps a user takes in MainActivity.
 */
public class TestApp {
    private static StubServer server;
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    /** The port of the app's api_base_url, where the tests run the backend. */
    public static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    }

    /** Starts the backend with fresh data on the port of api_base_url, stopping one that runs already. */
    public static StubServer startServer() throws IOException {
        closeEarlierActivities();
        stopServer();
        server = StubServer.start(port());
        return server;
    }

    /** Stops the backend and starts it again with its state, as when a server comes back. */
    public static void restartServer() throws IOException {
        server = server.restart();
    }

    /** Stops the backend, keeping its state for restartServer. */
    public static void pauseServer() {
        server.stop();
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static ActivityController<MainActivity> launch() {
        closeEarlierActivities();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller;
    }

    /** Closes what earlier tests left open, so that their players and polls stop. */
    private static void closeEarlierActivities() {
        for (Iterator<ActivityController<MainActivity>> it = launched.iterator(); it.hasNext(); ) {
            ActivityController<MainActivity> controller = it.next();
            if (controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
                it.remove();
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // Already closed.
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean shows(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** Types the credentials into the login form and taps Log In. */
    public static void typeLogin(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.log_in).performClick();
    }

    /** Logs in through the form and waits for the home screen's camera list. */
    public static MainActivity logIn(ActivityController<MainActivity> controller, String username, String password) {
        MainActivity activity = controller.get();
        typeLogin(activity, username, password);
        waitFor("home", () -> shows(activity, "home") && activity.findViewById(R.id.camera_list_container) != null);
        return activity;
    }

    /** The center name the home screen's toolbar shows. */
    public static String centerName(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.center_selector_selected_name)).getText().toString();
    }

    /** Taps a row of a list as the user would. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The titles of a list's rows. */
    public static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    // ---- Cameras and playback; fully qualified names keep this block self-contained ----

    /** Runs the main looper for the given real time. */
    public static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > until);
    }

    /** Starts the backend on a copy of data.json with one center's option changed. */
    public static StubServer startServerWithOption(String centerId, String option, String value) throws IOException {
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
            java.nio.file.Files.readString(java.nio.file.Path.of("stubs/server/data.json"))).getAsJsonObject();
        for (com.google.gson.JsonElement center : data.getAsJsonArray("centers")) {
            if (centerId.equals(center.getAsJsonObject().get("id").getAsString())) {
                center.getAsJsonObject().getAsJsonObject("options").addProperty(option, value);
            }
        }
        java.nio.file.Path copy = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("data", ".json"), data.toString());
        System.setProperty("stubserver.data", copy.toString());
        try {
            return startServer();
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** Waits for the list with that id to show the row at position and taps it. */
    public static void tapRow(MainActivity activity, int listId, int position) {
        waitFor("row " + position, () -> activity.findViewById(listId) != null
            && ((android.widget.ListView) activity.findViewById(listId)).getChildCount() > position);
        clickRow(activity.findViewById(listId), position);
    }

    /** Picks the center at position in the center picker and waits for its home screen. */
    public static void pickCenter(MainActivity activity, int position, String name) {
        waitFor("the home screen", () -> activity.findViewById(R.id.center_selector) != null);
        activity.findViewById(R.id.center_selector).performClick();
        tapRow(activity, R.id.centers_list, position);
        waitFor("the home of " + name, () -> activity.findViewById(R.id.centers_list) == null && activity.findViewById(R.id.camera_list_view) != null
            && name.equals(centerName(activity)));
    }

    /** Taps the camera at position in the list and waits for the camera pager (back stack entry "camera"). */
    public static void openCamera(MainActivity activity, int position) {
        tapRow(activity, R.id.camera_list_view, position);
        waitFor("the camera pager", () -> activity.findViewById(R.id.viewpager) != null);
    }

    /** The view with that id on the page the camera pager shows. */
    public static <T extends View> T onPage(MainActivity activity, int id) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    /** Reads or (given a value) sets a private field of an object or a static one of a class. */
    public static Object field(Object target, String name, Object... value) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Object owner = target instanceof Class ? null : target;
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (value.length > 0) {
                field.set(owner, value[0]);
            }
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
