/*
 * Walks the watch's settings, white list, SOS contacts, reminders, health readings and ring choice
 * as a user would, then checks what the server kept by calling its API directly.
 * loggedInWithFamily registers and logs in over HTTP, makes a family group, binds any given IMEIs
 * and keeps token, groupId and inviteCode in fields for later calls. openChat and settings build
 * on it. Dialogs and pop-up windows are found as the newest ones Robolectric recorded, and wheels
 * are set by value. A finished screen's result reaches its parent only when returnTo replays it.
 * Views are looked up by resource name at run time.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.HeartRateBean;
import com.torbevio.wefam.ui.dialog.LoadingDialog;
import com.torbevio.wefam.ui.dialog.ProgressDialog;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.audio.VoiceRecorder;
import com.torbevio.wefam.ui.view.ChartView;
import com.torbevio.wefam.ui.view.wheel.WheelView;

import backend.ImClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The watch's screens, over HTTP and over IM to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * API token of the logged-in user, set by loggedInWithFamily and used by watch() and the
     * health test.
     */
    private String token;
    /**
     * Id of the family group; the ring test sends its IM message to it.
     */
    private long groupId;
    /**
     * The group's invite code; the ring test's second account joins with it.
     */
    private String inviteCode;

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
    public void bindModeSavesTheProfileAndTheWatchJoinsTheGroup() throws Exception {
        // No IMEI is given, so the group starts without a watch.
        Activity chat = openChat("13900000101");
        Host.act(chat, "click:tv_remind"); // no watch yet: a tab opens the bind screen
        Activity bind = Host.followStarted(chat);
        Host.act(bind, "click:rlCode");
        ((TextView) dialog().findViewById(id("et_input_code"))).setText("860000000000101");
        // Confirming the typed IMEI makes the bind screen start the profile screen, which the test
        // waits for.
        tap(dialog(), "tv_input_ok");
        Host.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Activity setting = Host.followStarted(bind);

        type(setting, "et_name", "Tom");
        // The woman option must be stored as sex 2.
        Host.act(setting, "click:rb_woman");
        Host.act(setting, "click:rl_root_birthday");
        Calendar birthday = Calendar.getInstance();
        // Calendar months start at 0; date() adds 1 before turning the month wheel, so March is
        // set as 3.
        birthday.set(2015, Calendar.MARCH, 9);
        date(pop(), birthday);
        tap(pop(), "btn_submit");
        type(setting, "et_height", "120");
        type(setting, "et_weight", "25");
        Host.act(setting, "click:rl_root_user");
        // Checks that the picture-source dialog is the one showing before its title row is tapped.
        assertEquals("Camera", text(dialog().getWindow().getDecorView(), "tv_camera"));
        tap(dialog(), "tv_title"); // a ready-made picture
        Activity icons = Host.followStarted(setting);
        Host.waitFor(() -> list(icons, "rv_list").getChildCount() > 0);
        list(icons, "rv_list").getChildAt(0).findViewById(id("iv_avatar")).performClick();
        Activity preview = Host.followStarted(icons);
        Host.act(preview, "click:btnSubmit");
        // Results are replayed back up the chain in order, preview to icons and then icons to
        // setting, so the chosen avatar reaches the profile.
        returnTo(preview, icons);
        returnTo(icons, setting);
        Host.act(setting, "click:btn_submit");
        // The screen finishes after the profile is submitted; the values are then read back from
        // bind/list_group.
        Host.waitFor(setting::isFinishing);

        JSONObject watch = watch();
        assertEquals("860000000000101", watch.getString("imei"));
        assertEquals("Tom", watch.getString("name"));
        assertEquals(2, watch.getInt("sex"));
        assertEquals("2015-03-09", watch.getString("birthday"));
        assertEquals("120", watch.getString("height"));
        assertEquals("25", watch.getString("weight"));
        // The chosen avatar is stored as a URL containing /avatars/.
        assertTrue(watch.getString("img").contains("/avatars/"));
    }

    @Test
    public void editModeSavesChangesAndSwitchesTimingClockAndFindGoToTheWatch() throws Exception {
        Activity chat = openChat("13900000102", "860000000000102");
        Activity setting = settings(chat);
        // Sets the timing window to start at 07:30 and end at 21:45, and confirms it from the
        // title menu.
        arrow(setting, "av_timing");
        Activity timing = Host.followStarted(setting);
        Host.act(timing, "click:rlRootStart");
        time(pop(), 7, 30);
        Host.act(timing, "click:rlRootEnd");
        time(pop(), 21, 45);
        Host.act(timing, "click:btnTitleMenu");
        returnTo(timing, setting);
        // Clears earlier toasts so waitForToast sees only this switch's reply.
        ShadowToast.reset();
        Host.act(setting, "click:cb_timing");
        waitForToast("Done");
        assertEquals("Switches on at 07:30", text(setting, "tv_timing_open"));

        ShadowToast.reset();
        arrow(setting, "av_set_data");
        PopupWindow day = pop();
        tap(day, "btn_submit"); // today, then the time picker comes
        // After a second the time picker is up, a different pop-up window from the day picker.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(pop() != day);
        tap(pop(), "btnSubmit");
        waitForToast("Done");

        // tv_search shows a loading dialog; the test checks it is showing and then dismisses it.
        Host.act(setting, "click:tv_search");
        Host.waitFor(() -> dialog() instanceof LoadingDialog && dialog().isShowing());
        dialog().dismiss();

        type(setting, "et_name", "Tommy");
        Host.act(setting, "click:btn_submit");
        Host.waitFor(setting::isFinishing);
        assertEquals("Tommy", watch().getString("name"));
        // Reopened settings must show the switch on and the saved end time, read back from the
        // server.
        Activity again = settings(chat);
        assertTrue(((CheckBox) Host.visible(again, "cb_timing")).isChecked());
        assertEquals("Switches off at 21:45", text(again, "tv_timing_close"));
    }

    @Test
    public void whiteListAddsFromContactsAndByHandEditsDeletesAndComesBackFromTheWatch() throws Exception {
        // Two phone-book entries. The first number has a dash and a space, and the white list must
        // show it without them, as 13800000001.
        phoneBook("Grandma", "138-0000 0001", "Uncle Bob", "13800000002");
        Activity setting = settings(openChat("13900000103", "860000000000103"));
        arrow(setting, "av_white_list");
        Activity white = Host.followStarted(setting);
        RecyclerView list = list(white, "rv_list");
        // Waits for the first load to end so later row counts start from the server's empty list.
        Host.waitFor(() -> !((SwipeRefreshLayout) Host.visible(white, "srl_view")).isRefreshing());

        Host.act(white, "click:btn_title_menu");
        tap(dialog(), "tv_contacts");
        Activity book = Host.followStarted(white);
        RecyclerView people = list(book, "rv_list");
        Host.waitFor(() -> people.getChildCount() == 2);
        // Checks only the first person in the book.
        people.getChildAt(0).findViewById(id("rl_checkbox_root")).performClick();
        Host.act(book, "click:btn_title_menu");
        returnTo(book, white);
        Host.waitFor(() -> list.getChildCount() == 1);
        assertEquals("13800000001", text(list.getChildAt(0), "tvNumber"));

        Host.act(white, "click:btn_title_menu");
        tap(dialog(), "tv_add");
        // Adds a second entry by hand through the add dialog; it becomes row 1.
        contact("Aunt May", "13800000003");
        Host.waitFor(() -> list.getChildCount() == 2);
        // Clicking a row opens the same dialog filled for editing. Changing the number to
        // 13800000004 keeps the count at 2.
        list.getChildAt(1).performClick();
        contact("Aunt May", "13800000004");
        Host.waitFor(() -> list.getChildCount() == 2 && "13800000004".equals(text(list.getChildAt(1), "tvNumber")));
        // A long press and confirm deletes row 0, leaving only the edited entry.
        list.getChildAt(0).performLongClick();
        tap(dialog(), "tv_ok");
        Host.waitFor(() -> list.getChildCount() == 1);

        // Reopening the screen reloads from the server, which must hold only the edited entry.
        white.finish();
        arrow(setting, "av_white_list");
        Activity reopened = Host.followStarted(setting);
        RecyclerView again = list(reopened, "rv_list");
        Host.waitFor(() -> again.getChildCount() == 1);
        assertEquals("Aunt May", text(again.getChildAt(0), "tvName"));
        assertEquals("13800000004", text(again.getChildAt(0), "tvNumber"));
        reopened.finish();

        ShadowToast.reset();
        // With one entry saved, the white-list switch is accepted.
        Host.act(setting, "click:cb_white_list");
        waitForToast("Done");
        assertTrue(((CheckBox) Host.visible(setting, "cb_white_list")).isChecked());
    }

    @Test
    public void sosContactsFillEditAndClearTheFiveSlots() throws Exception {
        // One phone-book entry for the contact picker.
        phoneBook("Grandma", "13800000011");
        Activity setting = settings(openChat("13900000104", "860000000000104"));
        arrow(setting, "av_sos_contact");
        Activity sos = Host.followStarted(setting);
        RecyclerView slots = list(sos, "rvList");
        // Waits for five slots and for the loading dialog to close.
        Host.waitFor(() -> slots.getChildCount() == 5 && !dialog().isShowing());

        slots.getChildAt(0).performClick();
        tap(dialog(), "tv_add");
        // Fills slot 0 by hand.
        contact("Dad", "13800000012");
        Host.waitFor(() -> "Dad".equals(text(slots.getChildAt(0), "tv_name")));

        slots.getChildAt(2).performClick();
        tap(dialog(), "tv_contacts");
        Activity book = Host.followStarted(sos);
        Host.waitFor(() -> list(book, "rv_list").getChildCount() == 1);
        list(book, "rv_list").getChildAt(0).performClick();
        returnTo(book, sos);
        // Picking a person fills the dialog's phone field before it is confirmed.
        assertEquals("13800000011", ((TextView) dialog().findViewById(id("et_tel"))).getText().toString());
        tap(dialog(), "tv_ok");
        Host.waitFor(() -> "Grandma".equals(text(slots.getChildAt(2), "tv_name")));

        // Clicking a filled slot opens the edit dialog directly, without the add-or-contacts
        // choice.
        slots.getChildAt(0).performClick();
        contact("Daddy", "13800000013");
        Host.waitFor(() -> "13800000013".equals(text(slots.getChildAt(0), "tv_phone")));
        // A long press and confirm clears slot 2, which then shows its add button again.
        slots.getChildAt(2).performLongClick();
        tap(dialog(), "tv_ok");
        Host.waitFor(() -> slots.getChildAt(2).findViewById(id("tv_add")).isShown());

        sos.finish();
        arrow(setting, "av_sos_contact");
        Activity reopened = Host.followStarted(setting);
        RecyclerView again = list(reopened, "rvList");
        Host.waitFor(() -> again.getChildCount() == 5 && "Daddy".equals(text(again.getChildAt(0), "tv_name")));
        assertEquals("13800000013", text(again.getChildAt(0), "tv_phone"));
        // After reopening, slots 1 to 4 must all be empty.
        for (int i = 1; i < 5; i++) {
            assertTrue(again.getChildAt(i).findViewById(id("tv_add")).isShown());
        }
    }

    @Test
    public void remindersListAddTextAndVoiceEditSwitchOffAndDelete() throws Exception {
        // Installed before any screen opens so every media player the app makes is recorded.
        List<MediaPlayer> players = players();
        Activity chat = openChat("13900000105", "860000000000105");
        Host.act(chat, "click:tv_remind");
        Activity reminders = Host.followStarted(chat);
        RecyclerView list = list(reminders, "rv_list");
        // The list has loaded once its loading dialog is gone.
        Host.waitFor(() -> !dialog().isShowing());

        Host.act(reminders, "click:btn_title_menu");
        Activity text = Host.followStarted(reminders);
        Host.act(text, "click:rb_txt");
        type(text, "et_title", "Homework");
        type(text, "et_content", "Do your homework");
        // With repeat on, the date field opens the weekday dialog.
        Host.act(text, "click:cb_repeat");
        Host.act(text, "click:tv_date");
        ListView week = dialog().findViewById(id("lv"));
        for (int day = 0; day < 7; day++) { // every day is checked at first
            week.performItemClick(null, day, day);
        }
        tap(dialog(), "tv_ok"); // none left: the dialog stays and says why
        assertEquals("Choose at least one item", ShadowToast.getTextOfLatestToast());
        // Checks Monday (0) and Wednesday (2) again, so the field reads Mon Wed.
        week.performItemClick(null, 0, 0);
        week.performItemClick(null, 2, 2);
        tap(dialog(), "tv_ok");
        assertEquals("Mon Wed", text(text, "tv_date"));
        Host.act(text, "click:tv_time");
        time(pop(), 18, 30);
        submit(text, reminders);
        Host.waitFor(() -> list.getChildCount() == 1);

        Host.act(reminders, "click:btn_title_menu");
        Activity voice = Host.followStarted(reminders);
        type(voice, "et_title", "Bedtime");
        Calendar tomorrow = Calendar.getInstance();
        // The second reminder is a one-off for tomorrow with a recorded voice.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Host.act(voice, "click:tv_date");
        date(pop(), tomorrow);
        tap(pop(), "btn_submit");
        // The bytes written as the recording; the copy downloaded later must equal them.
        byte[] sound = "#!AMR\nsome voice".getBytes("UTF-8");
        String recording = record(voice, sound);
        submit(voice, reminders);
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Bedtime", text(list.getChildAt(1), "tv_fragment_map_remind_name"));

        new File(recording).delete(); // the local copy is gone (cache cleared): opening it downloads it again
        list.getChildAt(1).performClick();
        Activity edit = Host.followStarted(reminders);
        Host.waitFor(() -> !dialog().isShowing());
        Host.act(edit, "click:rl_root_voice");
        // Tapping the voice row plays through the newest player. It must play the file just
        // downloaded into mediaDir, which holds exactly one file.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        File[] downloaded = new File(PathConstants.StoragePaths.mediaDir).listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(sound, Files.readAllBytes(downloaded[0].toPath()));
        assertEquals(DataSource.toDataSource(downloaded[0].getAbsolutePath()), shadowOf(player).getDataSource());
        type(edit, "et_title", "Bedtime story");
        submit(edit, reminders);
        Host.waitFor(() -> "Bedtime story".equals(text(list.getChildAt(1), "tv_fragment_map_remind_name")));

        // Switching row 0 off is sent to the server; the test waits for its dialog to close.
        list.getChildAt(0).findViewById(id("cb_remind_enable")).performClick();
        Host.waitFor(() -> !dialog().isShowing());
        // Deletes row 1, the voice reminder, by long press and confirm.
        list.getChildAt(1).performLongClick();
        tap(dialog(), "tv_ok");
        Host.waitFor(() -> list.getChildCount() == 1);

        reminders.finish();
        Host.act(chat, "click:tv_remind");
        Activity reopened = Host.followStarted(chat);
        RecyclerView again = list(reopened, "rv_list");
        Host.waitFor(() -> again.getChildCount() == 1);
        assertEquals("Homework", text(again.getChildAt(0), "tv_fragment_map_remind_name"));
        // The switched-off state must come back from the server after reopening.
        assertFalse(((CheckBox) again.getChildAt(0).findViewById(id("cb_remind_enable"))).isChecked());
        again.getChildAt(0).performClick();
        Activity homework = Host.followStarted(reopened);
        assertEquals("Mon Wed", text(homework, "tv_date"));
        assertEquals("18:30", text(homework, "tv_time"));
        assertEquals("Do your homework", text(homework, "et_content"));

        Host.act(homework, "click:tv_date"); // one day alone comes back as that day too
        ((ListView) dialog().findViewById(id("lv"))).performItemClick(null, 0, 0);
        tap(dialog(), "tv_ok");
        submit(homework, reopened);
        again.getChildAt(0).performClick();
        // With Monday unchecked, only Wednesday is left.
        assertEquals("Wed", text(Host.followStarted(reopened), "tv_date"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's screen
    @SuppressWarnings("unchecked")
    public void healthSetsTheIntervalRunsATestChartsTwoDatesAndClearsTheHistory() throws Exception {
        Activity chat = openChat("13900000106", "860000000000001"); // a watch of device type 1
        Host.act(chat, "click:tv_setting");
        Activity health = Host.followStarted(chat);
        RecyclerView list = list(health, "rv_list");
        // The server's own count of readings for the watch; the screen's list must reach this
        // size.
        int listed = api(token, "health/infolist", "imei", "860000000000001", "valid_item", "31")
                .getJSONObject("data").getJSONArray("heart_count").length();
        Host.waitFor(() -> list.getAdapter().getItemCount() == listed);
        // On the phone-sized screen set by @Config, each control and the first row must lie wholly
        // inside the window.
        for (String control : new String[]{"tv_save", "tv_history_title", "tv_chart", "tv_delete"}) {
            assertTrue(control, inWindow(Host.visible(health, control)));
        }
        assertTrue(inWindow(list.getChildAt(0)));

        WheelView interval = (WheelView) Host.visible(health, "wv_end_min");
        // Wheel indexes count from the adapter's minimum, so value 45 is index 45 minus that
        // minimum.
        interval.setCurrentItem(45 - interval.getAdapter().getMinValue());
        ShadowToast.reset();
        Host.act(health, "click:tv_save");
        waitForToast(health.getString(R.string.save_heartbeat_frequency_success));
        // The saved interval must reach the server as health_frequency 45.
        assertEquals(45, watch().getInt("health_frequency"));

        // A test run adds one reading. A progress dialog was shown during the run and is no longer
        // showing at the end.
        Host.act(health, "click:tv_test");
        Host.waitFor(() -> list.getAdapter().getItemCount() == listed + 1);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(dialog().isShowing());
        assertTrue(text(health, "tv_heartbeat_value").contains("78"));
        assertTrue(text(health, "tv_SBP").contains("120"));

        // The chart range is two days ago to today, each end picked through the clickable date in
        // its label.
        Host.act(health, "click:tv_chart");
        TextView from = (TextView) Host.visible(health, "tv_from");
        chartDate(from, -2);
        chartDate((TextView) Host.visible(health, "tv_to"), 0);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        assertEquals("From " + day.format(daysFromNow(-2).getTime()), from.getText().toString());
        // The chart's private data list is read through reflection to count the plotted readings.
        Field data = ChartView.class.getDeclaredField("data");
        data.setAccessible(true);
        List<HeartRateBean> charted = (List<HeartRateBean>) data.get(Host.visible(health, "chart_view"));
        assertEquals(listed, charted.size()); // every reading through today but the one five days ago
        // The first plotted reading falls on the range's first day.
        assertEquals(day.format(daysFromNow(-2).getTime()), day.format(charted.get(0).time));
        assertEquals(80, charted.get(2).heartRate);
        Host.act(health, "click:btn_title_back");

        // Clearing the history empties the list, and it stays empty when the screen is opened
        // again.
        Host.act(health, "click:tv_delete");
        tap(dialog(), "tv_ok");
        Host.waitFor(() -> list.getAdapter().getItemCount() == 0);
        health.finish();
        Host.act(chat, "click:tv_setting");
        Activity reopened = Host.followStarted(chat);
        Host.waitFor(() -> !dialog().isShowing());
        assertEquals(0, list(reopened, "rv_list").getAdapter().getItemCount());
    }

    @Test
    public void ringAndVibrationChosenAreUsedForTheNextMessage() throws Exception {
        List<MediaPlayer> players = players();
        // A second account, which later sends the message over IM.
        Host.register("13900000108", "secret1");
        Activity main = loggedInWithFamily("13900000107");
        Host.act(main, "click:rbUser");
        arrow(main, "av_voice");
        Activity voice = Host.followStarted(main);
        ((LinearLayout) Host.visible(voice, "ll_root_voice")).getChildAt(2).performClick();
        assertEquals(R.raw.ring_beep, shadowOf(players.get(players.size() - 1)).getSourceResId());
        // Toggles vibration; the checks at the end expect no vibration for the incoming message.
        Host.act(voice, "click:cb_vibrate");
        // Back finishes the screen; destroyFinished then runs pause, stop and destroy so the
        // screen's teardown work happens before the message arrives.
        voice.onBackPressed();
        destroyFinished(voice);

        // Forgets the preview player so only players made for the incoming message are counted.
        players.clear();
        // The sender joins the group, sends one text and disconnects when the try block ends.
        try (ImClient other = ImClient.logIn("127.0.0.1", Host.stubs().im.port(), "13900000108")) {
            other.join(inviteCode);
            other.send(true, "" + groupId, "txt", "content", "Hello");
        }
        // Waits for the app to create a player for the message; that player must use the ring
        // chosen above.
        Host.waitFor(() -> !players.isEmpty());
        assertEquals(R.raw.ring_beep, shadowOf(players.get(0)).getSourceResId());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(shadowOf(vibrator).getPattern());
    }

    @Test
    public void whiteListRefusesAnEmptyNameOrNumberAndTheWatchRefusesSwitchingOnAnEmptyList() throws Exception {
        // A watch whose white list is empty.
        Activity setting = settings(openChat("13900000109", "860000000000109"));
        ShadowToast.reset();
        // Switching the white list on is refused with a toast, and the box stays unchecked.
        Host.act(setting, "click:cb_white_list");
        waitForToast(setting.getString(R.string.txt_open_failed_white_empty));
        assertFalse(((CheckBox) Host.visible(setting, "cb_white_list")).isChecked());

        arrow(setting, "av_white_list");
        Activity white = Host.followStarted(setting);
        Host.act(white, "click:btn_title_menu");
        tap(dialog(), "tv_add");
        TextView name = dialog().findViewById(id("et_name"));
        TextView phone = dialog().findViewById(id("et_tel"));
        View ok = dialog().findViewById(id("tv_ok"));
        name.setText("Bob");
        // OK stays disabled unless both fields have text: a name alone, a name of only spaces, or
        // an empty number all leave it off.
        assertFalse(ok.isEnabled());
        phone.setText("13800000021");
        name.setText("  ");
        assertFalse(ok.isEnabled());
        name.setText("Bob");
        phone.setText("");
        assertFalse(ok.isEnabled());
    }

    /** Registers and logs in, with a family group (and watches) made over HTTP beforehand; waits for the IM link. */
    private Activity loggedInWithFamily(String phone, String... imeis) throws Exception {
        Host.register(phone, "secret1");
        // The HTTP login token is kept in the field for this test's later api calls.
        token = api(null, "user/login", "phone", phone, "password", "secret1").getJSONObject("data").getString("token");
        JSONObject group = api(token, "bind/create_groups", "type", "1", "group_name", "Family").getJSONObject("data");
        groupId = group.getLong("id");
        inviteCode = group.getString("invite_code");
        // Each IMEI is bound to the group and named Kid with sex 1; with no IMEIs the group has no
        // watch.
        for (String imei : imeis) {
            api(token, "bind/group_bind_imei", "id", "" + groupId, "imei", imei);
            api(token, "bind/set_imei_info", "id", "" + groupId, "imei", imei, "name", "Kid", "sex", "1");
        }
        Activity main = Host.logIn(phone, "secret1");
        // Returns only once the chat's IM link is up.
        Host.waitFor(() -> ChatFragment.isConnected);
        return main;
    }

    /** Logs in as above and opens the family's chat from the home list. */
    private Activity openChat(String phone, String... imeis) throws Exception {
        Activity main = loggedInWithFamily(phone, imeis);
        // The chat list may not exist yet, so the lookup is repeated until it is found and has a
        // row.
        Host.waitFor(() -> list(main, "rv_list_chat") != null && list(main, "rv_list_chat").getChildCount() > 0);
        list(main, "rv_list_chat").getChildAt(0).performClick();
        return Host.followStarted(main);
    }

    /** Opens the watch's settings from the chat (tab, or title button for type 1) and waits for its switch states. */
    private static Activity settings(Activity chat) throws Exception {
        // If the chat shows btn_title_setting, settings open from the title; otherwise from the
        // tv_setting tab.
        Host.act(chat, Host.visible(chat, "btn_title_setting") != null ? "click:btn_title_setting" : "click:tv_setting");
        Activity setting = Host.followStarted(chat);
        // Waits for both switches to be enabled before any test taps them.
        Host.waitFor(() -> Host.visible(setting, "cb_timing").isEnabled() && Host.visible(setting, "cb_white_list").isEnabled());
        return setting;
    }

    /** The group's watch as the stand-in lists it. */
    private JSONObject watch() throws Exception {
        // The first watch of the first group in bind/list_group; every test here has one group.
        return api(token, "bind/list_group").getJSONArray("data").getJSONObject(0).getJSONArray("bind_imeis").getJSONObject(0);
    }

    /** Fills the shown ECAddDialog and taps OK. */
    private static void contact(String name, String phone) {
        ((TextView) dialog().findViewById(id("et_name"))).setText(name);
        ((TextView) dialog().findViewById(id("et_tel"))).setText(phone);
        tap(dialog(), "tv_ok");
    }

    /** Submits a reminder and hands its result to the list. */
    private static void submit(Activity detail, Activity reminders) throws Exception {
        // The detail screen must finish after saving before its result is handed to the list.
        Host.act(detail, "click:btn_submit");
        Host.waitFor(detail::isFinishing);
        returnTo(detail, reminders);
    }

    /** Holds the talk button for a second while the microphone fills the recorder's file, then lets go. */
    private static String record(Activity activity, byte[] sound) throws Exception {
        View talk = Host.visible(activity, "tv_talk");
        // The down event starts the recorder; its file path is then read from the screen's private
        // voiceRecorder field.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Field recorder = activity.getClass().getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        String path = ((VoiceRecorder) recorder.get(activity)).getFilePath();
        Files.write(new File(path).toPath(), sound);
        // Real time has to pass for the recording's length: 1100 ms, with the up event stamped
        // 1100 ms after the down.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        return path;
    }

    /** The media players the app makes from now on; every source plays. */
    private static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the app creates is added to the returned list, and every source reports
        // 1000 ms so it can start playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return players;
    }

    /** Taps the date in a chart label and picks the day that many days from today. */
    private static void chartDate(TextView label, int days) {
        Spanned text = (Spanned) label.getText();
        // The label's first ClickableSpan opens the date pop-up.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
        date(pop(), daysFromNow(days));
        tap(pop(), "btn_submit");
    }

    private static Calendar daysFromNow(int days) {
        Calendar date = Calendar.getInstance();
        // Negative counts go back in time; -2 is the day before yesterday.
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    /** The device's phone book: name and number pairs, as the contacts provider gives them. */
    private static void phoneBook(String... entries) {
        // Registered under the contacts authority so the app's contacts queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Each row gives three values, name, number and name, so the cursor only fits a
                // three-column projection.
                MatrixCursor cursor = new MatrixCursor(projection);
                // Entries are read in pairs, and selection and order are ignored, so every query
                // returns the whole book.
                for (int i = 0; i < entries.length; i += 2) {
                    cursor.addRow(new Object[]{entries[i], entries[i + 1], entries[i]});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A tap on an ArrowView row (its listener runs a moment later). */
    private static void arrow(Activity activity, String name) {
        // Clicks the row's inner root view; the second of looper time lets the delayed listener
        // run.
        Host.visible(activity, name).findViewById(id("root")).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Sets a wheel of a pop to the item showing value, as a user's scroll would. */
    private static void wheel(PopupWindow pop, String name, int value) {
        WheelView wheel = pop.getContentView().findViewById(id(name));
        // The index is the value minus the wheel's minimum; with a minimum of 1, the value 9 is
        // index 8.
        wheel.setCurrentItem(value - wheel.getAdapter().getMinValue());
    }

    private static void date(PopupWindow pop, Calendar date) {
        wheel(pop, "wheel_year", date.get(Calendar.YEAR));
        // Calendar months start at 0 while the wheel shows month numbers, so March (2) is set as
        // 3.
        wheel(pop, "wheel_time_month", date.get(Calendar.MONTH) + 1);
        wheel(pop, "wheel_time_day", date.get(Calendar.DAY_OF_MONTH));
    }

    /** Picks a time in the TimePop and confirms it. */
    private static void time(PopupWindow pop, int hour, int minute) {
        wheel(pop, "wvHour", hour);
        wheel(pop, "wvMin", minute);
        tap(pop, "btnSubmit");
    }

    /** A finished screen ends as on a device (the host leaves it created): paused, stopped, destroyed. */
    private static void destroyFinished(Activity activity) {
        // Only a finished screen is torn down this way.
        assertTrue(activity.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void returnTo(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Delivers the child's result code and data to the parent for the child's own intent, as
        // if the parent had started it for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(String text) throws Exception {
        // Polls until the newest toast has this text. Tests call ShadowToast.reset first so an
        // earlier matching toast cannot satisfy it.
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shown and wholly inside the screen's window, where a user can tap it. */
    private static boolean inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Its top must be at or below the window's top, and its bottom no lower than the root
        // view's height.
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0
                && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    private static Dialog dialog() {
        // The most recent dialog, which may already be dismissed; tests check isShowing where that
        // matters.
        return ShadowDialog.getLatestDialog();
    }

    private static PopupWindow pop() {
        // The newest pop-up window shown in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
    }

    private static void tap(PopupWindow pop, String name) {
        pop.getContentView().findViewById(id(name)).performClick();
    }

    private static void type(Activity activity, String name, String text) {
        ((TextView) Host.visible(activity, name)).setText(text);
    }

    private static RecyclerView list(Activity activity, String name) {
        return (RecyclerView) Host.visible(activity, name);
    }

    private static String text(Activity activity, String name) {
        return ((TextView) Host.visible(activity, name)).getText().toString();
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Looks up a view id by name in the app's package; an unknown name gives 0.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static JSONObject api(String token, String path, String... params) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("wefam.server") + "/api/index.php/" + path).openConnection();
        post.setDoOutput(true);
        if (token != null) {
            post.setRequestProperty("API-TOKEN", token);
        }
        StringBuilder body = new StringBuilder();
        // Same pair encoding as ChatJobsTest.post: names as given, values URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        post.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = post.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // Any reply whose code is not 0 fails the test, with the path and the reply in the
            // message.
            assertEquals(path + ": " + json, 0, json.getInt("code"));
            return json;
        }
    }
}
