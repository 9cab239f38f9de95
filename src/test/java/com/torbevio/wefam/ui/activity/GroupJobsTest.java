/*
 * Robolectric tests that drive the app's main screen, group list, group settings, invites, watch
 * binding and QR scanning, using accounts on a server whose base URL comes from the wefam.server
 * system property. Each test registers accounts, seeds groups, watches and invite codes through
 * post, logs in with Host, and then works views found by their id names. It uses Host.waitFor
 * wherever the app loads data asynchronously. A second member joins or sends through
 * backend.ImClient on the IM stub's port. Outcomes are checked on screen and against the server's
 * group list. The static helpers at the end are shared with GroupCreateTest, and every test is
 * bracketed by Host.newProcess and Host.endProcess.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.zxing.ScanCodeActivity;

import app.db.dao.MessageDao;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The main screen, the group list, family groups and their members. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GroupJobsTest {
    /**
     * Every account is registered with this password, and post logs in with it, so post only works
     * for accounts made with PW.
     */
    static final String PW = "secret1";


    /* Each test is a new start of the app, as in a new process: the last test's singletons go. */
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /* The end of the process: the IM service and its link end, every screen is destroyed. */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    @Test
    public void mainScreenLoadsTheUserAndTheVersionAndSwitchesTabs() throws Exception {
        Host.register("13700000001", PW);
        // The nickname is set on the server before login, so the main screen can only show it by
        // loading the user.
        post("13700000001", "user/update_user", "nickname", "Ann");
        Activity main = Host.logIn("13700000001", PW);

        assertTrue(main instanceof MainActivity);
        // The user data arrives asynchronously, so this waits for both the tips view and the
        // loaded name.
        Host.waitFor(() -> Host.visible(main, "tvUserRedTips") != null && "Ann".equals(User.getUser().name));
        assertNotNull(Host.visible(main, "rv_list_chat"));
        // Each tab shows its own list and removes the others' list, which the null checks confirm.
        Host.act(main, "click:rbChat");
        assertNotNull(Host.visible(main, "rv_list"));
        assertNull(Host.visible(main, "rv_list_chat"));
        Host.act(main, "click:rbUser");
        assertEquals("Ann", ((TextView) Host.visible(main, "tv_name")).getText().toString());
        assertNull(Host.visible(main, "rv_list"));
        Host.act(main, "click:rbHome");
        assertNotNull(Host.visible(main, "rv_list_chat"));
    }

    @Test
    public void groupListShowsTheGroupsPullReloadsAndLongPressDeletesAPrivateChat() throws Exception {
        Host.register("13700000002", PW);
        Host.register("13700000003", PW);
        groupWithWatches("13700000002", "Parks");
        // Type 2 makes a private chat with the given phone, and the list shows it under that phone
        // with 2 members.
        post("13700000002", "bind/create_groups", "type", "2", "phone", "13700000003");
        Activity main = Host.logIn("13700000002", PW);
        Host.waitFor(() -> texts(main).contains("Parks (1)") && texts(main).contains("13700000003 (2)"));

        // This group is added on the server after login, so it appears only after the
        // pull-to-refresh below.
        groupWithWatches("13700000002", "Lanes");
        pull(Host.visible(main, "srl_view"));
        Host.waitFor(() -> texts(main).contains("Lanes (1)"));

        Host.act(main, "click:rbChat");
        assertTrue(texts(main).contains("Parks") && texts(main).contains("Lanes"));
        // A long press on the private chat asks for confirmation, and tv_ok deletes it on the
        // server as well.
        row((RecyclerView) Host.visible(main, "rv_list"), "13700000003").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> !texts(main).contains("13700000003"));
        assertFalse(listGroups("13700000002").contains("13700000003"));
    }

    @Test
    public void joinAGroupByInviteCodeFromTheChatMenu() throws Exception {
        Host.register("13700000005", PW);
        String code = inviteCode("13700000005", groupWithWatches("13700000005", "Joneses"));
        Host.register("13700000006", PW);
        Activity main = Host.logIn("13700000006", PW);
        // The join is started only once ChatFragment's static isConnected flag shows the IM link
        // up.
        Host.waitFor(() -> ChatFragment.isConnected);

        Host.act(main, "click:rbChat");
        Host.act(main, "click:btn_title_menu");
        // The title menu is a popup window, reached through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_join).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.et_input_code)).setText(code);
        join.findViewById(R.id.tv_input_ok).performClick();

        Host.waitFor(() -> texts(main).contains("Joneses"));
        // The owner's group list names each member by phone, so the joiner's phone shows the join
        // took effect.
        assertTrue(listGroups("13700000005").contains("\"phone\":\"13700000006\""));
    }

    @Test
    public void groupSettingsInviteByPhoneAndFromContactsAndShowTheInviteQrCode() throws Exception {
        // The contacts screen then reads PhoneBook's two rows as the device's contacts.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Host.register("13700000007", PW);
        String code = inviteCode("13700000007", groupWithWatches("13700000007", "Kims"));
        Activity main = Host.logIn("13700000007", PW);
        // Only the name and the opening parenthesis are matched, so the member count does not
        // matter.
        Host.waitFor(() -> texts(main).contains("Kims ("));
        Activity settings = settings(main, "Kims (");

        Host.act(settings, "click:btn_add");
        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.tv_input).performClick();
        ((EditText) invite.findViewById(R.id.et_code)).setText("13900000001");
        invite.findViewById(R.id.tv_ok).performClick();
        // A typed phone becomes an SMS intent to that number whose body carries the invite code.
        Intent sms = started(settings);
        assertEquals("smsto:13900000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        Host.act(settings, "click:btn_add");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_contact).performClick();
        Activity contacts = Host.followStarted(settings);
        RecyclerView book = (RecyclerView) Host.visible(contacts, "rv_list");
        Host.waitFor(() -> book.getChildCount() == 2);
        row(book, "Anna").findViewById(R.id.rl_checkbox_root).performClick();
        row(book, "Bert").findViewById(R.id.rl_checkbox_root).performClick();
        Host.act(contacts, "click:btn_title_menu");
        sms = started(contacts);
        // Anna's "139-0000 0011" arrives as 13900000011, so separators are stripped, and the two
        // picked numbers are joined with a comma.
        assertEquals("smsto:13900000011,13900000012", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // The QR row is an ArrowView, so click waits out its animation before the next screen is
        // followed.
        click(settings, "av_imei_qr");
        Activity qr = Host.followStarted(settings);
        Host.waitFor(() -> Host.visible(qr, "tv_code") != null);
        assertEquals(code, ((TextView) Host.visible(qr, "tv_code")).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) Host.visible(qr, "iv_qrcode")).getDrawable()).getBitmap();
        // The shown bitmap's pixels are decoded back with ZXing to prove the QR code carries the
        // invite code.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText());
    }

    @Test
    public void groupSettingsSwitchUnbindClearRemoveAMemberAndDissolve() throws Exception {
        Host.register("13700000008", PW);
        Host.register("13700000009", PW);
        post("13700000009", "user/update_user", "nickname", "Bea");
        // Two watches plus the owner, and Bea once she joins, make the "Yus (4)" count waited for
        // below.
        long id = groupWithWatches("13700000008", "Yus", "860000000000101", "860000000000102");
        String code = inviteCode("13700000008", id);
        Activity main = Host.logIn("13700000008", PW);
        Host.waitFor(() -> ChatFragment.isConnected);
        // Bea joins and writes into the group from outside the app, and try-with-resources logs
        // her client out afterwards.
        try (backend.ImClient bea = backend.ImClient.logIn("127.0.0.1", Host.stubs().im.port(), "13700000009")) {
            bea.join(code);
            bea.send(true, "" + id, "txt", "content", "Hello");
        }
        Host.waitFor(() -> texts(main).contains("Yus (4)"));
        // The message must be stored locally first, so clearing the cache later has something to
        // remove.
        Host.waitFor(() -> MessageDao.getInstance().getLastMessage(id, "13700000008") != null);
        Activity settings = settings(main, "Yus (4)");

        click(settings, "av_switch_device");
        ListView watches = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Position 1 is the second watch, named "Watch 102" from its IMEI's characters after index
        // 12.
        watches.performItemClick(null, 1, 1);
        TextView active = Host.visible(settings, "av_switch_device").findViewById(R.id.tv_title);
        Host.waitFor(() -> active.getText().toString().equals("Watch 102"));
        // The server's active_imei has to follow the choice made in the popup.
        assertTrue(listGroups("13700000008").contains("\"active_imei\":{\"imei\":\"860000000000102\"}"));

        click(settings, "av_unbind_device");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> !texts(settings).contains("Watch 102"));
        assertFalse(listGroups("13700000008").contains("860000000000102"));

        click(settings, "av_clear_cache");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Clearing is checked without a wait, so the local message is gone by the time tv_ok's
        // click returns.
        assertNull(MessageDao.getInstance().getLastMessage(id, "13700000008"));

        Activity remove = open(settings, "click:btn_del");
        row((RecyclerView) Host.visible(remove, "rvList"), "Bea").findViewById(R.id.rl_checkbox_root).performClick();
        Host.act(remove, "click:btnTitleMenu");
        // Removing a member finishes the remove screen only after the server answers.
        Host.waitFor(remove::isFinishing);
        assertFalse(texts(settings).contains("Bea"));
        assertFalse(listGroups("13700000008").contains("13700000009"));

        Host.act(settings, "click:btn_exit_group");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> settings.isFinishing() && !texts(main).contains("Yus"));
        // Dissolving as admin leaves the account with an empty data array.
        assertEquals("[]", new JSONObject(listGroups("13700000008")).getJSONArray("data").toString());
    }

    @Test
    public void memberProfilesSendOpensAPrivateChatMadeOnTheServerFirst() throws Exception {
        Host.register("13700000010", PW);
        Host.register("13700000011", PW);
        post("13700000011", "user/update_user", "nickname", "Bea");
        String code = inviteCode("13700000010", groupWithWatches("13700000010", "Ohs", "860000000000103"));
        try (backend.ImClient bea = backend.ImClient.logIn("127.0.0.1", Host.stubs().im.port(), "13700000011")) {
            bea.join(code);
        }
        Activity main = Host.logIn("13700000010", PW);
        // The owner, Bea and one watch make the count 3.
        Host.waitFor(() -> texts(main).contains("Ohs (3)"));

        Activity settings = settings(main, "Ohs (3)");
        member(settings, "Bea");
        Activity person = Host.followStarted(settings);
        assertTrue(person instanceof GroupUserActivity);
        Host.act(person, "click:btn_send");
        // The private chat is made on the server first, so the chat screen starts only after a
        // wait, and it starts from main.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity chat = Host.followStarted(main);
        assertTrue(chat instanceof NewChatActivity);
        assertEquals("Bea", ((TextView) Host.visible(chat, "tv_title_txt")).getText().toString());
        // Opening the chat closes both the profile and the settings screen, so settings is opened
        // again below.
        assertTrue(person.isFinishing() && settings.isFinishing());

        settings = settings(main, "Ohs (3)");
        member(settings, "Watch 103");
        Activity watch = Host.followStarted(settings);
        assertTrue(watch instanceof DeviceUserActivity);
        Host.act(watch, "click:btnSend");
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        chat = Host.followStarted(main);
        assertEquals("Watch 103", ((TextView) Host.visible(chat, "tv_title_txt")).getText().toString());
        JSONArray groups = new JSONObject(listGroups("13700000010")).getJSONArray("data");
        // The family group plus the private chats with Bea and with the watch make 3 groups.
        assertEquals(3, groups.length());
    }

    @Test
    public void bindAWatchByItsTypedImeiOpensItsSettingsInBindMode() throws Exception {
        Host.register("13700000012", PW);
        groupWithWatches("13700000012", "Chos");
        Activity main = Host.logIn("13700000012", PW);
        Host.waitFor(() -> texts(main).contains("Chos ("));
        Activity settings = settings(main, "Chos (");
        click(settings, "av_bind_device");
        Activity bind = Host.followStarted(settings);

        Host.act(bind, "click:rlCode");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText imei = dialog.findViewById(R.id.et_input_code);
        imei.setText("86000000000010");
        // The OK button stays disabled for 14 digits, and the 15-digit IMEI below is accepted.
        assertFalse("14 digits are refused", dialog.findViewById(R.id.tv_input_ok).isEnabled());
        imei.setText("860000000000104");
        dialog.findViewById(R.id.tv_input_ok).performClick();
        Host.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

        Activity device = Host.followStarted(bind);
        assertTrue(device instanceof DeviceSettingActivity);
        // Device settings opens in bind mode with the typed IMEI passed as bind_imei.
        assertTrue(device.getIntent().getBooleanExtra("is_bind_device", false));
        assertEquals("860000000000104", device.getIntent().getStringExtra("bind_imei"));
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void aScannedInviteCodeJoinsAndAScannedNonImeiIsRefused() throws Exception {
        Host.register("13700000013", PW);
        String code = inviteCode("13700000013", groupWithWatches("13700000013", "Scans"));
        Host.register("13700000014", PW);
        groupWithWatches("13700000014", "Mine");
        Activity main = Host.logIn("13700000014", PW);
        Host.waitFor(() -> ChatFragment.isConnected);

        Host.act(main, "click:rbChat");
        Activity scanner = open(main, "click:btn_title_user");
        // The scanner finishes on the invite code, and handing its result to main starts the join.
        scan(scanner, code);
        answer(main, scanner);
        Host.waitFor(() -> texts(main).contains("Scans"));

        Host.act(main, "click:rbHome");
        Activity settings = settings(main, "Mine (");
        click(settings, "av_bind_device");
        Activity bind = Host.followStarted(settings);
        scanner = open(bind, "click:rlScan");
        // Text that is not an IMEI is refused on the bind screen with the not_imei toast once the
        // result is handed back.
        scan(scanner, "not an imei");
        answer(bind, scanner);
        assertTrue(ShadowToast.showedToast(bind.getString(R.string.not_imei)));
    }

    @Test
    public void bindingShowsTheServersRefusal() throws Exception {
        Host.register("13700000015", PW);
        groupWithWatches("13700000015", "Twice", "860000000000105");
        Activity main = Host.logIn("13700000015", PW);
        Host.waitFor(() -> texts(main).contains("Twice ("));

        Activity settings = settings(main, "Twice (");
        click(settings, "av_bind_device");
        Activity bind = Host.followStarted(settings);
        Host.act(bind, "click:rlCode");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_code)).setText("860000000000105");
        dialog.findViewById(R.id.tv_input_ok).performClick();
        Host.waitFor(() -> ShadowToast.showedToast("This watch is already bound to the group"));
        assertNull(shadowOf(bind).peekNextStartedActivity());
    }

    @Test
    public void aMemberLeavesTheGroupInsteadOfDissolvingIt() throws Exception {
        Host.register("13700000016", PW);
        Host.register("13700000017", PW);
        // The owner, the joining member and one watch make the count 3 waited for below.
        String code = inviteCode("13700000016", groupWithWatches("13700000016", "Leavers", "860000000000106"));
        try (backend.ImClient me = backend.ImClient.logIn("127.0.0.1", Host.stubs().im.port(), "13700000017")) {
            me.join(code);
        }
        Activity main = Host.logIn("13700000017", PW);
        Host.waitFor(() -> ChatFragment.isConnected && texts(main).contains("Leavers (3)"));
        Activity settings = settings(main, "Leavers (3)");
        // For a member who is not admin, the exit button reads exit_group and the remove and
        // unbind rows are absent.
        assertEquals(settings.getString(R.string.exit_group), ((TextView) Host.visible(settings, "btn_exit_group")).getText().toString());
        assertNull("only the admin removes members", Host.visible(settings, "btn_del"));
        assertNull("only the admin unbinds a watch", Host.visible(settings, "av_unbind_device"));

        Host.act(settings, "click:btn_exit_group");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> settings.isFinishing() && !texts(main).contains("Leavers"));
        String left = listGroups("13700000016");
        // The group stays on the owner's list, with the member's phone gone from it.
        assertTrue(left.contains("Leavers") && !left.contains("13700000017"));
    }

    // ---- helpers ----

    /** The phone book a contacts provider would give: two people. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor rejects a row whose length differs from the column count, so the
            // contacts screen must ask for exactly three columns in the order name, number, name.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"Anna", "139-0000 0011", "Anna"});
            cursor.addRow(new Object[]{"Bert", "13900000012", "Bert"});
            return cursor;
        }

        /**
         * The provider is only read, so the other operations do nothing and report nothing
         * changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Performs the step, then returns the activity that the step started from the given screen.
     */
    static Activity open(Activity from, String step) throws Exception {
        Host.act(from, step);
        return Host.followStarted(from);
    }

    /** Hands a finished screen's result back to the screen that started it, as the device does. */
    static void answer(Activity caller, Activity callee) {
        // The callee's own intent lets the shadow match the result to the request that started it,
        // and idling the looper runs the caller's result handling.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the screen starts (e.g. the SMS app), waited for. */
    static Intent started(Activity a) throws Exception {
        // Peeking waits without taking the intent, and getNextStartedActivity then consumes it, so
        // a later call sees the next start.
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String texts(Activity a) {
        // All visible text in the window is flattened into one string, so callers check by
        // substring, e.g. "Kims (" matches any count.
        return Host.visibleTexts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Only children currently attached to the list are searched, and the first whose visible text
     * contains the given text is returned.
     */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing text instead of returning null to the caller.
        throw new AssertionError("no row with " + text);
    }

    /** Opens the group's chat from the Home list, then its settings (the chat's title menu). */
    static Activity settings(Activity main, String groupRow) throws Exception {
        // The settings screen is reached only through the group's chat, whose title menu opens it.
        row((RecyclerView) Host.visible(main, "rv_list_chat"), groupRow).performClick();
        Activity chat = Host.followStarted(main);
        assertTrue(chat instanceof NewChatActivity);
        return open(chat, "click:btn_title_menu");
    }

    /** Clicks a member's cell on the settings screen. */
    static void member(Activity settings, String name) {
        // Member cells sit under fl_root and are matched by their visible name.
        row((ViewGroup) Host.visible(settings, "fl_root"), name).performClick();
    }

    /** Clicks a settings row (ArrowView), which answers after its animation. */
    static void click(Activity a, String id) {
        ((ViewGroup) Host.visible(a, id)).getChildAt(0).performClick();
        // Running the main looper one second ahead lets the row's delayed answer to the click
        // fire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger pulling the view down. */
    static void pull(View view) throws Exception {
        // The gesture goes down at y 10, then moves in 40 steps of 20 px to y 800, with event
        // times t+20 through t+800, and comes up at t+900.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // Robolectric draws no frames, so the spinner's view animation is ended here as the next frame would
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (View v : Host.views(view)) {
            if (v.getAnimation() != null) {
                end.invoke(v);
            }
        }
        // Idling lets the refresh work posted by the pull run.
        ShadowLooper.idleMainLooper();
    }

    /** The scanner's surface comes up and its camera sees a QR code of the text. */
    static void scan(Activity scanner, String text) throws Exception {
        assertTrue(scanner instanceof ScanCodeActivity);
        // Calling surfaceCreated on every callback of the fake holder is what makes the scanner
        // open its camera.
        SurfaceView preview = (SurfaceView) Host.visible(scanner, "sv_preview");
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera sits in a private field of ScanCodeActivity, and its preview size sets the
        // frame size.
        java.lang.reflect.Field field = ScanCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is a square whose side is the preview height, drawn at the top-left of the
        // frame, so the width must be at least the height.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // The frame is NV21-sized, one luminance byte per pixel plus half as much chroma; e.g.
        // 640x480 gives 307200 plus 153600 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0xff, so the background is white and only the code's dark modules
        // are written below.
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each row of the code starts at y times the preview width in the luminance plane,
                // and a dark module becomes 0.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        // The frame is handed to the scanner's preview callback, and the scanner finishing shows
        // it decoded something.
        shadowOf(camera).invokePreviewCallback(frame);
        Host.waitFor(scanner::isFinishing);
    }

    /** Test setup over HTTP: the account makes a family group with the given watches; returns its id. */
    static long groupWithWatches(String phone, String name, String... watches) throws Exception {
        // Type 1 makes a family group, and its id is read from the data object.
        long id = post(phone, "bind/create_groups", "type", "1", "group_name", name).getJSONObject("data").getLong("id");
        for (String imei : watches) {
            post(phone, "bind/group_bind_imei", "id", "" + id, "imei", imei);
            // Each watch is named "Watch " plus its IMEI's characters after index 12, e.g.
            // 860000000000102 gives "Watch 102". An IMEI shorter than 13 characters throws here.
            post(phone, "bind/set_imei_info", "id", "" + id, "imei", imei, "name", "Watch " + imei.substring(12));
        }
        return id;
    }

    static String inviteCode(String phone, long id) throws Exception {
        // The code comes from the owner's account for the given group id.
        return post(phone, "bind/get_code", "id", "" + id).getJSONObject("data").getString("invite_code");
    }

    /** What the stand-in lists for the account. */
    static String listGroups(String phone) throws Exception {
        // The whole response is returned as text, which callers search by substring or parse as
        // JSON.
        return post(phone, "bind/list_group").toString();
    }

    /** An account's HTTP call outside the app (setup and checks): logs in and posts. */
    static JSONObject post(String phone, String path, String... params) throws Exception {
        // Every call logs in afresh for a token, and the login itself goes out without one.
        String token = new JSONObject(http(null, "user/login", "phone", phone, "password", PW)).getJSONObject("data").getString("token");
        return new JSONObject(http(token, path, params));
    }

    static String http(String token, String path, String... params) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("wefam.server") + "/api/index.php/" + path).openConnection();
        // Turning output on makes the connection send a POST carrying the form body.
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("API-TOKEN", token);
        }
        StringBuilder body = new StringBuilder();
        // Params are taken in key and value pairs, and only the values are URL-encoded. An odd
        // count throws on the missing value.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // getInputStream throws on an HTTP error status, so a failed call fails the test.
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once, and an empty body
            // throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
