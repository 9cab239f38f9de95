/*
 * Serializable data holder for an item with a picture, a link, a description, a title, and add,
 * start and end times, all kept as public strings and ints.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

public class ActionBean implements Serializable {
	public int	id;
	public int	num;
	public String	picUrl;
	public String	linkUrl;
	public String	description;
	public String	addTime;
	public String	title;
	public String	startTime;
	public String	endTime;
	
}
