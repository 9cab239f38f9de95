/*
 * Robolectric tests drive the app's location, track-calendar, track-replay and geofence screens
 * through their views and check what they show against answers fetched directly from the server
 * named by the wefam.server system property. Each test starts with Host.newProcess and ends with
 * Host.endProcess, and each uses its own phone number. The helpers chain: chatWithWatch registers,
 * logs in, makes a group bound to WATCH and opens its chat, and openLocation and openTrackCalendar
 * build on it. Calendar checks draw a CalendarCard onto a shadowed Canvas and read back the drawn
 * texts and dot circles to find each day's cell, and taps are MotionEvents sent to those cell
 * centres.
 */
package com.torbevio.wefam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torbevio.wefam.R;
import com.torbevio.wefam.host.Host;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.fragment.ChatFragment;
import com.torbevio.wefam.ui.view.calendar.CalendarCard;
import com.torbevio.wefam.ui.view.wheel.WheelView;

import app.db.dao.AddressDao;
import app.net.builder.GetRequestBuilder;
import app.net.http.HttpManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * IMEI bound to every test's group and used in each direct position, track and fence call.
     */
    private static final String WATCH = "860000000000001";

    /**
     * Runs before every test and is paired with endProcess after it.
     */
    @Before
    public void noUserYet() throws Exception {
        Host.newProcess();
    }

    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    @Test
    public void locationOpensOnTheLastPositionZoomsAndLocateRedrawsTheWatchsFix() throws Exception {
        Activity loc = openLocation("13710000001");
        GoogleMap map = mapOf(loc, "map");
        // The map fills in asynchronously, so the test waits for exactly one marker and one circle
        // before reading them.
        Host.waitFor(() -> map.getMarkers().size() == 1 && map.getCircles().size() == 1);
        // The expected fix comes from the server directly, with x as longitude and y as latitude,
        // hence LatLng(y, x).
        JSONObject last = call("locate/last_location", "imei=" + WATCH).getJSONObject("data");
        LatLng at = new LatLng(last.getDouble("y"), last.getDouble("x"));
        Marker marker = map.getMarkers().get(0);
        String address = geocode(at.latitude, at.longitude);
        assertEquals(at, marker.getPosition());
        assertEquals(address, marker.getTitle());
        // The address is also cached under a "lat,lng" key built by plain double-to-string
        // concatenation, for example "22.54,114.05".
        assertEquals(address, AddressDao.getInstance(loc).getAddress(at.latitude + "," + at.longitude));
        assertEquals(address, text(map.getInfoWindowView(), R.id.tv_location_type));
        assertEquals(at, map.getCircles().get(0).getCenter());
        assertEquals(at, map.getCameraPosition().target);

        String online = loc.getString(R.string.device_state_online); // the IM answers the screen's query: online
        Host.waitFor(() -> text(map.getInfoWindowView(), R.id.tv_status).equals(online));
        float zoom = map.getCameraPosition().zoom;
        // Zoom in gives zoom + 1, and the two zoom-outs that follow give zoom - 1, compared with a
        // delta of 0 so the steps must be exact.
        Host.act(loc, "click:btn_zoom_in");
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        Host.act(loc, "click:btn_zoom_out");
        Host.act(loc, "click:btn_zoom_out");
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0f);
        Marker shown = map.getMarkers().get(0);
        // Locate disables its button until the new fix is drawn, and the old marker object is
        // replaced rather than moved, which is what the wait below detects.
        Host.act(loc, "click:btn_locate");
        View locate = Host.visible(loc, "btn_locate");
        assertFalse(locate.isEnabled());
        Host.waitFor(() -> !map.getMarkers().contains(shown) && locate.isEnabled());
        assertEquals(1, map.getMarkers().size());
        assertEquals(at, map.getMarkers().get(0).getPosition()); // the watch's newest position
        assertEquals(online, text(map.getInfoWindowView(), R.id.tv_status));

        // The address lookup, built as the screen builds it, goes to Google without the user's session headers.
        GetRequestBuilder geocoding = HttpManager.newGetBuilder();
        // Only a URL is set, so any API-TOKEN or API-USERID header would have to come from the
        // builder itself.
        geocoding.url("https://maps.googleapis.com/maps/api/geocode/json");
        Request sent = geocoding.build().getCall().request();
        assertNull(sent.header("API-TOKEN"));
        assertNull(sent.header("API-USERID"));
    }

    @Test
    public void trackCalendarMarksTheDaysWithTracksMovesByMonthAndOpensAMarkedDay() throws Exception {
        Activity days = openTrackCalendar("13710000002");
        CalendarCard card = shownCard(Host.find(days.getWindow().getDecorView(), ViewPager.class));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // With Monday first, (DAY_OF_WEEK + 5) % 7 maps Monday (2) to 0 and Sunday (1) to 6
        // leading cells. For example, a month starting on Wednesday gives 2 leading cells, and on
        // the 10th that makes 9 + 2 = 11 cells before today.
        int cellsBeforeToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1 // the card starts on a Monday
                + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Set<String> tracked = new HashSet<>(); // the position days that the card shows
        Set<String> withTrack = new HashSet<>(); // the numbers of all position days: a tap matches the number alone
        // Each track day lies this many days before today.
        for (int daysAgo : new int[]{0, 1, 3, 9}) { // the data file's position rows
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysAgo);
            withTrack.add("" + day.get(Calendar.DAY_OF_MONTH));
            // A track day is on the shown card only if it fits in the cells before today. With 11
            // such cells, a track 9 days ago still shows, possibly among last month's leading
            // cells.
            if (daysAgo <= cellsBeforeToday) {
                // Today's cell is labelled with the today string rather than its number.
                tracked.add(daysAgo == 0 ? days.getString(R.string.today) : "" + day.get(Calendar.DAY_OF_MONTH));
            }
        }
        assertEquals(tracked, days(card, true).keySet());

        TextView month = (TextView) Host.visible(days, "tv_month");
        Calendar shown = Calendar.getInstance();
        // The month title is year and two-digit month, for example "%d-%02d" with month 3 giving
        // "-03".
        String thisMonth = String.format(Locale.getDefault(), "%d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
        assertEquals(thisMonth, month.getText().toString());
        // Previous then next must bring the title back to the current month.
        Host.act(days, "click:btn_pre");
        shown.add(Calendar.MONTH, -1);
        assertEquals(String.format(Locale.getDefault(), "%d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1),
                month.getText().toString());
        Host.act(days, "click:btn_next");
        assertEquals(thisMonth, month.getText().toString());

        // Labels come in draw order, and the first numeric one whose number has no track is
        // tapped. Since matching is by number alone, a previous month's cell sharing a track day's
        // number is skipped too.
        for (String day : days(card, false).keySet()) { // a day without a track only says so
            if (day.matches("\\d+") && !withTrack.contains(day)) {
                tap(card, day);
                break;
            }
        }
        assertTrue(ShadowToast.showedToast(days.getString(R.string.location_no_data)));
        // An unmarked day starts no activity.
        assertNull(Host.followStarted(days));
        tap(card, days.getString(R.string.today));
        assertTrue(Host.followStarted(days) instanceof LocationTrackActivity);
    }

    @Test
    public void trackOfADayIsDrawnAndSteppedThroughAndAnotherDayCanBePicked() throws Exception {
        Activity days = openTrackCalendar("13710000003");
        tap(shownCard(Host.find(days.getWindow().getDecorView(), ViewPager.class)), days.getString(R.string.today));
        Activity track = Host.followStarted(days);
        GoogleMap map = mapOf(track, "gm_track");
        // The day parameter is only the day of the month.
        JSONArray points = call("locate/locus", "imei=" + WATCH + "&day=" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                .getJSONArray("data");
        SeekBar seek = (SeekBar) Host.visible(track, "seek_bar");
        // The seek bar is enabled only once the track and its point are shown, so each step below
        // waits on it.
        Host.waitFor(() -> map.getPolylines().size() == 1 && seek.isEnabled());
        assertEquals(points.length(), map.getPolylines().get(0).getPoints().size());
        // Replay starts at the newest point.
        assertEquals(points.length() - 1, seek.getProgress());
        assertPointShown(map, points.getJSONObject(points.length() - 1));

        // Reduce steps one point back and add steps one forward.
        Host.act(track, "click:btn_reduce");
        Host.waitFor(seek::isEnabled);
        assertPointShown(map, points.getJSONObject(points.length() - 2));
        Host.act(track, "click:btn_add");
        Host.waitFor(seek::isEnabled);
        assertPointShown(map, points.getJSONObject(points.length() - 1));
        // Moving the seek bar straight to 0 jumps to the first point.
        seek.setProgress(0);
        Host.waitFor(seek::isEnabled);
        assertPointShown(map, points.getJSONObject(0));

        Host.act(track, "click:btn_calender");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the popup's pager lay out its cards before they are read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = Host.find(pop, ViewPager.class);
        String today = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String other = otherMarkedDay(shownCard(pager), today);
        // otherMarkedDay skips today's cell and any non-numeric label, so null means no other
        // marked day is visible on this card.
        if (other == null) { // today begins the card: the days before it are on last month's
            pop.findViewById(R.id.btn_pre).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager scrolls to it
            // shownCard compares each child's left edge with scrollX, so the pager must have
            // settled on the previous page before it is read again.
            pop.draw(new Canvas(Bitmap.createBitmap(pop.getWidth(), pop.getHeight(), Bitmap.Config.ARGB_8888))); // a frame
            other = otherMarkedDay(shownCard(pager), today);
        }
        tap(shownCard(pager), other);
        JSONArray otherPoints = call("locate/locus", "imei=" + WATCH + "&day=" + other).getJSONArray("data");
        // The wait ends only when the single polyline has the other day's point count, not merely
        // when a polyline exists.
        Host.waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == otherPoints.length()
                && seek.isEnabled());
        assertPointShown(map, otherPoints.getJSONObject(otherPoints.length() - 1));
    }

    @Test
    public void geofencesAreListedAddedByMapTapAndPlaceSearchNamedEditedAndDeleted() throws Exception {
        Activity chat = chatWithWatch("13710000004");
        // A 500 m fence is made through the API first, so the list opens with one row.
        call("locate/add_fence", "imei=" + WATCH + "&fence_name=School&start_time=07:30&end_time=16:00&x=114.05&y=22.54&radius=500");
        Host.act(chat, "click:tv_rail");
        Activity rails = Host.followStarted(chat);
        RecyclerView list = (RecyclerView) Host.visible(rails, "rv_list");
        Host.waitFor(() -> rows(list).size() == 1);
        // Only the name and radius prefix is checked, since the time column's text for this fence
        // is not asserted.
        assertTrue(rows(list).get(0).startsWith("School | " + rails.getString(R.string.rail_limit_format, 500)));

        Host.act(rails, "click:btn_title_menu");
        Activity add = Host.followStarted(rails);
        View screen = add.getWindow().getDecorView();
        GoogleMap map = mapOf(add, "map");
        Host.waitFor(() -> map.getMarkers().size() == 1 && Host.visible(add, "llRootAddress") != null);
        LatLng park = new LatLng(22.56, 114.08);
        // The first tap only records this place's name and address, for the search below to find
        // again.
        map.clickMap(park);
        Host.waitFor(() -> text(screen, R.id.tvAddrDetails).equals(geocode(park.latitude, park.longitude)));
        String parkName = text(screen, R.id.tvAddrName);
        String parkAddress = text(screen, R.id.tvAddrDetails);
        LatLng tapped = new LatLng(22.55, 114.07);
        map.clickMap(tapped);
        Host.waitFor(() -> text(screen, R.id.tvAddrDetails).equals(geocode(tapped.latitude, tapped.longitude)));
        assertEquals(tapped, map.getMarkers().get(0).getPosition());
        assertEquals(tapped, map.getCircles().get(0).getCenter());

        // A query with no matches must leave the tapped place unchanged after Back.
        ListView found = search(add, "nowhere at all"); // nothing matches: Back leaves the place as it was
        Host.waitFor(() -> Host.visibleTexts(found.getRootView()).contains("TextView: No results"));
        assertEquals(0, found.getCount());
        Activity search = (Activity) found.getContext();
        search.onBackPressed();
        // Robolectric does not hand a finished activity's result back by itself, so the result
        // code and intent are passed to the add screen here.
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(tapped, map.getMarkers().get(0).getPosition());
        // The query is the address after its first space, lowercased. For an address like "12 Park
        // Road" it would be "park road".
        ListView places = search(add, parkAddress.substring(parkAddress.indexOf(' ') + 1).toLowerCase(Locale.US));
        Host.waitFor(() -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        search = (Activity) places.getContext();
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(park, map.getMarkers().get(0).getPosition());
        assertEquals(parkName, text(screen, R.id.tvAddrName));
        assertEquals(parkAddress, text(screen, R.id.tvAddrDetails));
        // The edit below shows a step of 50 (300 to 250), so two presses reaching 300 mean the add
        // screen starts at 200.
        Host.act(add, "click:btnAdd");
        Host.act(add, "click:btnAdd");
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        ((WheelView) add.findViewById(R.id.wvStartHour)).setCurrentItem(8);
        ((WheelView) add.findViewById(R.id.wvStartMin)).setCurrentItem(0);
        ((WheelView) add.findViewById(R.id.wvEndHour)).setCurrentItem(17);
        ((WheelView) add.findViewById(R.id.wvEndMin)).setCurrentItem(30);
        Host.act(add, "click:tvSave");
        // The name dialog opens filled with the chosen place's name.
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_input_code);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_ok);
        assertEquals(parkName, name.getText().toString());
        // A name of only a space counts as empty: OK turns disabled and the dialog stays open.
        name.setText(" ");
        ok.performClick(); // an empty name is refused
        assertFalse(ok.isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name.setText("Park");
        ok.performClick();
        Host.waitFor(add::isFinishing);
        // Saving finishes the add screen and the list gains the new fence as its second row.
        Host.waitFor(() -> rows(list).size() == 2);
        // The wheels set 8, 0, 17 and 30, shown as "08:00-17:30".
        assertEquals("Park | " + rails.getString(R.string.rail_limit_format, 300) + " | 08:00-17:30", rows(list).get(1));

        // Tapping a row opens the same screen for editing, placed on the saved position.
        list.getChildAt(1).performClick();
        Activity edit = Host.followStarted(rails);
        GoogleMap editMap = mapOf(edit, "map");
        Host.waitFor(() -> Host.visible(edit, "llRootAddress") != null);
        assertEquals(park, editMap.getMarkers().get(0).getPosition());
        // One reduce takes the radius from 300 to 250.
        Host.act(edit, "click:btnReduce");
        Host.act(edit, "click:tvSave");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_code)).setText("Park gate");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_ok).performClick();
        Host.waitFor(edit::isFinishing);
        String changed = "Park gate | " + rails.getString(R.string.rail_limit_format, 250) + " | 08:00-17:30";
        Host.waitFor(() -> rows(list).get(1).equals(changed));

        // A long click asks for confirmation, and OK deletes the first fence, leaving the edited
        // one alone.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Host.waitFor(() -> rows(list).size() == 1);
        assertEquals(changed, rows(list).get(0));
    }

    /** A marked day of the card other than today (by label or by number, as a next month's cell), or null. */
    private static String otherMarkedDay(CalendarCard card, String today) {
        // The loop keeps overwriting, so the result is the last numeric marked label in draw
        // order. Today's cell is labelled with words, so comparing numbers excludes only a
        // same-numbered cell of another month.
        String other = null;
        for (String day : days(card, true).keySet()) {
            other = day.matches("\\d+") && !day.equals(today) ? day : other;
        }
        return other;
    }

    /** The place search the add screen opens, with the text typed and searched for: its list. */
    private static ListView search(Activity add, String text) throws Exception {
        // The search screen opens as a new activity, and its only EditText and ListView are found
        // by type.
        Host.act(add, "click:tvTitleSearch");
        View screen = Host.followStarted(add).getWindow().getDecorView();
        EditText query = Host.find(screen, EditText.class);
        query.setText(text);
        // The IME search action is what runs the query, not typing alone.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Host.find(screen, ListView.class);
    }

    /** Each shown row of the fence list: name, radius and hours. */
    private static List<String> rows(RecyclerView list) {
        // Idling first lets pending adapter updates bind, and only rows laid out as children are
        // read.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_rail_name) + " | " + text(row, R.id.tv_rail_limit) + " | " + text(row, R.id.tv_rail_time));
        }
        return rows;
    }

    /** The open info window shows the point's time and the address of its position. */
    private static void assertPointShown(GoogleMap map, JSONObject point) throws Exception {
        String time = text(map.getInfoWindowView(), R.id.tv_content);
        // The time field must end with the characters at indices 11 to 15 of the point's time
        // string, and the message shows the actual text when it doesn't.
        assertTrue(time, time.endsWith(point.getString("time").substring(11, 16)));
        assertEquals(geocode(point.getDouble("y"), point.getDouble("x")), text(map.getInfoWindowView(), R.id.tv_describe));
    }

    private static String text(View root, int id) {
        // A missing id or a non-TextView fails with an exception rather than a false result.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Activity openTrackCalendar(String phone) throws Exception {
        Activity loc = openLocation(phone);
        // The title menu button appears only once the location screen is ready to open the
        // calendar.
        Host.waitFor(() -> Host.visible(loc, "btn_title_menu") != null);
        Host.act(loc, "click:btn_title_menu");
        Activity days = Host.followStarted(loc);
        CalendarCard card = shownCard(Host.find(days.getWindow().getDecorView(), ViewPager.class));
        // The calendar is returned only after at least one dotted day is drawn, so later
        // marked-day checks see loaded data.
        Host.waitFor(() -> !days(card, true).isEmpty());
        return days;
    }

    private static CalendarCard shownCard(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The card whose left edge equals the pager's scroll offset is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (CalendarCard) pager.getChildAt(i);
            }
        }
        // Reached while no card lines up, for example mid-scroll.
        throw new IllegalStateException("no card shown");
    }

    /** The labels of the card's days (only those marked with a dot, if asked), with the centre of each day's cell. */
    private static Map<String, float[]> days(CalendarCard card, boolean marked) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888));
        card.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The card is treated as a grid of 6 rows by 7 columns with square cells of the smaller
        // fitting size.
        float cell = Math.min(card.getHeight() / 6f, card.getWidth() / 7f);
        Set<Integer> dots = new HashSet<>();
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            // Each dot's centre becomes the cell index col + 7 × row. With cells of 100, a dot at
            // (350, 120) gives col 3 and row 1, so index 10.
            dots.add((int) (drawn.getDrawnCircle(i).centerX / cell) + 7 * (int) (drawn.getDrawnCircle(i).centerY / cell));
        }
        Map<String, float[]> days = new LinkedHashMap<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            int col = (int) (text.x / cell);
            int row = (int) (text.y / cell);
            // A label counts as marked when a dot was drawn in its cell.
            if (!marked || dots.contains(col + 7 * row)) {
                // putIfAbsent keeps a repeated label's first drawn cell, and the LinkedHashMap
                // keeps draw order, which the callers' first or last picks rely on.
                days.putIfAbsent(text.text, new float[]{(col + 0.5f) * cell, (row + 0.5f) * cell});
            }
        }
        return days;
    }

    /** A finger's tap on a day of the card. */
    private static void tap(CalendarCard card, String day) {
        // A label not drawn on the card gives null here and fails on the next line.
        float[] at = days(card, false).get(day);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a click, and idling afterwards runs what the
        // tap posts.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
        ShadowLooper.idleMainLooper();
    }

    private static Activity openLocation(String phone) throws Exception {
        Activity chat = chatWithWatch(phone);
        Host.act(chat, "click:tv_location");
        return Host.followStarted(chat);
    }

    private static GoogleMap mapOf(Activity activity, String fragmentId) {
        // The fragment id is looked up by name so each screen's map fragment can be passed as a
        // string.
        int id = activity.getResources().getIdentifier(fragmentId, "id", activity.getPackageName());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id))
                .getMapAsync(m -> map[0] = m);
        // getMapAsync delivers on the main looper, so idling fills the array. Without a callback
        // the result would be null.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Logs in, makes a family group with the data file's watch bound, and opens its chat. */
    private static Activity chatWithWatch(String phone) throws Exception {
        Host.register(phone, "secret1");
        Activity main = Host.logIn(phone, "secret1");
        // The id of the new group, which the bind calls below use.
        long group = call("bind/create_groups", "type=1&group_name=Family").getJSONObject("data").getLong("id");
        call("bind/group_bind_imei", "id=" + group + "&imei=" + WATCH);
        call("bind/set_imei_info", "id=" + group + "&imei=" + WATCH + "&name=Kid&sex=1");
        Host.act(main, "click:rbChat");
        ChatFragment chats = null;
        // The last ChatFragment found is used. If none is attached, chats stays null and onRefresh
        // throws.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                chats = (ChatFragment) f;
            }
        }
        chats.onRefresh(); // the user pulls the list down
        RecyclerView list = (RecyclerView) Host.visible(main, "rv_list");
        // Waits for the refreshed chat list, then opens its first row.
        Host.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return Host.followStarted(main);
    }

    /** The stand-in's address for a position, as the map's geocoding call gives it. */
    private static String geocode(double lat, double lng) {
        try {
            URL url = new URL(System.getProperty("wefam.server") + "/maps/api/geocode/json?latlng=" + lat + "," + lng);
            // The expected address is the first result's formatted_address for the same lat,lng
            // query the map screen makes.
            return new JSONObject(read(url.openStream())).getJSONArray("results").getJSONObject(0).getString("formatted_address");
        } catch (Exception e) {
            // Checked failures are rethrown unchecked so the method can be called inside waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** An API call to the stand-in as the logged-in user. */
    private static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("wefam.server")
                + "/api/index.php/" + path).openConnection();
        // Sends only the logged-in user's token, so User.getUser() must be set by logIn first.
        post.setRequestProperty("API-TOKEN", User.getUser().token);
        // Writing a body makes the request a POST of the form string.
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        JSONObject answer = new JSONObject(read(post.getInputStream()));
        // Every call must answer code 0, and the failure message carries the path and full answer.
        assertTrue(path + ": " + answer, answer.getInt("code") == 0);
        return answer;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte
        // characters split across chunks stay intact.
        return out.toString("UTF-8");
    }
}
