/*
 * Pairs a long offset with an int count; the constructor sets both and getters expose them.
 */
package com.miroro.oasis.event.dynamic;

public class OffsetCount {

	private long offset;

	private int count;

	public OffsetCount(long offset, int count) {
		this.offset = offset;
		this.count = count;
	}

	public long getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}
}
