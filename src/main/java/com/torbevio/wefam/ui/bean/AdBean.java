/*
 * Extends DiscoverBean with a type, a number, an optional external link and some content.
 */
package com.torbevio.wefam.ui.bean;

public class AdBean extends DiscoverBean{
	public int	type;
	public int number;	//ID
	public boolean	isExternalLink;
	public String	externalLink;
	public String	content;
}
