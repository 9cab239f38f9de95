/*
 * Drives the chat screen end to end under Robolectric, against the HTTP server named by the
 * wefam.server property and the IM server from Host.stubs(). family() registers two accounts over
 * HTTP, makes a family group and binds a watch to it. It also logs the peer into IM as its own
 * ImClient, kept in the family field so closeOther can close it. The signed-in user then reaches
 * NewChatActivity through openChat. Tests hold the adapter's item list, read through reflection,
 * and wait on it as messages arrive, and they inspect rows after row() scrolls them into layout.
 * post, upload and fetch talk to the server directly through the shared send and read helpers.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.adapter.ChatAdapter;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.audio.VoicePlayer;
import com.torbevio.wefam.ui.util.audio.VoiceRecorder;
import com.torbevio.wefam.ui.view.photoView.BigImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.db.dao.MessageDao;
import backend.ImClient;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Password every account in these tests is registered with; ChatSendTextTest uses it too.
     */
    static final String PW = "secret1";
    /**
     * The IMEI family() binds to the group; the tabs test expects GroupSession to report it as the
     * current device.
     */
    static final String IMEI = "860000000000002";
    /**
     * Assigned by each test once it has a family, so closeOther can close the peer's IM client; it
     * stays null if a test fails before that, hence the guard.
     */
    private Family family;

    @Before
    public void noUserYet() throws Exception {
        Host.newProcess();
    }

    @After
    public void closeOther() throws Exception {
        if (family != null) {
            family.other.close();
        }
        Host.endProcess();
    }

    @Test
    public void textPhotoAndVoiceFromAnotherMemberShowInOrderAndOpenOrPlay() throws Exception {
        // The first number signs into the app; the second is the peer who sends the three messages
        // over IM.
        family = family("13810000031", "13810000032");
        NewChatActivity chat = openChat(Host.logIn("13810000031", PW));
        Host.waitFor(() -> ChatFragment.isConnected);
        List<MessageBean> shown = items(chat);
        // The photo and voice files are uploaded with the peer's token first, so the IM messages
        // can carry URLs the app then downloads.
        String photoUrl = upload(family.peerToken, "garden.png", png());
        String voiceUrl = upload(family.peerToken, "hello.amr", "#!AMR\n voice".getBytes("UTF-8"));
        String group = String.valueOf(family.groupId);

        // Each send waits for the list to grow before the next one, so the rows keep send order:
        // txt at 0, photo at 1, voice at 2.
        family.other.send(true, group, "txt", "content", "Look at the garden");
        Host.waitFor(() -> shown.size() == 1);
        family.other.send(true, group, "photo", "url", photoUrl);
        Host.waitFor(() -> shown.size() == 2);
        family.other.send(true, group, "voice", "url", voiceUrl, "time_len", 2);
        Host.waitFor(() -> shown.size() == 3);
        // For a txt message the bean keeps the text itself in downloadUrl.
        assertEquals("Look at the garden", shown.get(0).downloadUrl);
        assertEquals("13810000032", ((TextView) row(chat, 0).findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals(photoUrl, shown.get(1).downloadUrl);
        MessageBean voice = shown.get(2);
        assertEquals("voice", voice.msgType);
        // The app has saved the voice file at localFilepath, and its bytes must match the upload
        // exactly.
        assertEquals("#!AMR\n voice", new String(Files.readAllBytes(new File(voice.localFilepath).toPath()), "UTF-8"));

        View voiceRow = row(chat, 2);
        assertEquals("2s", ((TextView) voiceRow.findViewById(R.id.voiceDurationTextView)).getText().toString());
        // Gives the shadow player a 2000 ms duration for this file, so advancing the looper by
        // 2100 ms below lets playback end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.localFilepath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        voiceRow.findViewById(R.id.iv_icon_voice).performClick();
        VoicePlayer player = adapter(chat).getVoicePlayer();
        assertTrue(player.playing);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse(player.playing);

        ImageView photo = row(chat, 1).findViewById(R.id.chatPhotoImageView);
        // The row's click listener may not be set when the row is first laid out, so the test
        // waits for it before clicking.
        Host.waitFor(photo::hasOnClickListeners);
        photo.performClick();
        Activity big = Host.followStarted(chat);
        assertTrue(String.valueOf(big), big instanceof BigImageActivity);
        // The big-image screen receives a one-item URL list holding the photo's URL.
        assertEquals(Collections.singletonList(photoUrl), big.getIntent().getStringArrayListExtra("img_url_list"));
        big.finish();

        TextView text = row(chat, 0).findViewById(R.id.contentTextView);
        // Two down/up pairs at the same point, each up 50 ms after its down, make a double tap on
        // the text, which must open TextShowActivity with the whole message.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        Activity full = Host.followStarted(chat);
        assertTrue(String.valueOf(full), full instanceof TextShowActivity);
        assertTrue(Host.visibleTexts(full.getWindow().getDecorView()).toString().contains("Look at the garden"));
    }

    @Test
    public void aPickedPhotoAndAHeldVoiceAreUploadedAndSentShortOrSlidUpVoiceIsNot() throws Exception {
        String me = "13810000041";
        family = family(me, "13810000042");
        NewChatActivity chat = openChat(Host.logIn(me, PW));
        Host.waitFor(() -> ChatFragment.isConnected);
        List<MessageBean> shown = items(chat);
        // After this switch, tv_pic starts the picture picker; without it, tv_pic acts on the
        // typed text, as the other tests show.
        Host.act(chat, "click:btn_input_switch");

        Host.act(chat, "click:tv_pic");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is written into the app's external Pictures directory and handed back as
        // a file URI in an OK result.
        File picture = new File(chat.getExternalFilesDir("Pictures"), "garden.png");
        Files.write(picture.toPath(), png());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the row exists and the stored state of the message reaches 1.
        Host.waitFor(() -> shown.size() == 1 && MessageDao.getInstance().getMsgState(me, shown.get(0).msgId, me) == 1);
        MessageBean photo = shown.get(0);
        assertEquals("photo", photo.msgType);
        // The uploaded file's URL must sit under /files/ on the server from the wefam.server
        // property.
        assertTrue(photo.downloadUrl, photo.downloadUrl.startsWith(System.getProperty("wefam.server") + "/files/"));
        // The peer receives the photo over IM with the same URL.
        assertEquals(photo.downloadUrl, new JSONObject(family.other.receive(17)).getJSONObject("photo").getString("url"));
        byte[] uploaded = fetch(photo.downloadUrl);
        // FF D8 opens every JPEG file, so the app re-encodes the picked PNG before uploading it.
        assertTrue("a JPEG", (uploaded[0] & 0xff) == 0xff && (uploaded[1] & 0xff) == 0xd8);

        View talk = Host.visible(chat, "tv_talk");
        // Pressing tv_talk at y=300 starts a recording. The recorder's file path is read through
        // reflection so the test can fill the file itself.
        touch(talk, MotionEvent.ACTION_DOWN, 300);
        Field recorder = NewChatActivity.class.getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        String recording = ((VoiceRecorder) recorder.get(chat)).getFilePath();
        Files.write(new File(recording).toPath(), "#!AMR\n mine".getBytes("UTF-8"));
        long start = System.currentTimeMillis();
        // Holds the button just over 2100 ms of wall-clock time, so the voice below must report a
        // length of 2.
        Host.waitFor(() -> System.currentTimeMillis() - start > 2100);
        touch(talk, MotionEvent.ACTION_UP, 300);
        Host.waitFor(() -> shown.size() == 2 && MessageDao.getInstance().getMsgState(me, shown.get(1).msgId, me) == 1);
        MessageBean voice = shown.get(1);
        assertEquals("voice", voice.msgType);
        assertEquals(2, voice.timeLength);
        assertEquals("#!AMR\n mine", new String(fetch(voice.downloadUrl), "UTF-8"));
        JSONObject relayed = new JSONObject(family.other.receive(17)).getJSONObject("voice");
        assertEquals(voice.downloadUrl, relayed.getString("url"));
        assertEquals(2, relayed.getInt("time_len"));

        // A press that is released at once shows the too-short notice and sends nothing.
        touch(talk, MotionEvent.ACTION_DOWN, 300);
        touch(talk, MotionEvent.ACTION_UP, 300);
        assertNotNull(Host.visible(chat, "tv_too_short"));
        // Moving from y=300 to y=50, 250 px up, while the button is held shows the cancel hint,
        // and releasing there drops the recording.
        touch(talk, MotionEvent.ACTION_DOWN, 300);
        touch(talk, MotionEvent.ACTION_MOVE, 50);
        assertNotNull(Host.visible(chat, "tv_cancel"));
        touch(talk, MotionEvent.ACTION_UP, 50);
        // Even after the services run, only the photo and the held voice are in the list.
        Host.runServices();
        assertEquals(2, shown.size());
    }

    @Test
    public void pullLoadsOlderMessagesTenAtATimeAndOpeningMarksThemRead() throws Exception {
        family = family("13810000011", "13810000012");
        Activity main = Host.logIn("13810000011", PW);
        ArrayList<MessageBean> stored = new ArrayList<>();
        // Builds 25 messages from the peer, m1 to m25, with ids 5001 to 5025. createTime puts m1
        // 29 minutes ago and m25 5 minutes ago, so time order matches the numbering.
        for (int i = 1; i <= 25; i++) {
            MessageBean bean = new MessageBean();
            bean.msgId = 5000 + i;
            bean.groupId = family.groupId;
            bean.userId = "13810000012";
            bean.msgType = "txt";
            bean.downloadUrl = "m" + i;
            bean.comeFlag = 1;
            // Saved with state 3; once the chat has opened, every stored message must read back
            // with state 4.
            bean.msgState = 3;
            bean.isGroup = 1;
            bean.createTime = System.currentTimeMillis() - (30 - i) * 60000L;
            stored.add(bean);
        }
        MessageDao.getInstance().saveMessages("13810000011", stored);

        NewChatActivity chat = openChat(main);
        RecyclerView list = (RecyclerView) Host.visible(chat, "pull_list");
        List<MessageBean> shown = items(chat);
        // The first page is the newest ten, m16 to m25, with the oldest at the top.
        Host.waitFor(() -> shown.size() == 10);
        assertEquals("m16", shown.get(0).downloadUrl);
        assertEquals("m25", shown.get(9).downloadUrl);
        for (MessageBean bean : MessageDao.getInstance().getMessagesPage(family.groupId, 30, 1, "13810000011")) {
            assertEquals(4, bean.msgState);
        }

        // Each pull prepends the next older ten, or whatever is left: 20 rows starting at m6, then
        // all 25 starting at m1.
        pull(list);
        Host.waitFor(() -> shown.size() == 20);
        assertEquals("m6", shown.get(0).downloadUrl);
        pull(list);
        Host.waitFor(() -> shown.size() == 25);
        assertEquals("m1", shown.get(0).downloadUrl);
    }

    @Test
    public void tabsOpenTheWatchScreensAndTheBannerItsPage() throws Exception {
        family = family("13810000021", "13810000022");
        NewChatActivity chat = openChat(Host.logIn("13810000021", PW));
        // Each tab id is paired with the simple class name of the screen it must start.
        String[][] tabs = {{"tv_remind", "RemindActivity"}, {"tv_contacts", "WhiteListActivity"},
                {"tv_location", "LocationActivity"}, {"tv_rail", "RailSettingActivity"},
                {"tv_setting", "DeviceSettingActivity"}};
        for (String[] tab : tabs) {
            Host.act(chat, "click:" + tab[0]);
            Activity screen = Host.followStarted(chat);
            assertEquals(tab[1], screen.getClass().getSimpleName());
            // Every screen opened from a tab sees the bound watch as the current device.
            assertEquals(IMEI, GroupSession.getInstance().currentDevice.imei);
            screen.finish();
        }
        Host.waitFor(() -> Host.visible(chat, "rl_adverts") != null);
        assertEquals("New watch straps", ((TextView) Host.visible(chat, "tv_ad_title")).getText().toString());
        Host.act(chat, "click:rl_adverts");
        // The banner starts a screen; the URL AccountJobsTest.loaded gives for it is fetched and
        // must be the privacy policy page.
        String page = new String(fetch(AccountJobsTest.loaded(Host.followStarted(chat))), "UTF-8");
        assertTrue(page, page.contains("<title>Privacy Policy</title>"));
    }

    @Test
    public void aPrivateChatOpenedByAnotherShowsTheirNameSendsToThemAndShowsTheirAnswer() throws Exception {
        Host.register("13810000051", PW);
        Host.register("13810000052", PW);
        // Logs the first user in over HTTP to set the nickname Ann and to create a type 2 group
        // with the second user's phone number.
        String token = new JSONObject(post("user/login", null, "phone", "13810000051", "password", PW))
                .getJSONObject("data").getString("token");
        post("user/update_user", token, "nickname", "Ann");
        post("bind/create_groups", token, "type", "2", "phone", "13810000052");
        family = new Family();
        // family.other is set by hand because family() is not used here, so closeOther still
        // closes the first user's IM client.
        family.other = ImClient.logIn("127.0.0.1", Host.stubs().im.port(), "13810000051");
        // The second user signs into the app, and the chat list's first row must show the other
        // user's nickname.
        Activity main = Host.logIn("13810000052", PW);
        NewChatActivity chat = openChat(main);
        assertEquals("Ann", ((TextView) ((RecyclerView) Host.visible(main, "rv_list")).getChildAt(0)
                .findViewById(R.id.tv_name)).getText().toString());
        Host.waitFor(() -> ChatFragment.isConnected);
        List<MessageBean> shown = items(chat);

        ((EditText) Host.visible(chat, "et_input")).setText("Just us");
        // With text in et_input, tv_pic sends the text.
        Host.act(chat, "click:tv_pic");
        Host.waitFor(() -> MessageDao.getInstance().getMsgState("13810000052", shown.get(0).msgId, "13810000052") == 1);
        // The sent message is stored with isGroup 2, unlike the family group's messages.
        assertEquals(2, shown.get(0).isGroup);
        assertEquals("Just us", new JSONObject(family.other.receive(23)).getJSONObject("txt").getString("content"));

        family.other.send(false, "13810000052", "txt", "content", "Yes, just us");
        Host.waitFor(() -> shown.size() == 2);
        assertEquals("Yes, just us", shown.get(1).downloadUrl);
        // An incoming private message is filed under the sender's phone number as its groupId.
        assertEquals(13810000051L, shown.get(1).groupId);
    }

    /** A small PNG picture, as a camera would save. */
    static byte[] png() throws Exception {
        // Makes a 40 by 30 image where each column is a shade further along: column 0 is 0x208020
        // and column 39 is 0x208020 + 156 = 0x2080BC.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, 0x208020 + x * 4);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the image as PNG in memory; the bytes are uploaded or written as a picked file.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A finger on the view at this height. */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends one event at x=20 with the current time as both down and event time. It then
        // drains the looper so handlers posted by the touch run before the next step.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A user scrolls to the first row and drags the list down by 300 px. */
    private static void pull(RecyclerView list) {
        // Scrolls to the top first and lets the scroll settle for 100 ms before the drag.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Sends fifteen moves from y=30 to y=310 in steps of 20, each stamped y ms after the down,
        // then the up at y=310. Together they drag the list 300 px down from y=10.
        for (int y = 30; y <= 310; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    /** The messages the chat shows, in the order of its rows. */
    static List<MessageBean> items(NewChatActivity chat) throws Exception {
        // Tests keep the returned list and poll its size while messages arrive.
        return adapter(chat).getItems();
    }

    private static ChatAdapter adapter(NewChatActivity chat) throws Exception {
        // Reads NewChatActivity's private adapter field through reflection.
        Field adapter = NewChatActivity.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        return (ChatAdapter) adapter.get(chat);
    }

    /** The row view of the message at this index, laid out after scrolling to it. */
    static View row(NewChatActivity chat, int index) {
        RecyclerView list = (RecyclerView) Host.visible(chat, "pull_list");
        // The test reads message i from adapter position i + 1. It scrolls there first because
        // RecyclerView only has view holders for rows that are laid out.
        list.scrollToPosition(index + 1);
        // Lets the scroll and layout finish before the holder is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Two accounts in a family group with a watch bound over HTTP; the second is on IM as its own client. */
    static final class Family {
        /**
         * Id of the family group; group messages sent over IM address it as a string.
         */
        long groupId;
        /**
         * The peer's HTTP token, used to upload files as the peer.
         */
        String peerToken;
        /**
         * The peer's IM client, closed by closeOther.
         */
        ImClient other;
    }

    static Family family(String me, String peer) throws Exception {
        // Both accounts are registered before either logs in. The first creates the group and
        // binds the watch over HTTP; the second joins over IM.
        Host.register(me, PW);
        Host.register(peer, PW);
        Family family = new Family();
        String token = new JSONObject(post("user/login", null, "phone", me, "password", PW)).getJSONObject("data").getString("token");
        family.peerToken = new JSONObject(post("user/login", null, "phone", peer, "password", PW)).getJSONObject("data").getString("token");
        JSONObject group = new JSONObject(post("bind/create_groups", token, "type", "1", "group_name", "Family"))
                .getJSONObject("data");
        family.groupId = group.getLong("id");
        family.other = ImClient.logIn("127.0.0.1", Host.stubs().im.port(), peer);
        // The peer joins with the invite code from the create_groups reply.
        family.other.join(group.getString("invite_code"));
        post("bind/group_bind_imei", token, "id", "" + family.groupId, "imei", IMEI);
        // Names the bound watch Tom.
        post("bind/set_imei_info", token, "id", "" + family.groupId, "imei", IMEI, "name", "Tom");
        return family;
    }

    /** The chat list's row of the group opens its chat. */
    static NewChatActivity openChat(Activity main) throws Exception {
        Host.act(main, "click:rbChat");
        RecyclerView groups = (RecyclerView) Host.visible(main, "rv_list");
        // Waits for the chat list to fill; the group's row is the first child.
        Host.waitFor(() -> groups.getChildCount() > 0);
        groups.getChildAt(0).performClick();
        Activity chat = Host.followStarted(main);
        assertTrue(String.valueOf(chat), chat instanceof NewChatActivity);
        return (NewChatActivity) chat;
    }

    static String post(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form alternates names and values, and only the values are URL-encoded. For example,
        // phone, 1381, password, secret1 becomes phone=1381&password=secret1.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return send(path, token, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
    }

    /** Uploads a file as the upload/index call does and returns its URL on the stand-in. */
    static String upload(String token, String name, byte[] data) throws Exception {
        // Builds a one-part multipart body with boundary b0: part headers, a blank line, the raw
        // data, then the closing boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
        return new JSONObject(send("upload/index", token, "multipart/form-data; boundary=b0", body.toByteArray()))
                .getJSONObject("data").getString("url");
    }

    private static String send(String path, String token, String type, byte[] body) throws Exception {
        // Every API path sits under /api/index.php/ on the server from the wefam.server system
        // property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wefam.server") + "/api/index.php/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Calls made before login pass a null token and send no API-TOKEN header.
        if (token != null) {
            c.setRequestProperty("API-TOKEN", token);
        }
        // With doOutput set, opening the output stream turns the request into a POST.
        c.getOutputStream().write(body);
        return new String(read(c), "UTF-8");
    }

    static byte[] fetch(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream; with a non-empty buffer, a count of 0
            // does not occur.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
