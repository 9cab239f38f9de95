/*
 * Holds the app-wide group selection and a cache mapping member keys to groups, shared through a
 * lazily created singleton. Devices are keyed by IMEI and people by phone, so putGroupForMember,
 * getGroupByMember and getGroupByDevice all agree on keys. Static helpers filter group members
 * against the current user's mobile number.
 */
package com.torbevio.wefam.ui.util;

import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.User;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupSession {

	/**
	 * Volatile with the double check below so only one instance is built and other threads see it
	 * fully constructed.
	 */
	private static volatile GroupSession instance = null;
	private GroupSession() {
	}

	private final HashMap<String,GroupBean> groupsByKey = new HashMap<String,GroupBean>();
	
	public static ArrayList<ContactBean> toContacts(ArrayList<GroupMemberBean> group_members) {
		// Null only for null or empty input; if every member is a device or the current user, an
		// empty list comes back instead.
		if (group_members == null || group_members.isEmpty())
			return null;
		
		ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>(group_members.size());
		
		for (GroupMemberBean g : group_members) {
			if (g.isDevice || g.phone.equals(User.getUser().mobile))
				continue;
			
			final ContactBean c = new ContactBean();
			c.phone = g.phone;
			c.name = g.name;
			contactBeans.add(c);
		}
		
		return contactBeans;
	}
	
	//Singleton
	public static GroupSession getInstance() {
		if (instance == null) {
			synchronized (GroupSession.class) {
				if (instance == null)
					instance = new GroupSession();
			}
		}
		return instance;
	}
	
	/**
	 * Returns the first member whose phone differs from the current user's; null when chatType is
	 * 1 or no such member exists.
	 */
	public static GroupMemberBean getOtherMember(GroupBean g) {
		if (g.chatType == 1)
			return null;
		
		for (GroupMemberBean m : g.groupMemberBeans) {
			if (m.phone.equals(User.getUser().mobile))
				continue;
			
			return m;
		}
		
		return null;
	}
	
	public void clearCache() {
		groupsByKey.clear();
	}
	
	public void reset(boolean clearCache) {
		
		currentDevice = null;
		currentGroup = null;
		
		if (clearCache)
			clearCache();
	}
	
	public GroupBean getGroupByDevice(DeviceBean d) {
		if (d == null)
			return null;
		else if (groupsByKey.isEmpty())
			return null;
		
		return groupsByKey.get(d.imei);
	}
	
	public GroupBean getGroupByMember(GroupMemberBean member) {
		if (member == null)
			return null;
		else if (groupsByKey.isEmpty())
			return null;
		
		return groupsByKey.get(member.isDevice ? member.imei : member.phone);
	}
	
	public void putGroupForMember(GroupMemberBean member, GroupBean group) {
		if (member == null)
			return;
		
		groupsByKey.put(member.isDevice ? member.imei : member.phone, group);
	}
	
	public GroupBean currentGroup;
	public DeviceBean currentDevice;
}
