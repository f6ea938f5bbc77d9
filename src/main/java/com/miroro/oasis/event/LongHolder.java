/*
 * Holds a long that only the constructor sets, read back through a getter.
 */
package com.miroro.oasis.event;

public class LongHolder {

	private long value;

	public LongHolder(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
