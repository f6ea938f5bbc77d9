/*
 * Exposes a single private int through a read-only getter.
 */
package com.miroro.oasis.event;

public class IntHolder {

	private int value;

	public int getValue() {
		return value;
	}
}
