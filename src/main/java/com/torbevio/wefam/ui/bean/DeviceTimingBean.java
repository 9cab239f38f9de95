/*
 * Holds the hours and minutes at which a device turns on and off, built either from fixed defaults
 * or from a JSON message.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开关机时间
 */

public class DeviceTimingBean implements Serializable {
	public static final String EXTRA_BEAN = "device_timing_bean";

	public int startHour, startMin;
	public int endHour, endMin;

	/**
	 * The default turns the device on at 08:00 and off at 23:00.
	 */
	public static DeviceTimingBean getDefault() {
		DeviceTimingBean bean = new DeviceTimingBean();
		bean.startHour = 8;
		bean.startMin = 0;
		bean.endHour = 23;
		bean.endMin = 0;
		return bean;
	}

	/**
	 * Returns null for a null message. Any missing key reads as 0 through optInt, so an empty
	 * object gives 00:00 for both times.
	 */
	public static DeviceTimingBean getDeviceTiming(JSONObject msg) {
		if (msg == null) return null;
		DeviceTimingBean deviceTiming = new DeviceTimingBean();
		deviceTiming.startHour = msg.optInt("turnOnHour");
		deviceTiming.startMin = msg.optInt("turnOnMin");
		deviceTiming.endHour = msg.optInt("turnOffHour");
		deviceTiming.endMin = msg.optInt("turnOffMin");
		return deviceTiming;
	}
}
