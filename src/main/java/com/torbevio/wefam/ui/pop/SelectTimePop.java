/*
 * Popup for picking a date on year, month and day wheels and sending it, formatted, to the
 * inherited listener when submit is pressed. The constructor builds the three wheel adapters
 * through initYearRange, and a scroll listener on the year and month wheels rebuilds the day wheel
 * so it offers only the days of the chosen month. setDate or setDateWithFormat supplies the
 * SimpleDateFormat used for the result; until one of them is called, submit yields an empty
 * string. getDateString reads all wheels back as numbers through their NumberWheelAdapter.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.view.wheel.NumberWheelAdapter;
import com.torbevio.wefam.ui.view.wheel.WheelScrollListener;
import com.torbevio.wefam.ui.view.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SelectTimePop extends BasePop implements View.OnClickListener {

    @BindView(R.id.wheel_year)
    WheelView wvYear;

    @BindView(R.id.wheel_time_month)
    WheelView wvMonth;

    @BindView(R.id.wheel_time_day)
    WheelView wvDay;

    @BindView(R.id.btn_submit)
    Button tvSubmit;

    @BindView(R.id.btn_close)
    ImageButton tvCancel;
    /**
     * Set only by setDate or setDateWithFormat; while it is null, submitting yields an empty
     * string.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Equals the value of the year wheel's last item, the one setDateWithFormat selects when it
     * has no date to parse.
     */
    private int maxYear;//最大年份
    private boolean futureMode;//为true时最大年份为今年，否则为今年往后100年；最小年份均为今年往前100年

    public SelectTimePop(Context context) {
        this(context, false);
    }

    public SelectTimePop(Context context, boolean futureMode) {
        super(context);
        // Stored before initYearRange, which reads it to choose the top year.
        this.futureMode = futureMode;
        // initYearRange uses the wheel fields, so the views must already be bound when
        // super(context) returns.
        initYearRange();
        setupPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, true);
    }

    private String getDateString() {
        String dateTime;
        if (dateFormat != null) {
            int year = getWheelValue(wvYear);
            int month = getWheelValue(wvMonth);
            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.DAY_OF_MONTH);
            // Day 1 is set before the year and month so a large current day cannot roll into the
            // next month; on the 31st, for example, switching to February would otherwise spill
            // into March.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            // With the day wheel hidden, the day of month stays today's, capped at the month's length.
            if (wvDay.getVisibility() == View.VISIBLE) {
                int day = getWheelValue(wvDay);
                cal.set(Calendar.DAY_OF_MONTH, day);
            } else {
                // Example: on the 31st with February of a common year chosen, min(31, 28) gives
                // the 28th.
                cal.set(Calendar.DAY_OF_MONTH, Math.min(today, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }

            dateTime = dateFormat.format(cal.getTime());
        } else {
            AppLog.logError("SimpleDateFormat == null");
            dateTime = "";
        }
        return dateTime;
    }

    private int getWheelValue(WheelView wv) {
        // The cast assumes each wheel holds the NumberWheelAdapter that setupWheel installs; the
        // adapter turns the selected index into the number shown.
        return ((NumberWheelAdapter) wv.getAdapter()).getValue(wv.getCurrentItem());
    }

    private void initYearRange() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int minYear;

        // If the current year is Y, normal mode spans Y-100 to Y+100, 201 entries, and future mode
        // spans Y-100 to Y, 101 entries.
        minYear = calendar.get(Calendar.YEAR) - 100;
        if (futureMode) {
            maxYear = calendar.get(Calendar.YEAR);
        } else {
            maxYear = calendar.get(Calendar.YEAR) + 100;
        }

        setupWheel(wvYear, minYear, maxYear, "%d");
        setupWheel(wvMonth, 1, 12, "%02d");
        // The day wheel starts with 31 entries; the scroll listener narrows it once the year or
        // month changes.
        setupWheel(wvDay, 1, 31, "%02d");
    }

    private void setupWheel(WheelView wv, int minNum, int maxNum, String format) {
        wv.setVisibleItems(5); // Number of items
        wv.setValueColor(Color.BLACK);
        wv.setAdapter(new NumberWheelAdapter(minNum, maxNum, format));
        wv.setCurrentView(R.drawable.wheel_current_bg);
        wv.setInterpolator(new AnticipateOvershootInterpolator());
        // The same listener is attached to all three wheels but acts only for the year and month
        // wheels; turning the day wheel changes nothing here.
        wv.setScrollListener(new WheelScrollListener() {
            /**
             * Callback method indicates wheel changed value
             *
             * @param wv       the wheel view whose state has changed
             * @param oldValue the old wheel value
             * @param newValue the new wheel value
             */
            @Override
            public void onWheelChanged(WheelView wv, int oldValue, int newValue) {
                switch (wv.getId()) {
                    case R.id.wheel_time_month:
                    case R.id.wheel_year:
                        int oldDay = wvDay.getCurrentItem();
                        // Month wheel values start at 1, so the month number is the index plus
                        // one.
                        int month = wvMonth.getCurrentItem() + 1;
                        int days;
                        switch (month) {
                            case 2:
                                //闰年
                                int tmp = wvYear.getCurrentItem() + ((NumberWheelAdapter) wvYear.getAdapter()).getMinValue();
                                // Leap-year rule: divisible by 4 but not by 100, or divisible by
                                // 400; a year divisible by 100 but not by 400 gets 28 days.
                                if ((tmp % 4 == 0 && tmp % 100 != 0) || (tmp % 400 == 0)) {
                                    days = 29;
                                } else {
                                    days = 28;
                                }
                                break;
                            case 4:
                            case 6:
                            case 9:
                            case 11:
                                days = 30;
                                break;
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 12:
                            case 1:
                                days = 31;
                                break;
                            default:
                                days = 30;
                                break;
                        }

                        // A fresh adapter replaces the day list on every year or month change,
                        // even when the day count stays the same.
                        wvDay.setAdapter(new NumberWheelAdapter(1, days, "%02d"));
                        int tmpDay = oldDay + 1;
                        // Only an out-of-range day is clamped to the last day; for example the
                        // 31st (index 30) under April (30 days) moves to index 29, the 30th.
                        if (tmpDay > days) {
                            wvDay.setCurrentItem(days - 1);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_selecttime;
    }

    @Override
    protected void initViews() {
        tvSubmit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void setDate(String dateString) {
        // Uses PathConstants.dateFormat both to parse this string and, later, to format the
        // submitted date.
        setDateWithFormat(PathConstants.dateFormat, dateString);
    }

    //设置时间
    public void setDateWithFormat(SimpleDateFormat dateFormat, String dateString) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        Date time;

        // The format is kept even when the string is empty, so getDateString can still format
        // whatever the wheels show.
        this.dateFormat = dateFormat;
        if (dateFormat != null && !TextUtils.isEmpty(dateString)) {
            try {
                // A parse failure is caught below, leaving calendar at the current time and the
                // year wheel where it was.
                time = dateFormat.parse(dateString);
                if (time == null) {
                    time = new Date();
                }
                calendar.setTime(time);
                int year = calendar.get(Calendar.YEAR);
                // The year index is the parsed year minus the wheel's minimum.
                wvYear.setCurrentItem(year - ((NumberWheelAdapter) wvYear.getAdapter()).getMinValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no format or no string, the last year item, maxYear, is selected.
            wvYear.setCurrentItem(wvYear.getAdapter().getItemCount() - 1);
        }
        // Calendar months are 0-based, which matches the month wheel index directly; the day wheel
        // is 1-based, hence the minus one below.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day wheel is set only when visible, so a hidden wheel keeps its position.
        if (wvDay.getVisibility() == View.VISIBLE) {
            wvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (listener != null) {
                    // listener is inherited from BasePop; it receives the formatted date, or an
                    // empty string when no format is set.
                    listener.onSelected(getDateString());
                }
                break;
        }

        // Both submit and close end here, so every click dismisses the popup.
        dismiss();
    }

    public void setFutureMode(boolean futureMode) {
        // initYearRange rebuilds all three adapters, so the year range follows the new mode and
        // the day wheel returns to 31 entries.
        this.futureMode = futureMode;
        initYearRange();
    }
}
