package com.torbevio.wefam.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the app as a device would, under Robolectric. The application
 * (BaseApp, from the manifest) is created, the activity the manifest names as MAIN/LAUNCHER is
 * started, the main looper runs and every activity that starts is followed. The user's input, if
 * any, comes from the system property app.input: a comma-separated list of "swipe" (next page of
 * the screen's ViewPager) and "click:&lt;view id name&gt;". At the end it prints the class and the
 * visible texts of the screen it landed on and saves that screen as target/screen.png. Unless the
 * setting wefam.server names a running backend, the backend stand-in (stubs/) starts first.
 * Run: see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("wefam.server") == null) {
            // The stand-ins in stubs/ start first, on free ports of this machine.
            backend.Backend stubs = backend.Backend.start(0, 0);
            System.setProperty("wefam.server", "http://127.0.0.1:" + stubs.api.port());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(launch);
        String input = System.getProperty("app.input", "");
        for (String step : input.split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            act(activity, step.trim());
            Activity next = followStarted(activity);
            if (next != null) {
                activity = next;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Starts the activity of the intent, lets its looper run, and follows what it starts. */
    private static Activity follow(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        Activity next = followStarted(activity);
        return next != null ? next : activity;
    }

    private static Activity followStarted(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : follow(started);
    }

    private static void act(Activity activity, String step) {
        View root = activity.getWindow().getDecorView();
        if (step.equals("swipe")) {
            ViewPager pager = find(root, ViewPager.class);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            ShadowLooper.idleMainLooper();
            return;
        }
        String name = step.substring(step.indexOf(':') + 1);
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View view : views(root)) {
            if (view.getId() == id && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new IllegalStateException("no visible view " + name + " on " + activity.getClass().getName());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        for (View view : views(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " on the screen");
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    all.add(group.getChildAt(j));
                }
            }
        }
        return all;
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() != null ? "[" + text.getHint() + "]" : "";
                if (!shown.isEmpty()) {
                    texts.add(view.getClass().getSimpleName() + ": " + shown);
                }
            }
        }
        return texts;
    }
}
