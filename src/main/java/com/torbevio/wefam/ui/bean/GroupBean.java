/*
 * Models a family group with its members, its bound devices, the currently active device and the
 * last message. Device lookups search deviceBeans by imei. bindDevice and unbindCurDevice change
 * deviceBeans, groupMemberBeans and activeDeviceImei together, adding or removing the member that
 * matches the device. Groups are equal by id alone. timeSort orders groups by the last message
 * time, or by the join time when there is no message, with the newest first.
 */
package com.torbevio.wefam.ui.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 家庭组实体类
 */

public class GroupBean implements Serializable {
	public static final String EXTRA_GROUP_BEAN = "group_bean";

	public final static int CHAT_TYPE_GROUP = 0x01;     //群聊
	public final static int CHAT_TYPE_SINGLE = 0x02;    //单聊

	public long id;     //家庭组id
	public String imgUrl;       //家庭组头像
	public String name;     //家庭组名称
	public String inviteCode;   //邀请码
	public String activeDeviceImei;     //当前选择定位手表
	public String adminPhone;     //管理员
	public long createTimestamp;      //创建家庭组时间
	public long joinTimestamp;    //加入家庭组的时间
	public int chatType;       //聊天类型 1,群聊,   2,单聊

	public MessageBean msgBean;     //最后一条消息
	public ArrayList<DeviceBean> deviceBeans;       //定位手表
	public ArrayList<GroupMemberBean> groupMemberBeans;     //组成员

	@Override
	public boolean equals(Object obj) {
		// Compares only id, so two instances with different contents but the same id are equal. A
		// null obj fails instanceof and gives false.
		if (!(obj instanceof GroupBean)) return false;
		return ((GroupBean) obj).id == this.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
		// consistent with equals by id.
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Returns the first device's imei, or an empty string when the device list is null or empty.
	 */
	public String getDefaultImei () {
		if (deviceBeans != null && !deviceBeans.isEmpty()) {
			return deviceBeans.get(0).imei;
		}
		return "";
	}

	/**
	 * Returns null for an empty imei, an empty or null device list, or no match. When several
	 * devices share the imei, the first one wins.
	 */
	public DeviceBean getDevice (String imei) {
		if (deviceBeans != null && !deviceBeans.isEmpty()) {
			if (!TextUtils.isEmpty(imei)) {
				for (DeviceBean deviceBean : deviceBeans) {
					if (TextUtils.equals(deviceBean.imei, imei)) {
						return deviceBean;
					}
				}
			}
		}
		return null;
	}

	/**
	 * With no active imei set, this falls back to the first device. With an active imei that
	 * matches no device, it returns null instead of the first device.
	 */
	public DeviceBean getDeviceBean4List () {
		if (deviceBeans != null && !deviceBeans.isEmpty()) {
			if (TextUtils.isEmpty(activeDeviceImei)) {
				return deviceBeans.get(0);
			} else {
				for (DeviceBean deviceBean : deviceBeans) {
					if (TextUtils.equals(activeDeviceImei, deviceBean.imei)) {
						return deviceBean;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only members flagged isDevice are looked up in deviceBeans by imei; any other member gives
	 * null.
	 */
	public DeviceBean getDeviceBean (GroupMemberBean groupMemberBean) {
		DeviceBean db;
		if (groupMemberBean != null && groupMemberBean.isDevice && deviceBeans != null) {
			for (DeviceBean deviceBean : deviceBeans) {
				if (TextUtils.equals(deviceBean.imei, groupMemberBean.imei)) {
					db = deviceBean;
					return db;
				}
			}
		}
		return null;
	}

	/**
	 * Removes the first device whose imei equals activeDeviceImei, then the first member with that
	 * imei. The active imei is reassigned only when the member list is non-null and non-empty.
	 */
	public void unbindCurDevice() {
		if (deviceBeans != null && !deviceBeans.isEmpty()) {
			Iterator<DeviceBean> deviceBeanIterator = deviceBeans.iterator();

			while (deviceBeanIterator.hasNext()) {
				DeviceBean deviceBean = deviceBeanIterator.next();
				if (TextUtils.equals(activeDeviceImei, deviceBean.imei)) {
					deviceBeanIterator.remove();
					break;
				}
			}

			if (groupMemberBeans != null && !groupMemberBeans.isEmpty()) {
				Iterator<GroupMemberBean> memberBeanIterator = groupMemberBeans.iterator();
				while (memberBeanIterator.hasNext()) {
					GroupMemberBean memberBean = memberBeanIterator.next();
					if (TextUtils.equals(activeDeviceImei, memberBean.imei)) {
						memberBeanIterator.remove();
						break;
					}
				}
				// Runs after the device has been removed, so it picks the first remaining device.
				// For example, with devices A and B and A active, the active imei becomes B's, or
				// an empty string if no device is left.
				activeDeviceImei = getDefaultImei();
			}
		}
	}

	/**
	 * Copies the device's name and icon onto the first member with the same imei and flags that
	 * member as a device. A device with an empty imei, or with no matching member, changes
	 * nothing, and no member is added.
	 */
	public void updateDevice(DeviceBean device) {
		if (!TextUtils.isEmpty(device.imei)) {
			if (groupMemberBeans != null && !groupMemberBeans.isEmpty()) {
				for (GroupMemberBean memberBean : groupMemberBeans) {
					if (TextUtils.equals(device.imei, memberBean.imei)) {
						memberBean.name = device.name;
						memberBean.imageUrl = device.iconUrl;
						memberBean.isDevice = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Appends a member built from the device, then appends the device and makes it active. Neither
	 * list is checked for an existing entry, so binding the same device twice adds it twice.
	 */
	public void bindDevice(DeviceBean device) {
		if (groupMemberBeans == null) {
			groupMemberBeans = new ArrayList<>();
		}
		GroupMemberBean memberBean = new GroupMemberBean();
		memberBean.name = device.name;
		memberBean.imageUrl = device.iconUrl;
		// GroupMemberBean equals and hashCode read phone, so filling phone with the imei gives a
		// device member a non-null key.
		memberBean.phone = device.imei;
		memberBean.imei = device.imei;
		memberBean.isDevice = true;
		groupMemberBeans.add(memberBean);

		if (deviceBeans == null) {
			deviceBeans = new ArrayList<>();
		}
		deviceBeans.add(device);
		activeDeviceImei = device.imei;
	}


	public static Comparator<GroupBean> timeSort = new Comparator<GroupBean>() {
		@Override
		public int compare(GroupBean a, GroupBean b) {
			// null 比较大
			if (a == null && b == null) return 0;
			if (a == null) return 1;
			if (b == null) return -1;

			// For example, a group at time 200 sorts before one at time 100, so the list runs
			// newest first. Null groups go to the end.
			long aTime = a.msgBean != null ? a.msgBean.createTime : a.joinTimestamp;
			long bTime = b.msgBean != null ? b.msgBean.createTime : b.joinTimestamp;
			return aTime == bTime ? 0 : (aTime < bTime ? 1 : -1);
		}
	};
}
