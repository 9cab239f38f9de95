package net.sydalor;

/**
 * One HTTP header: a name and its value.
 */
public class NetHeader {

	private final String name;

	private final String value;

	public NetHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
