/*
 * Adds a title, details and a time string to the fields inherited from UrlBean.
 */
package com.torbevio.wefam.ui.bean;

public class DiscoverBean extends UrlBean{
	public String	title;
	public String	details;
	public String	time;
}
