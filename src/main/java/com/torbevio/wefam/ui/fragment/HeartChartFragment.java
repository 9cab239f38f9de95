/*
 * Shows a list of heart-rate samples in a ChartView and lets the user narrow it to a date range by
 * tapping the underlined dates in the from and to labels. setHeartRates loads the list and resets
 * the range to its first and last sample. A tap on a date opens one shared SelectTimePop, and its
 * choice flows through onDateSelected into applyDateFilter. That method recomputes one end of the
 * range, rolls back an inverted range, relabels the tapped view and gives the matching slice to
 * the chart. The index searches treat the samples as ordered by ascending time.
 */
package com.torbevio.wefam.ui.fragment;

import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.HeartbeatActivity;
import com.torbevio.wefam.ui.bean.HeartRateBean;
import com.torbevio.wefam.ui.pop.SelectTimePop;
import com.torbevio.wefam.ui.view.ChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeartChartFragment extends BaseFragment implements View.OnClickListener {

	@BindView(R.id.tv_from)
	TextView tvFrom;
	@BindView(R.id.tv_to)
	TextView tvTo;
	@BindView(R.id.chart_view)
	ChartView chartView;
	@BindView(R.id.btn_title_back)
	ImageButton btnTitleBack;

	/**
	 * Holds the full, unfiltered sample list; when it is null or empty, applyDateFilter does
	 * nothing.
	 */
	private ArrayList<HeartRateBean> heartRates;
	/**
	 * Holds the current range: times are epoch milliseconds, and the indexes are the inclusive
	 * first and last samples inside the range, with -1 meaning no sample matched.
	 */
	private long toTime, fromTime;
	private int fromIndex = -1, toIndex = -1;
	private SelectTimePop timePicker;
	/**
	 * Parses picked dates to midnight in the default time zone and formats sample times for the
	 * labels, so the picker and the labels share the dd.MM.yyyy form.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

	// Clickable date part of the from/to label; opens the date picker
	private class DateLinkSpan extends ClickableSpan implements View.OnClickListener {
		@Override
		public void onClick(View widget) {
			showTimePicker((TextView) widget);
		}

		/**
		 * Because super is not called, the date gets an underline but keeps the label's own text
		 * color instead of the link color.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Puts the date into the from or to string resource and makes the last date.length()
	 * characters clickable, so that resource text must end with the date; for example, a
	 * 16-character result with a 10-character date spans indexes 6 to 16.
	 */
	private void setDateText(TextView textView, String date) {
		String text = activity.getString(textView.getId() == R.id.tv_from ?
				2131689537 : 2131689538, date);
		if (!TextUtils.isEmpty(date)) {
			SpannableString spannableString = new SpannableString(text);
			int start = text.length() - date.length();
			spannableString.setSpan(new DateLinkSpan(), start, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The tag keeps the raw date so the picker can open on it.
			textView.setTag(date);
			textView.setText(spannableString);
			// Without LinkMovementMethod the span would draw, but taps would never reach
			// DateLinkSpan.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// An empty date gives a plain label with no span; the earlier tag and movement method
			// are left in place.
			textView.setText(text);
		}
	}

	private void showTimePicker(TextView textView) {
		// The picker is created once and reused across both labels.
		if (timePicker == null) {
			timePicker = new SelectTimePop(activity, false);
		}
		String curDate = null;
		if (textView.getTag() != null) {
			curDate = textView.getTag().toString();
		}
		timePicker.setDateWithFormat(dateFormat, curDate);
		// The listener is replaced on every open, so a choice always goes to the label that was
		// just tapped.
		timePicker.setOnSelectListener(newDate -> onDateSelected(textView, newDate));
		timePicker.show(activity);
	}

	private void onDateSelected(TextView textView, String date) {
		applyDateFilter(textView, date);
	}

	private void applyDateFilter(TextView textView, String newDate) {
		if (heartRates == null || heartRates.isEmpty()) {
			return;
		}
		Date date = null;
		try {
			date = dateFormat.parse(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date == null) {
			return;
		}
		long dateValue = date.getTime();
		// Snapshots the whole range so an inverted choice can be undone exactly.
		long oldFromTime = fromTime, oldToTime = toTime;
		int oldFromIndex = fromIndex, oldToIndex = toIndex;
		if (textView.getId() == R.id.tv_from) {
			// first entry at or after the start date
			fromIndex = -1;
			for (int i = 0; i < heartRates.size(); i++) {
				if (heartRates.get(i).time >= dateValue) {
					fromIndex = i;
					break;
				}
			}
			fromTime = dateValue;
		} else {
			// last entry at or before the end of the end date's day
			Calendar endOfDay = Calendar.getInstance();
			endOfDay.setTime(date);
			endOfDay.add(Calendar.DAY_OF_MONTH, 1);
			// Computes the end of the chosen day as the start of the next day minus 1 ms, so
			// samples at any time on that day still count.
			long endValue = endOfDay.getTimeInMillis() - 1;
			toIndex = -1;
			for (int i = heartRates.size() - 1; i >= 0; i--) {
				if (heartRates.get(i).time <= endValue) {
					toIndex = i;
					break;
				}
			}
			toTime = endValue;
		}
		// An inverted range only shows a toast and keeps the old label, time and index.
		if (fromTime > toTime) {
			fromTime = oldFromTime;
			toTime = oldToTime;
			fromIndex = oldFromIndex;
			toIndex = oldToIndex;
			showToast(2131689638);
			return;
		}

		setDateText(textView, newDate);
		// Clears the chart when no sample falls in the range; for example, samples at times 10 and
		// 30 with from 15 and to 20 give fromIndex 1 and toIndex 0.
		if (toIndex >= heartRates.size() || toIndex < 0 || fromIndex < 0
				|| fromIndex > toIndex) {
			chartView.setData(null);
		} else {
			List<HeartRateBean> subList = heartRates.subList(fromIndex, toIndex + 1);
			// The subList view is copied so that the chart never holds a view backed by
			// heartRates.
			ArrayList<HeartRateBean> dataList = new ArrayList<>(subList);
			chartView.setData(dataList);
		}
	}

	@Override
	protected int getLayoutId() {
		return 2131492949;
	}

	@Override
	protected void initViews() {
		setTitle(2131689688);
		// The cast requires a HeartbeatActivity host, which is asked to refresh the chart once the
		// back button is wired.
		btnTitleBack.setOnClickListener(this);
		((HeartbeatActivity) activity).refreshChart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_back:
				((HeartbeatActivity) activity).showChart(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Resets the range to the whole list: fromTime and toTime are the first and last sample times,
	 * not day bounds, and later filters slice this same list instance.
	 */
	public void setHeartRates(ArrayList<HeartRateBean> heartRates) {
		this.heartRates = heartRates;
		boolean isEmpty =
				(heartRates == null || heartRates.isEmpty()) ? true : false;
		if (!isEmpty) {
			fromIndex = 0;
			fromTime = heartRates.get(0).time;
			toIndex = heartRates.size() - 1;
			toTime = heartRates.get(toIndex).time;
			setDateText(tvFrom, dateFormat.format(fromTime));
			setDateText(tvTo, dateFormat.format(toTime));
		} else {
			// Null or empty data leaves both labels without a clickable date, while the chart
			// still receives the value as passed.
			setDateText(tvFrom, "");
			setDateText(tvTo, "");
		}
		chartView.setData(heartRates);
	}
}
