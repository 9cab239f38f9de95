/*
 * Parcelable record of a named area tied to an imei and a user, with a time range, a distance
 * range and a LatLng center point. writeToParcel and the Parcel constructor must keep the same
 * field order. Equality uses only id, which starts at -1.
 */
package com.torbevio.wefam.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class RailBean implements Parcelable {
	public static final String EXTRA_RAIL_BEAN = "rail_bean";

	/**
	 * -1 is the value before any id is assigned, so two beans still at -1 compare equal because
	 * equals checks only id.
	 */
	public int id = -1;

	public String name, imei, userId, timeRange;
	public int disRange;
	public LatLng centerPoint;

	/**
	 * Reads in the order writeToParcel writes: id, disRange, the four strings, then centerPoint.
	 */
	public RailBean(Parcel in) {
		id = in.readInt();
		disRange = in.readInt();
		userId = in.readString();
		imei = in.readString();
		name = in.readString();
		timeRange = in.readString();
		// LatLng's class loader lets the Parcel locate the LatLng creator when it rebuilds
		// centerPoint.
		centerPoint = in.readParcelable(LatLng.class.getClassLoader());
	}

	public RailBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(disRange);
		dest.writeString(userId);
		dest.writeString(imei);
		dest.writeString(name);
		dest.writeString(timeRange);
		dest.writeParcelable(centerPoint, flags);
	}

	public static final Parcelable.Creator<RailBean> CREATOR = new Parcelable.Creator<RailBean>() {
		public RailBean createFromParcel(Parcel in) {
			return new RailBean(in);
		}

		public RailBean[] newArray(int size) {
			return new RailBean[size];
		}
	};


	@Override
	public boolean equals(Object obj) {
		// instanceof is already false for null, so the null check adds no separate case.
		if (obj == null || !(obj instanceof RailBean)) {
			return false;
		}
		return ((RailBean) obj).id == this.id;
	}

}
