/*
 * Serializable location record with a time, an address, coordinates, a name, the remaining battery
 * and a type.
 */
package com.torbevio.wefam.ui.bean;

import java.io.Serializable;

public class LocBean implements Serializable{
	public String	time;
	public String	address;
	public double	lat;
	public double	lng;
	public String	name;
	public int	power;	//剩余电量
	public int	type;
}
