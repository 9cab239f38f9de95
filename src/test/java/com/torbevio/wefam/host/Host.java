package com.torbevio.wefam.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: what a device does for the app under Robolectric. It starts the stand-ins in
 * stubs/ unless the setting wefam.server names a running backend, launches the activity the
 * manifest names as MAIN/LAUNCHER with the permissions granted as a user would, runs the main
 * looper, follows every activity that starts, and passes on a user's swipes and clicks.
 */
public final class Host {
    private static backend.Backend stubs;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /** The stand-ins, started once for this JVM on free ports of this machine. */
    public static synchronized backend.Backend stubs() throws Exception {
        if (stubs == null && System.getProperty("wefam.server") == null) {
            stubs = backend.Backend.start(0, 0);
            System.setProperty("wefam.server", "http://127.0.0.1:" + stubs.api.port());
        }
        return stubs;
    }

    /** The screens created since newProcess, in order, until they are destroyed. */
    private static final List<Activity> alive = new ArrayList<>();
    private static final Application.ActivityLifecycleCallbacks tracker =
            new com.torbevio.wefam.ui.interfaces.ActivityLifecycleListener() {
                @Override
                public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                    alive.add(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    alive.remove(activity);
                }
            };

    /**
     * A new process of the app, as on a device: the app's singletons and static state start empty,
     * no user is loaded yet, and the shared storage is mounted and holds the app's external files
     * (Robolectric starts with none). Tests in one class share a JVM, so each begins with this.
     */
    public static void newProcess() throws Exception {
        com.torbevio.wefam.ui.bean.User.clear();
        for (Class<?> c : new Class<?>[]{com.torbevio.wefam.mina.MinaClient.class,
                com.torbevio.wefam.mina.MinaClientHandler.class, com.torbevio.wefam.mina.ImConfig.class,
                app.db.dao.MessageDao.class, app.db.dao.GroupDao.class, app.db.dao.RemindDao.class,
                app.db.dao.AddressDao.class, com.torbevio.wefam.ui.util.GroupSession.class,
                com.torbevio.wefam.ui.util.CountDownManager.class, app.notify.NotificationHelper.class,
                com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field toast = com.torbevio.wefam.ui.util.ToastUtil.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        com.torbevio.wefam.ui.fragment.ChatFragment.isConnected = false;
        services.clear();
        alive.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(tracker);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the app placed its folders at its first start in this JVM (PathConstants keeps them)
        java.io.File root = new java.io.File(com.torbevio.wefam.ui.util.PathConstants.StoragePaths.appRoot);
        while (!root.getName().equals("Android")) {
            root = root.getParentFile();
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
    }

    /** The end of the process: the IM service and its link end, every screen is destroyed. */
    public static void endProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // a start the process no longer runs
        }
        app.stopService(new Intent(app, com.torbevio.wefam.mina.service.IMPushService.class));
        runServices();
        while (!alive.isEmpty()) {
            Activity screen = alive.remove(alive.size() - 1);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            com.torbevio.wefam.ui.util.ActivityStack.remove(screen);
        }
        app.unregisterActivityLifecycleCallbacks(tracker);
    }

    /** Makes an account on the backend, as the register screen does. */
    public static void register(String phone, String password) throws Exception {
        stubs();
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("wefam.server") + "/api/index.php/user/register").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("phone=" + phone + "&password=" + password + "&confirm_password=" + password
                + "&email=" + phone + "@mail.test").getBytes("UTF-8"));
        if (post.getResponseCode() != 200) {
            throw new IllegalStateException("register: " + post.getResponseCode());
        }
        post.getInputStream().close();
    }

    /** Starts the app on a first start and logs in through the guide and the login screen. */
    public static Activity logIn(String phone, String password) throws Exception {
        Activity activity = launch();
        act(activity, "swipe");
        act(activity, "swipe");
        act(activity, "click:tv_skip");
        Activity login = followStarted(activity);
        ((TextView) visible(login, "et_phone")).setText(phone);
        ((TextView) visible(login, "et_pass")).setText(password);
        act(login, "click:btn_login");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        Activity main = followStarted(login);
        if (main instanceof com.torbevio.wefam.ui.activity.MainActivity) {
            // as a user, until the tabs show: they come once user_info has answered
            waitFor(() -> visible(main, "rv_list_chat") != null);
        }
        return main != null ? main : login;
    }

    /** Starts the app from its launcher and returns the screen it lands on. */
    public static Activity launch() throws Exception {
        stubs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of the intent, runs the looper and follows what it starts. */
    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        Activity next = followStarted(activity);
        return next != null ? next : activity;
    }

    /** Runs the main looper for up to ten seconds of its clock; returns the activity started meanwhile. */
    public static Activity followStarted(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        runServices();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : start(started);
    }

    /** Runs the main looper until the condition holds, while other threads (network) work. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            runServices();
            Thread.sleep(20);
        }
    }

    /** Runs the services the app started (one instance each) and ends those that stopped. */
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(cls, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            Service service = services.get(name).get();
            if (shadowOf(service).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** The running instance of a service the app started, or null. */
    public static Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** A user's step: "swipe" to the next page of the screen's ViewPager, or "click:view_id". */
    public static void act(Activity activity, String step) {
        View root = activity.getWindow().getDecorView();
        if (step.equals("swipe")) {
            ViewPager pager = find(root, ViewPager.class);
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            ShadowLooper.idleMainLooper();
            return;
        }
        String name = step.substring(step.indexOf(':') + 1);
        View view = visible(activity, name);
        if (view == null) {
            throw new IllegalStateException("no visible view " + name + " on " + activity.getClass().getName());
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view with this id name, or null. */
    public static View visible(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view.getId() == id && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        for (View view : views(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " on the screen");
    }

    public static List<View> views(View root) {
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

    /** The texts a user sees on the screen, hints in brackets. */
    public static List<String> visibleTexts(View root) {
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
