/*
 * Describes one family group member, either a person or a tracking device, and can be passed both
 * as a Parcelable and as a Serializable. writeToParcel and the private Parcel constructor must
 * write and read the same five values in the same order, with isDevice carried as an int of 1 or
 * 0. Equality and the hash code use phone alone and throw NullPointerException when this member's
 * phone is null.
 */
package com.torbevio.wefam.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 家庭组成员实体类
 */
public class GroupMemberBean implements Parcelable, Serializable {
	public static final String EXTRA_MEMBER_BEAN = "group_member_bean";

	public String imageUrl;		//头像地址
	public String name;			//成员姓名
	public String phone;		//成员电话
	public String imei;			//定位设备imei号
	public boolean isDevice;	//是否定位设备

	/**
	 * The read order here must match writeToParcel exactly, or values land in the wrong fields.
	 */
	private GroupMemberBean(Parcel in) {
		imageUrl = in.readString();
		name = in.readString();
		phone = in.readString();
		imei = in.readString();
		isDevice = in.readInt() == 1;
	}

	public GroupMemberBean(String phone) {
		this.phone = phone;
	}
	public GroupMemberBean() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(imei);
		dest.writeInt(isDevice ? 1 : 0);
	}

	/**
	 * Lets Android rebuild single members and arrays of members from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<GroupMemberBean> CREATOR = new Parcelable.Creator<GroupMemberBean>() {
		public GroupMemberBean createFromParcel(Parcel in) {
			return new GroupMemberBean(in);
		}

		public GroupMemberBean[] newArray(int size) {
			return new GroupMemberBean[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GroupMemberBean)) return false;
		// A null phone on the other member gives false, but this member's phone must be non-null.
		return this.phone.equals(((GroupMemberBean) obj).phone);
	}

	@Override
	public int hashCode() {
		return this.phone.hashCode();
	}

	@Override
	public String toString() {
		// imageUrl is left out of the text.
		return "GroupMemberBean{" +
				"name='" + name + '\'' +
				", phone='" + phone + '\'' +
				", imei='" + imei + '\'' +
				", isDevice=" + isDevice +
				'}';
	}
}
