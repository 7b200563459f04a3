package com.pelnetra;

/**
 * One Portable Java Program: its name and version (empty when unknown).
 */
public class PJP {
	public final String name;
	public final String version;

	public PJP(String name) {
		this(name, "");
	}

	public PJP(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String toString() {
		// Two spaces separate name and version, e.g. "Beta  2.0". The tests compare this text.
		return name + "  " + version;
	}
}
