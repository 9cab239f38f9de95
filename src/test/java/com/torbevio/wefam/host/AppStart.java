package com.torbevio.wefam.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's start, not a test: starts the app from its launcher under Robolectric with the
 * stand-ins (see {@link Host}), passes on the user's input from the setting app.input (a
 * comma-separated list of "swipe" and "click:&lt;view id name&gt;"), then prints the class and the
 * visible texts of the screen it landed on and saves that screen as target/screen.png.
 * Run: see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        for (String step : System.getProperty("app.input", "").split(",")) {
            if (!step.trim().isEmpty()) {
                Host.act(activity, step.trim());
                Activity next = Host.followStarted(activity);
                activity = next != null ? next : activity;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        for (String text : Host.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
