/*
 * Holds one set of health readings with their time, and checks each reading against fixed normal
 * ranges. Each isNormalRange method tests its field against a two-element {min, max} array, with
 * both ends inclusive. getRequestDataCmd maps a reading type to a one-byte request command.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 健康信号实体类
 */
public class HeartRateBean implements Serializable {

	/**
	 * 血压
	 */
	public static final int TYPE_BLOOD_PRESSURE = 0x01;
	/**
	 * 心率
	 */
	public static final int TYPE_HEART_RATE = 0x02;
	/**
	 * 血氧
	 */
	public static final int TYPE_BLOOD_OXYGEN = 0x03;
	/**
	 * 步数
	 */
	public static final int TYPE_STEP_COUNT = 0x04;
	/**
	 * 步数目标
	 */
	public static final int STEP_OBJECTIVE = 10000;

	/**
	 * Formats a time as a two-digit month, a two-digit day and a four-digit year separated by
	 * dots, followed by 24-hour hours and minutes. US locale rules are used regardless of the
	 * device language.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("MM.dd.yyyy HH:mm", Locale.US);
	/**
	 * Each range array is {min, max} with both ends inclusive; for example, a heart rate of 100 is
	 * normal and 101 is not.
	 */
	public static final int[] RANGE_HEART_RATE = {60, 100};
	public static final int[] RANGE_OXYGEN = {95, 99};
	public static final int[] RANGE_SBP = {90, 140};
	public static final int[] RANGE_DBP = {60, 90};

	public int heartRate;
	public int lowBloodPressure;
	public int highBloodPressure;
	public int oxygen;
	public int step;
	public long time;

	/**
	 * Because both bounds count as normal, 60 and 100 pass while 59 fails.
	 */
	public boolean isNormalRangeHR() {
		return heartRate >= RANGE_HEART_RATE[0]
				&& heartRate <= RANGE_HEART_RATE[1];
	}

	public boolean isNormalRangeOxygen() {
		return oxygen >= RANGE_OXYGEN[0]
				&& oxygen <= RANGE_OXYGEN[1];
	}

	/**
	 * highBloodPressure is checked against RANGE_SBP, and lowBloodPressure is checked against
	 * RANGE_DBP in isNormalRangeDBP.
	 */
	public boolean isNormalRangeSBP() {
		return highBloodPressure >= RANGE_SBP[0]
				&& highBloodPressure <= RANGE_SBP[1];
	}

	public boolean isNormalRangeDBP() {
		return lowBloodPressure >= RANGE_DBP[0]
				&& lowBloodPressure <= RANGE_DBP[1];
	}

	/**
	 * Any type other than the four TYPE constants leaves the command at 0x00.
	 */
	public static byte getRequestDataCmd(int type) {
		byte cmd = 0x00;
		switch (type) {
			case TYPE_BLOOD_PRESSURE:
				cmd = (byte) 0x06;
				break;
			case TYPE_BLOOD_OXYGEN:
				cmd = (byte) 0x08;
				break;
			case TYPE_HEART_RATE:
				cmd = (byte) 0x01;
				break;
			case TYPE_STEP_COUNT:
				cmd = (byte) 0x10;
				break;
		}
		return cmd;
	}

}
