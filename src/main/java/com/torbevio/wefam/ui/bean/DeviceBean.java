/*
 * Serializable device record that carries profile data, the last location, battery, expiry and
 * settings, along with the intent extra keys used to pass it. Equality and the hash code depend
 * only on imei, so that field must be non-null for either of them to work.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

/**
 * 设备实体类
 */
public class DeviceBean implements Serializable {
	public static final String EXTRA_DEVICE_BEAN = "device_bean";
	public static final String EXTRA_DEVICE_IMEI = "device_imei";

	public long id;
	public String name;
	public String imei;
	public String iconUrl;
	public String checkTime;
	public String birthday;
	public float weight;
	public float height;
	public int gender;

	public double lat, lng;		//经纬度
	public String loc_time;

	public int kwh;

	public int expireDay;

	public int testFrequency;
	public int deviceType;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DeviceBean that = (DeviceBean) o;
		// A null imei on this bean throws NullPointerException, while a null imei on the other
		// bean just yields false.
		return imei.equals(that.imei);
	}

	@Override
	public int hashCode() {
		return imei.hashCode();
	}
}
