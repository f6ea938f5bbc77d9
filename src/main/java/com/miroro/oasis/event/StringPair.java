/*
 * Stores two strings, passed in at construction, in private fields.
 */
package com.miroro.oasis.event;

public class StringPair {

	private String first;

	private String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
