/*
 * Pairs a name with an integer id; name defaults to empty.
 */
package com.jalvebex.unity3d.core.base;

public class NamedValue {
	public String name = "";
	public int id;

	public NamedValue() {

	}

	public NamedValue(String name, int id) {
		this.name = name;
		this.id = id;
	}
}
