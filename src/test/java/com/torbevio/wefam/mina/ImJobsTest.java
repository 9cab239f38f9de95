/*
 * Robolectric tests of the app's IM link, run against the test backend from Host. Each test
 * registers fresh accounts over HTTP, logs in through the real screens with Host, then waits until
 * the backend's IM server or the app reaches a state. Steps a device would perform are driven by
 * hand: backgrounding, a tapped notification, the IM process being killed, the periodic job and a
 * reboot. Static state is reset before each test by Host.newProcess, and after each test the peer
 * client is closed and Host.endProcess ends the service and every screen. Each test uses its own
 * phone number because the backend keeps its accounts for the whole JVM.
 */
package com.torbevio.wefam.mina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;
import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.mina.service.IMPushService;
import com.torbevio.wefam.mina.service.JobWakeUpService;
import com.torbevio.wefam.ui.activity.LoginActivity;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.activity.NewChatActivity;
import com.torbevio.wefam.ui.activity.SplashActivity;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer;

import org.apache.mina.common.DummySession;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.dao.GroupDao;
import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.notify.NotificationHelper;
import backend.Backend;
import backend.ImClient;

/**
 * The IM link: connect and log in after login, heartbeats, reconnect, messages stored and
 * notified, IM logout, boot and periodic check.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    /**
     * Password used for every account these tests register.
     */
    private static final String PW = "secret1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second member's IM client, set only by familyWithOther and closed in endProcess.
     */
    private ImClient other;

    /*
     * Each test is a new start of the app, as in a new process: the singletons the last test's
     * Application made (IM client, settings, databases, notifications) go with it.
     */
    @Before
    public void start() throws Exception {
        Host.newProcess();
    }

    /** The IM process's singletons start empty again. */
    private void newProcess() throws Exception {
        // A narrower reset than Host.newProcess: only the IM process's singletons go, while the
        // screens and the UI's other state stay as they are.
        User.clear();
        for (Class<?> c : new Class<?>[]{MinaClient.class, MinaClientHandler.class, ImConfig.class, MessageDao.class,
                GroupDao.class, NotificationHelper.class, ReceiveAlertPlayer.class}) {
            // Each listed class keeps its singleton in a static field named instance; nulling it
            // makes the next getInstance build a fresh one.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The end of the process: the service and the link end, every screen is destroyed. */
    @After
    public void endProcess() throws Exception {
        if (other != null) {
            other.close();
        }
        Host.endProcess();
    }

    @Test
    public void afterLoginTheAppLogsInOverImAnswersTheKeepAliveAndLogsInAgainWhenTheServerDropsTheLink() throws Exception {
        Backend stubs = Host.stubs();
        Host.register("13820000001", PW);
        Host.logIn("13820000001", PW);
        // Both sides must agree: the server lists the number as online, and the client's config
        // says it is logged in.
        Host.waitFor(() -> stubs.im.online("13820000001") && ImConfig.getInstance().isLogined());

        // 40 s without reading: MINA's idle checker fires READER_IDLE, the keep-alive filter sends
        // 31/31 and waits 10 s for the 31/47 before it closes the session.
        IoSession session = session();
        // Counted before the idle event so the later check needs a heartbeat sent after it.
        int answered = stubs.im.heartbeats("13820000001");
        // Fires the idle event directly instead of waiting 40 s on the clock.
        session.getFilterChain().fireSessionIdle(IdleStatus.READER_IDLE);
        // Going by the comment above, the reader idle time is 10 only while the filter waits for
        // the answer, so any other value means the wait ended with a reply.
        Host.waitFor(() -> stubs.im.heartbeats("13820000001") > answered
                && session.getConfig().getIdleTime(IdleStatus.READER_IDLE) != 10);
        // The answered heartbeat kept the link open.
        assertTrue(session.isConnected());

        // The server closes the link; the client must reconnect and log in again on its own.
        stubs.im.drop("13820000001");
        Host.waitFor(() -> stubs.im.online("13820000001"));
        // A different session object shows a new connection rather than the old one surviving.
        assertNotSame(session, session());
        assertTrue(ImConfig.getInstance().isLogined());
    }

    @Test
    public void aFrameWithNoBodyArrivingAloneIsDecodedAndSoIsTheFrameAfterIt() throws Exception {
        byte[] keepAlive = PacketBuilder.buildEmptyPacket();
        byte[] login = PacketBuilder.buildLoginMessage("13820000009");
        AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
            @Override
            public void flush() {
            }
        };
        // One decoder and one session serve both calls, so bytes left over from the first frame
        // would disturb the second.
        MessageDecoder decoder = new MessageDecoder();
        DummySession session = new DummySession();
        decoder.decode(session, IoBuffer.wrap(keepAlive), out);
        decoder.decode(session, IoBuffer.wrap(login), out);
        // Both frames come out whole and in the order they went in.
        assertArrayEquals(keepAlive, (byte[]) out.getMessageQueue().poll());
        assertArrayEquals(login, (byte[]) out.getMessageQueue().poll());
    }

    @Test
    public void aTextFromAnotherMemberIsStoredListedOrNotifiedInTheBackgroundAndTheTapOpensItsGroup() throws Exception {
        // The group id is sent as text over IM and, cast to int, serves as the notification id.
        long group = familyWithOther("13820000002", "13820000003");
        MainActivity main = (MainActivity) Host.logIn("13820000002", PW);
        Host.act(main, "click:rbChat");
        // Waits for both the IM connection and the group row, so the message can land in the list.
        Host.waitFor(() -> ChatFragment.isConnected && texts(main).contains("Family"));

        other.send(true, "" + group, "txt", "content", "Dinner at seven");
        // The list marks the group unread and holds the message; the tab shows the red tip.
        Host.waitFor(() -> main.findViewById(R.id.tvChatRedTips).getVisibility() == View.VISIBLE);
        // For a text message the content is held in the bean's downloadUrl field.
        assertEquals("Dinner at seven", main.getChatFragment().groups.get(0).msgBean.downloadUrl);
        MessageBean stored = MessageDao.getInstance().getLastMessage(group, "13820000002");
        assertEquals("Dinner at seven", stored.downloadUrl);
        assertEquals("13820000003", stored.userId);
        assertEquals(3, stored.msgState);

        // In the background the message becomes a notification instead of a list entry.
        toBackground(main);
        other.send(true, "" + group, "txt", "content", "Bring bread");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per group, keyed by the group id cast to int.
        Host.waitFor(() -> shadowOf(manager).getNotification((int) group) != null);
        Notification notification = shadowOf(manager).getNotification((int) group);
        assertEquals("13820000003 : Bring bread", shadowOf(notification).getContentText().toString());
        // The channel id ends with the ring's resource id.
        assertEquals("eu.norlario.four_family.channel_id_message:" + R.raw.ring_chime, notification.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertTrue(channel.shouldVibrate());
        assertEquals("android.resource://eu.norlario.four_family/" + R.raw.ring_chime, String.valueOf(channel.getSound()));

        // The PendingIntent's saved Intent reaches the existing MainActivity as a new intent, as a
        // tap would deliver it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        toForeground(main, tap);
        Activity chat = Host.followStarted(main);
        assertTrue(String.valueOf(chat), chat instanceof NewChatActivity);
        assertEquals(group, GroupSession.getInstance().currentGroup.id);
        // Opening the group cancels its notification.
        assertNull(shadowOf(manager).getNotification((int) group));

        // Vibration switched off on the User tab, the same ring: the next notification doesn't vibrate.
        chat.finish();
        Host.act(main, "click:rbUser");
        // The item's inner root view takes the click, not the av_voice view itself.
        Host.visible(main, "av_voice").findViewById(R.id.root).performClick();
        Activity voice = Host.followStarted(main);
        Host.act(voice, "click:cb_vibrate");
        voice.onBackPressed();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The host does not end finished screens, so they are paused, stopped and destroyed by
        // hand before main goes to the background again.
        for (Activity closed : new Activity[]{chat, voice}) {
            device.callActivityOnPause(closed);
            device.callActivityOnStop(closed);
            device.callActivityOnDestroy(closed);
        }
        toBackground(main);
        other.send(true, "" + group, "txt", "content", "Bread bought");
        Host.waitFor(() -> shadowOf(manager).getNotification((int) group) != null);
        // The channel is read from the newest notification, not reused from the earlier one.
        channel = manager.getNotificationChannel(shadowOf(manager).getNotification((int) group).getChannelId());
        assertFalse(channel.shouldVibrate());
        assertEquals("android.resource://eu.norlario.four_family/" + R.raw.ring_chime, String.valueOf(channel.getSound()));
    }

    @Test
    public void logoutFromTheUserTabSendsTheImLogoutStopsTheServiceAndReturnsToLogin() throws Exception {
        Backend stubs = Host.stubs();
        Host.register("13820000004", PW);
        Activity main = Host.logIn("13820000004", PW);
        // Waits for the server's online state and the chat fragment's connected flag before
        // logging out.
        Host.waitFor(() -> stubs.im.online("13820000004") && ChatFragment.isConnected);

        Host.act(main, "click:rbUser");
        Host.act(main, "click:btn_logout");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Without moving the clock, so the login screen comes from the server's 112/1 reply and
        // not from MainActivity's fallback 2 s later.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertTrue(Host.followStarted(main) instanceof LoginActivity);
        assertFalse(stubs.im.online("13820000004"));
        // runServices destroyed the service once it stopped, so Host no longer holds an instance.
        assertNull(Host.service(IMPushService.class));
    }

    @Test
    public void thePeriodicJobAndARebootAskTheServiceToCheckItsLinkWhichThenLogsInAgain() throws Exception {
        Backend stubs = Host.stubs();
        Host.register("13820000005", PW);
        Activity main = Host.logIn("13820000005", PW);
        Host.waitFor(() -> stubs.im.online("13820000005"));

        toBackground(main);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Going to the background leaves exactly one pending job, and it targets JobWakeUpService.
        assertEquals(1, jobs.size());
        assertEquals(JobWakeUpService.class.getName(), jobs.get(0).getService().getClassName());
        // The system ends the service's process; later the job runs.
        endImProcess();
        Host.waitFor(() -> !stubs.im.online("13820000005"));
        // onStartJob is called directly, as the scheduler would when the job runs; this job's
        // handler does not read the null parameters.
        Robolectric.buildService(JobWakeUpService.class).create().get().onStartJob(null);
        // The job only asks the service to check its link; the action in the started intent's
        // msg_bean names that request.
        assertEquals("eu.norlario.four_family.ACTION_SEND_CHECK_STATE", startedServiceAction());
        Host.waitFor(() -> stubs.im.online("13820000005"));
        toForeground(main, null);
        assertTrue("back in front, the job is cancelled", scheduler.getAllPendingJobs().isEmpty());

        // A reboot ends every screen and the service, then the system sends BOOT_COMPLETED.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        endImProcess();
        Host.waitFor(() -> !stubs.im.online("13820000005"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the receiver runs only once the looper
        // idles.
        ShadowLooper.idleMainLooper();
        assertEquals("eu.norlario.four_family.ACTION_SEND_CHECK_STATE", startedServiceAction());
        Host.waitFor(() -> stubs.im.online("13820000005"));
    }

    @Test
    public void anImAddressFetchTheServerRefusesIsTriedAgainASecondLater() throws Exception {
        Backend stubs = Host.stubs();
        Host.register("13820000006", PW);
        User user = User.getUser();
        user.mobile = "13820000006";
        // A direct HTTP login supplies the token; it is saved so the launch finds a logged-in user
        // and goes to MainActivity.
        user.token = new JSONObject(post("user/login", null, "phone", "13820000006", "password", PW))
                .getJSONObject("data").getString("token");
        user.saveUser2SP();
        // Marks the first-use guide as seen so the launch does not show it.
        app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putBoolean("is_first_use_V1.0", false).commit();
        // The app's HTTP client takes the setting wefam.server when it is made, the IM address
        // fetch at each try: the first try goes to a server that answers 503.
        HttpManager.getDefault();
        String server = System.getProperty("wefam.server");
        AtomicInteger refused = new AtomicInteger();
        // Port 0 takes a free port; every path answers 503 with no body, and each hit is counted.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            refused.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        // From here on only the IM address fetch reads the changed setting.
        System.setProperty("wefam.server", "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            assertTrue(Host.launch() instanceof MainActivity);
            Host.waitFor(() -> refused.get() > 0);
        } finally {
            // Restored in finally so the retry and later tests reach the test backend even if an
            // assertion fails.
            System.setProperty("wefam.server", server);
            busy.stop(0);
        }
        Host.waitFor(() -> stubs.im.online("13820000006"));
        // Exactly one refused try: the retry a second later went to the test backend.
        assertEquals(1, refused.get());
    }

    /** The me account makes a family group over HTTP; the other member logs in over IM and joins it. */
    private long familyWithOther(String me, String peer) throws Exception {
        Host.register(me, PW);
        Host.register(peer, PW);
        String token = new JSONObject(post("user/login", null, "phone", me, "password", PW)).getJSONObject("data").getString("token");
        JSONObject group = new JSONObject(post("bind/create_groups", token, "type", "1", "group_name", "Family")).getJSONObject("data");
        // The peer logs in over IM directly, without any screens, and joins through the invite
        // code.
        other = ImClient.logIn("127.0.0.1", Host.stubs().im.port(), peer);
        other.join(group.getString("invite_code"));
        return group.getLong("id");
    }

    /** The client's session, which MinaClient keeps to itself. */
    private IoSession session() throws Exception {
        // Reflection reads the private field from the live client singleton.
        Field field = MinaClient.class.getDeclaredField("session");
        field.setAccessible(true);
        return (IoSession) field.get(MinaClient.getInstance(app));
    }

    private String startedServiceAction() {
        Intent started = shadowOf(app).peekNextStartedService();
        // peek leaves the intent queued, so runServices can still start the service; the result is
        // null when nothing was started.
        return started == null ? null : ((MsgBean) started.getParcelableExtra("msg_bean")).action;
    }

    /** Ends the IM service as the system does when it reclaims the app's memory. */
    private void endService() throws Exception {
        app.stopService(new Intent(app, IMPushService.class));
        // runServices sees the stop and destroys the service's controller.
        Host.runServices();
    }

    /**
     * The system ends the IM service's process (":impush" on a device): the service, its link and
     * the singletons of that process go.
     */
    private void endImProcess() throws Exception {
        endService();
        // Host.newProcess is not used here because the UI process lives on.
        newProcess();
    }

    /*
     * What a device does and the host doesn't: it pauses, stops and destroys the screens that
     * finished (splash, login), and pauses and stops the top screen when the user leaves the app.
     */
    private static void toBackground(Activity main) {
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Splash and login screens have finished, but the host never destroys them.
        for (Class<?> screen : new Class<?>[]{SplashActivity.class, LoginActivity.class}) {
            Activity finished = ActivityStack.findActivity(screen);
            if (finished != null && finished.isFinishing()) {
                device.callActivityOnPause(finished);
                device.callActivityOnStop(finished);
                device.callActivityOnDestroy(finished);
            }
        }
        // Main is only paused and stopped, not destroyed, as when the user leaves for the home
        // screen.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
    }

    /** The user returns to the app; with an intent, as a tapped notification brings the singleTask MainActivity back. */
    private static void toForeground(Activity main, Intent intent) {
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Restart, start, new intent, then resume: the order a device uses to bring a singleTask
        // activity back.
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        if (intent != null) {
            device.callActivityOnNewIntent(main, intent);
        }
        device.callActivityOnResume(main);
    }

    private static String texts(Activity activity) {
        return String.valueOf(Host.visibleTexts(activity.getWindow().getDecorView()));
    }

    private static String post(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name and value pairs, with each value URL-encoded; for example ("phone", "1",
        // "password", "a b") gives "phone=1&password=a+b".
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wefam.server") + "/api/index.php/" + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            // The token goes in a header, and only for calls that need a logged-in user.
            c.setRequestProperty("API-TOKEN", token);
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // getInputStream throws on an error status, so a failed call fails the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
