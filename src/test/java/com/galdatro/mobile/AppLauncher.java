package com.galdatro.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stubs/ backend, runs MainActivity under Robolectric
 * (the Android host here), logs in when -Dlogin=username:password is given, then prints the texts
 * the screen shows and saves a screenshot to target/screen.png. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestApp.startServer();
        try {
            ActivityController<MainActivity> controller = TestApp.launch();
            MainActivity activity = controller.get();
            String login = System.getProperty("login");
            if (login != null && login.contains(":")) {
                String[] parts = login.split(":", 2);
                TestApp.typeLogin(activity, parts[0], parts[1]);
                TestApp.waitFor("the login to finish", () -> !TestApp.shows(activity, "loading")
                    && (TestApp.shows(activity, "home") || activity.findViewById(R.id.log_in) != null));
            }
            // Lets the screen's own requests (camera list, thumbnails) come in.
            long until = System.currentTimeMillis() + 3000;
            TestApp.waitFor("the screen to settle", () -> System.currentTimeMillis() > until);

            View root = activity.getWindow().getDecorView();
            System.out.println("=== MainActivity shows ===");
            for (String text : TestApp.texts(root)) {
                System.out.println(text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: target/screen.png ===");
        } finally {
            TestApp.stopServer();
        }
    }
}
