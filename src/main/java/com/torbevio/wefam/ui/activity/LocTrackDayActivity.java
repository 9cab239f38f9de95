/*
 * Shows a month calendar for one device and opens that device's location track for a chosen day.
 * initViews builds three reusable CalendarCard pages inside a ViewPager and resolves the device
 * from the intent extra or the current session. It then asks the server which days carry track
 * data and pushes those days into every card. Paging, by swipe or by the arrow buttons, goes
 * through onPageSelected, which compares the new position with the last one to decide whether the
 * shown card steps a month forward or back. Tapping a day with data starts LocationTrackActivity
 * with the day, the full date list and the IMEI.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.ViewPagerAdapter;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.TrackDateBean;
import com.torbevio.wefam.ui.interfaces.MyPageChangeListener;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.view.calendar.CalendarCard;
import com.torbevio.wefam.ui.view.calendar.CalendarDate;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequestBuilder;
import app.net.builder.RequestBuilder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LocTrackDayActivity extends BaseActivity implements CalendarCard.CalendarListener, View.OnClickListener {
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.btn_pre)
    ImageButton btnPre;
    @BindView(R.id.btn_next)
    ImageButton btnNext;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    private ViewPagerAdapter<CalendarCard> adapter;
    /**
     * Only three cards exist, and a pager position maps to one of them by position modulo 3, so
     * the cards are reused as the user pages.
     */
    private CalendarCard[] cards;
    // Pager starts in the middle so it can be paged in both directions
    private int currentPosition = 498;
    /**
     * Set by updateSlideDirection and reset by slideCards on every page change, so it only carries
     * state between those two calls.
     */
    private SlideDirection mSlideDirection = SlideDirection.NO_SILDE;

    /**
     * Null until the server reply arrives; onDaySelected treats null the same as having no data.
     */
    private ArrayList<TrackDateBean> trackDates;
    private String imei;
    private DeviceBean device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_track_day;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.location_history);
        // The calendar is built before the device check, so the views are set up even when the
        // activity finishes right after.
        setupCalendar();
        bindListeners();

        GroupBean group = GroupSession.getInstance().currentGroup;
        if (group != null) {
            imei = getIntent().getStringExtra("device_imei");
            // An empty or missing extra falls back to the session's current device; otherwise the
            // IMEI is looked up in the current group, and if that gives null the activity ends
            // below.
            if (TextUtils.isEmpty(imei)) {
                device = GroupSession.getInstance().currentDevice;
                imei = device != null ? device.imei : null;
            } else {
                device = group.getDevice(imei);
            }
            if (device != null) {
                loadTrackDates();
                return;
            }
        }

        // Reached when there is no current group or no device could be resolved.
        AppLog.logError("数据异常");
        finish();
    }

    private void bindListeners() {
        btnPre.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void setupCalendar() {
        cards = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = new CalendarCard(this, true);
        }

        adapter = new ViewPagerAdapter<>(cards, true);
        setupViewPager();

        CalendarDate today = CalendarCard.currentDate;
        updateMonthTitle(today);
    }

    private void loadTrackDates() {
        showLoadingDialog(this);
        RequestBuilder builder = HttpManager.newPostBuilder();
        builder.url("http://service.example/api/index.php/locate/get_calendar");
        BodyRequestBuilder request = (BodyRequestBuilder) builder;
        request.addParam("imei", device.imei);
        request.tag(this);
        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                // The loading dialog is dismissed for both success and error replies.
                dismissDialogs();
                if (errorCode == 0) {
                    trackDates = JsonBeanParser.parseTrackDates(response);
                    for (CalendarCard card : cards) {
                        card.setData(trackDates);
                    }
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showToastCenterText(LocTrackDayActivity.this, errorMsg);
                }
            }
        });
    }

    private void updateMonthTitle(CalendarDate date) {
        // The month is zero-padded to two digits, so month 7 shows as the year followed by -07.
        tvMonth.setText(String.format(Locale.getDefault(), "%d-%02d", date.year, date.month));
    }

    private void setupViewPager() {
        mViewPager.setAdapter(adapter);
        // Must match the initial currentPosition; otherwise the first page change would be
        // compared against the wrong position and could pick the wrong direction.
        mViewPager.setCurrentItem(498);
        mViewPager.addOnPageChangeListener(new MyPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                updateSlideDirection(arg0);
                slideCards(arg0);
            }
        });
    }

    private void updateSlideDirection(int position) {
        // A position equal to the current one leaves the direction as it was, which is NO_SILDE
        // after each slide.
        if (position > currentPosition) {//日历向右翻页
            mSlideDirection = SlideDirection.RIGHT;
        } else if (position < currentPosition) {//日历向左翻页
            mSlideDirection = SlideDirection.LEFT;
        }
        currentPosition = position;
    }

    @Override
    protected void onDestroy() {
        // cards is null only if setupCalendar never ran; each card is released before the base
        // class tears down.
        if (cards != null) {
            for (CalendarCard card : cards) {
                card.release();
            }
        }
        super.onDestroy();
    }

    /**
     * The extra written here is read back in initViews; a null or empty IMEI makes the screen use
     * the session's current device.
     */
    public static void start(Context c, String imei) {
        Intent i = new Intent(c, LocTrackDayActivity.class);
        i.putExtra("device_imei", imei);
        c.startActivity(i);
    }

    /**
     * The card for the new page is advanced, not the old one: moving from 498 to 499 calls
     * nextMonth on cards[499 % 3], which is cards[1].
     */
    private void slideCards(int position) {
        if (mSlideDirection == SlideDirection.RIGHT) {
            cards[position % cards.length].nextMonth();
        } else if (mSlideDirection == SlideDirection.LEFT) {
            cards[position % cards.length].prevMonth();
        }
        // Reset so that a later page event with no position change moves no card.
        mSlideDirection = SlideDirection.NO_SILDE;
    }

    @Override
    public void onDaySelected(CalendarDate selectedDate) {
        AppLog.logInfo(" clickDate： " + selectedDate.toString());
        if (trackDates != null && !trackDates.isEmpty()) {
            for (TrackDateBean d : trackDates) {
                // Only the day number is compared, and the entry must be flagged as having data;
                // the first match wins.
                if (d.day == selectedDate.day && d.isHasData) {
                    Intent i = new Intent(LocTrackDayActivity.this, LocationTrackActivity.class);
                    i.putExtra("loc_day", selectedDate.day);
                    i.putParcelableArrayListExtra("loc_list", trackDates);
                    i.putExtra("device_imei", imei);
                    startActivity(i);
                    return;
                }
            }
        }
        // Shown when the dates are not loaded yet, the list is empty, or no entry matches.
        ToastUtil.showToastCenterRes(LocTrackDayActivity.this, R.string.location_no_data);
    }

    @Override
    public void onMonthChanged(CalendarDate date) {
        updateMonthTitle(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pre:
                // The buttons only move the pager by one page; the month change itself happens
                // through onPageSelected, just as with a swipe.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btn_next:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
        }
    }

    enum SlideDirection {
        RIGHT, LEFT, NO_SILDE
    }
}
